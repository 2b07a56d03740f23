/*
 * Gives one shared entry point to the decision cache. Its single CompanyRoleExecutor forwards
 * plate privilege lookups by role id and plate name straight to CompanyRoleCache and returns the
 * raw list unchanged.
 */
package com.fr.fs.cache.decision;

import com.fr.fs.cache.CompanyRoleCache;

import java.util.List;

/**
 * 决策平台缓存的入口
 */
public class DecisionCacheManager {
    private static final DecisionCacheManager EXECUTOR = new DecisionCacheManager();
    private final CompanyRoleExecutor companyRoleExecutor = new CompanyRoleExecutor();

    public static DecisionCacheManager getCacheExecutor() {
        return EXECUTOR;
    }

    public CompanyRoleExecutor getCompanyRoleExecutor() {
        return companyRoleExecutor;
    }

    public static class CompanyRoleExecutor {
        public List getAllPrivilegesWithPlateName(long roleID, String plateName) {
            return CompanyRoleCache.getAllPrivilegesWithPlateName(roleID, plateName);
        }
    }
}
