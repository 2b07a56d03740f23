/*
 * Holds a platform user's id, user name, password and real name, all fixed at construction. Only
 * the id and password have getters. createUnEditInfoJSONConfig exposes the user name and real name
 * as JSON and never writes the password into it.
 */
package com.fr.fs.base.entity;

import com.fr.json.JSONObject;

/**
 * 平台用户
 */
public class User {
    private long id;
    private String username;
    private String password;
    private String realname;

    public User(long id, String username, String password, String realname) {
        this.id = id;
        this.username = username;
        this.password = password;
        this.realname = realname;
    }

    public long getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }

    /**
     * 不可编辑的用户信息：用户名与真实姓名
     */
    public JSONObject createUnEditInfoJSONConfig() {
        return new JSONObject().put("username", username).put("realname", realname);
    }
}
