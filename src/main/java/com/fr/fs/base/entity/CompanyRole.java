/*
 * Holds one company role, which pairs a post id with a department id and a description. The id
 * starts at -1 and changes only through setId; post, department and description are fixed at
 * construction.
 */
package com.fr.fs.base.entity;

/**
 * 公司角色：一个部门与一个岗位的组合
 */
public class CompanyRole {
    private long id = -1;
    private long postId;
    private long departmentId;
    private String description;

    public CompanyRole(long postId, long departmentId, String description) {
        this.postId = postId;
        this.departmentId = departmentId;
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPostId() {
        return postId;
    }

    public long getDepartmentId() {
        return departmentId;
    }

    public String getDescription() {
        return description;
    }
}
