/*
 * Reads and inserts company roles in fr_company_role, each made of a department, a post and a
 * description. Its privilege and member lookups come from RoleDAO, bound to the company role kind
 * and the fr_user_company_role membership table. Every finder shares the column list and row
 * mapper below, and each returns its roles ordered by id.
 */
package com.fr.fs.control.dao;

import com.fr.fs.base.entity.CompanyRole;

import java.util.Collections;
import java.util.List;

/**
 * 公司角色及其权限、成员的数据访问
 */
public class CompanyRoleDAO extends RoleDAO {
    private static final String COLUMNS = "SELECT id, departmentid, postid, description FROM fr_company_role";

    /**
     * Maps columns by position: postid (3) and departmentid (2) go to the constructor in that
     * order, and then the id is set.
     */
    private static final DAOHelper.RowMapper<CompanyRole> ROLE = rs -> {
        CompanyRole role = new CompanyRole(rs.getLong(3), rs.getLong(2), rs.getString(4));
        role.setId(rs.getLong(1));
        return role;
    };

    public CompanyRoleDAO() {
        super(DAOHelper.COMPANY_ROLE, "fr_user_company_role");
    }

    public List<CompanyRole> findAll() throws Exception {
        return DAOHelper.query(COLUMNS + " ORDER BY id", ROLE);
    }

    public List<CompanyRole> findByDepartment(long departmentId) throws Exception {
        return DAOHelper.query(COLUMNS + " WHERE departmentid = ? ORDER BY id", ROLE, departmentId);
    }

    public List<CompanyRole> findByPostAndDepartment(long postId, Long[] departmentIds) throws Exception {
        // Builds one placeholder per department id and binds the post id first; for post 2 and
        // departments {10, 11} the clause is "departmentid IN (?,?)" with parameters [2, 10, 11].
        String marks = String.join(",", Collections.nCopies(departmentIds.length, "?"));
        Object[] params = new Object[departmentIds.length + 1];
        params[0] = postId;
        System.arraycopy(departmentIds, 0, params, 1, departmentIds.length);
        return DAOHelper.query(COLUMNS + " WHERE postid = ? AND departmentid IN (" + marks + ") ORDER BY id", ROLE, params);
    }

    /**
     * 保存新角色，并把生成的id设置给它
     */
    public void save(CompanyRole role) throws Exception {
        // The new id is whatever DAOHelper.insert returns, which is -1 when no key was generated.
        role.setId(DAOHelper.insert("INSERT INTO fr_company_role (departmentid, postid, description) VALUES (?, ?, ?)",
                role.getDepartmentId(), role.getPostId(), role.getDescription()));
    }
}
