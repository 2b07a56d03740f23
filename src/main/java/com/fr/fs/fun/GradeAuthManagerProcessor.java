/*
 * Plugin contract that returns posts filtered by keyword, user and department, as JSON.
 */
package com.fr.fs.fun;

import com.fr.json.JSONArray;

/**
 * 分级授权插件接口，由插件实现
 */
public interface GradeAuthManagerProcessor {
    JSONArray getFilterPosts(String keyword, long userId, long departmentId) throws Exception;
}
