/*
 * Holds a fixed post id and post name. createJSONConfig renders them as an object with the keys id
 * and postname, and ComparatorHelper sorts posts by the name.
 */
package com.fr.fs.base.entity;

import com.fr.json.JSONObject;

/**
 * 岗位
 */
public class Post {
    private long id;
    private String postname;

    public Post(long id, String postname) {
        this.id = id;
        this.postname = postname;
    }

    public long getId() {
        return id;
    }

    public String getPostname() {
        return postname;
    }

    public JSONObject createJSONConfig() {
        return new JSONObject().put("id", id).put("postname", postname);
    }
}
