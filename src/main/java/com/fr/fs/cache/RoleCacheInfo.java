/*
 * Holds one cached role: its name, sort index, sync flag, one set per privilege kind, and a map
 * from plate name to privilege ids kept as strings. The sets are public; RoleCacheUtils reads and
 * replaces them while holding this object's monitor. Plate privileges are loaded from the company
 * role DAO or the custom role DAO. They can later be replaced one plate at a time through the
 * package-private setter.
 */
package com.fr.fs.cache;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.control.dao.RoleDAO;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 一个角色缓存的名称、排序及各项权限
 */
public class RoleCacheInfo {
    public String name;
    /**
     * Entries here come from RoleEntryPrivilege and keep its view, authorized and edit values.
     * ESPrivilegeSet below holds entries whose three values are all 0.
     */
    public Set<EntryTypeAndID> entryPrivilegeSet = new HashSet<EntryTypeAndID>();
    public Set<EntryTypeAndID> ESPrivilegeSet = new HashSet<EntryTypeAndID>();
    public Set<RoleModulePrivilege> moduleSet = new HashSet<RoleModulePrivilege>();
    public Set<RoleHomePagePrivilege> homePagePrivilegeSet = new HashSet<RoleHomePagePrivilege>();
    public Set<RoleDepAndCRolePrivilege> deptAndCustomRolePrivilegeSet = new HashSet<RoleDepAndCRolePrivilege>();
    public Set<RoleTemplatePrivilege> templateSet = new HashSet<RoleTemplatePrivilege>();
    public Set<RoleDataConnectionPrivilege> dataConnectionSet = new HashSet<RoleDataConnectionPrivilege>();
    //版块名 -> 该版块的权限id(文本)
    private final Map<String, Set<String>> platePrivileges = new HashMap<String, Set<String>>();
    private int sortIndex;
    private boolean sync;

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    /**
     * 读入该角色在各版块的权限
     */
    public void addPrivileges4Plates(long roleId, boolean isCompanyRole) throws Exception {
        FSConfig.Control control = FSConfig.getProviderInstance().getControl();
        // The flag picks which DAO answers, so roleId must belong to that kind of role.
        RoleDAO dao = isCompanyRole ? control.getCompanyRoleDAO() : control.getCustomRoleDAO();
        // putAll merges: plates returned by the DAO are replaced, and plates not returned keep
        // what was cached before.
        platePrivileges.putAll(dao.getPlatePrivileges(roleId));
    }

    /**
     * @return 该版块的权限id集合，未读入该版块时为null
     */
    public Set<String> getPlatePrivilege(String plateName) {
        // null means the plate was never loaded, while an empty set means it was loaded with no
        // privileges. containPlatePrivilege treats both as false.
        return platePrivileges.get(plateName);
    }

    /**
     * Package-private, so only cache code replaces a plate's ids; RoleCacheUtils calls it while
     * holding this object's lock.
     */
    void setPlatePrivilege(String plateName, Set<String> privileges) {
        platePrivileges.put(plateName, privileges);
    }
}
