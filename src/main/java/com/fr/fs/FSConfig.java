/*
 * Holds one process-wide configuration whose nested Control owns a single company role DAO and a
 * single custom role DAO, each created once. Callers reach them through
 * getProviderInstance().getControl(), so every caller shares the same DAO objects.
 */
package com.fr.fs;

import com.fr.fs.control.dao.CompanyRoleDAO;
import com.fr.fs.control.dao.CustomRoleDAO;

/**
 * 决策平台的配置，给出数据访问对象
 */
public class FSConfig {
    private static final FSConfig INSTANCE = new FSConfig();
    private final Control control = new Control();

    public static FSConfig getProviderInstance() {
        return INSTANCE;
    }

    public Control getControl() {
        return control;
    }

    public static class Control {
        private final CompanyRoleDAO companyRoleDAO = new CompanyRoleDAO();
        private final CustomRoleDAO customRoleDAO = new CustomRoleDAO();

        public CompanyRoleDAO getCompanyRoleDAO() {
            return companyRoleDAO;
        }

        public CustomRoleDAO getCustomRoleDAO() {
            return customRoleDAO;
        }
    }
}
