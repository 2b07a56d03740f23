/*
 * Holds shared comparators: one orders user JSON objects by real name and then by user name, and
 * the other orders posts by name.
 */
package com.fr.fs.comparator;

import com.fr.fs.base.entity.Post;
import com.fr.json.JSONObject;

import java.util.Comparator;

/**
 * 平台列表的排序
 */
public class ComparatorHelper {
    //用户按真实姓名，再按用户名
    public static final Comparator<JSONObject> JSON_USER_RU_COMPARATOR = new Comparator<JSONObject>() {
        public int compare(JSONObject a, JSONObject b) {
            // Uses String.compareTo, so the order is by character code rather than by locale; for
            // example, "Zhang" sorts before "li". The user name only breaks ties between equal
            // real names.
            int c = a.optString("realname").compareTo(b.optString("realname"));
            return c != 0 ? c : a.optString("username").compareTo(b.optString("username"));
        }
    };

    public static final Comparator<Post> POST_NAME_COMPARATOR = new Comparator<Post>() {
        public int compare(Post a, Post b) {
            return a.getPostname().compareTo(b.getPostname());
        }
    };
}
