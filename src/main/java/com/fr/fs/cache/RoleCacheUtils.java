/*
 * Updates and queries role caches that are kept as maps from role id to RoleCacheInfo. Each
 * refresh finds the role, either by id with map.get or by name with a locked scan, and converts
 * incoming privileges where needed. It then replaces one privilege set while holding that role's
 * monitor. Each contain check reads under the same monitor, so a reader never sees a set half
 * rebuilt. A role absent from the map makes refreshes do nothing and checks return false.
 */
package com.fr.fs.cache;

import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.general.ComparatorUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 两个角色缓存共用的刷新与包含判断，都在角色的RoleCacheInfo上加锁
 */
public class RoleCacheUtils {

    /**
     * Selects which of a role's sets to replace, so that one refresh routine serves every
     * privilege kind through a lambda such as info -> info.moduleSet.
     */
    private interface PrivilegeSet<T> {
        Set<T> of(RoleCacheInfo info);
    }

    //用新的权限替换角色缓存中的一类权限
    private static <T> void refresh(RoleCacheInfo info, Set<? extends T> privileges, PrivilegeSet<T> target) {
        // The role is not cached, so there is nothing to update and no error is raised.
        if (info == null) {
            return;
        }
        synchronized (info) {
            Set<T> set = target.of(info);
            // The set is cleared and refilled inside the lock, so a concurrent contain check sees
            // either the old contents or the new ones. A null privileges argument leaves the set
            // empty; for example, refreshing modules with null removes every module privilege of
            // that role.
            set.clear();
            if (privileges != null) {
                set.addAll(privileges);
            }
        }
    }

    private static RoleCacheInfo find(Map<Long, RoleCacheInfo> map, String roleName) {
        // The map is locked only for the scan. The returned info is locked later by refresh, so
        // the two monitors are never held together here.
        synchronized (map) {
            for (RoleCacheInfo info : map.values()) {
                // Returns the first role whose name matches, in the map's iteration order. If none
                // matches, the result is null and the refresh is skipped.
                if (ComparatorUtils.equals(roleName, info.name)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Copies all five fields of each entry privilege. A null input gives an empty set, which
     * refresh then uses to clear the cached entries.
     */
    private static Set<EntryTypeAndID> toEntryTypeAndIDs(Set<RoleEntryPrivilege> privileges) {
        Set<EntryTypeAndID> set = new HashSet<EntryTypeAndID>();
        if (privileges != null) {
            for (RoleEntryPrivilege p : privileges) {
                set.add(EntryTypeAndID.getInstance(p.getType(), p.getEntryid(), p.getView(), p.getAuthorized(), p.getEdit()));
            }
        }
        return set;
    }

    public static void refreshModulePrivileges(Map<Long, RoleCacheInfo> map, long roleID, Set<RoleModulePrivilege> set) {
        refresh(map.get(roleID), set, info -> info.moduleSet);
    }

    public static void refreshModulePrivileges(Map<Long, RoleCacheInfo> map, String roleName, Set<RoleModulePrivilege> set) {
        refresh(find(map, roleName), set, info -> info.moduleSet);
    }

    public static void refreshHomePagePrivileges(Map<Long, RoleCacheInfo> map, long roleID, Set<RoleHomePagePrivilege> set) {
        refresh(map.get(roleID), set, info -> info.homePagePrivilegeSet);
    }

    public static void refreshHomePagePrivileges(Map<Long, RoleCacheInfo> map, String roleName, Set<RoleHomePagePrivilege> set) {
        refresh(find(map, roleName), set, info -> info.homePagePrivilegeSet);
    }

    public static void refreshTemplatePrivileges(Map<Long, RoleCacheInfo> map, long roleID, Set<RoleTemplatePrivilege> set) {
        refresh(map.get(roleID), set, info -> info.templateSet);
    }

    public static void refreshTemplatePrivileges(Map<Long, RoleCacheInfo> map, String roleName, Set<RoleTemplatePrivilege> set) {
        refresh(find(map, roleName), set, info -> info.templateSet);
    }

    public static void refreshDepAndCRolePrivileges(Map<Long, RoleCacheInfo> map, long roleID, Set<RoleDepAndCRolePrivilege> set) {
        refresh(map.get(roleID), set, info -> info.deptAndCustomRolePrivilegeSet);
    }

    public static void refreshDepAndCRolePrivileges(Map<Long, RoleCacheInfo> map, String roleName, Set<RoleDepAndCRolePrivilege> set) {
        refresh(find(map, roleName), set, info -> info.deptAndCustomRolePrivilegeSet);
    }

    public static void refreshDataConnectionPrivileges(Map<Long, RoleCacheInfo> map, long roleID, Set<RoleDataConnectionPrivilege> set) {
        refresh(map.get(roleID), set, info -> info.dataConnectionSet);
    }

    public static void refreshDataConnectionPrivileges(Map<Long, RoleCacheInfo> map, String roleName, Set<RoleDataConnectionPrivilege> set) {
        refresh(find(map, roleName), set, info -> info.dataConnectionSet);
    }

    public static void refreshEntryPrivileges(Map<Long, RoleCacheInfo> map, long roleID, Set<RoleEntryPrivilege> set) {
        // The conversion runs before the role is looked up, so it happens even when the role is
        // not cached.
        refresh(map.get(roleID), toEntryTypeAndIDs(set), info -> info.entryPrivilegeSet);
    }

    public static void refreshEntryPrivileges(Map<Long, RoleCacheInfo> map, String roleName, Set<RoleEntryPrivilege> set) {
        refresh(find(map, roleName), toEntryTypeAndIDs(set), info -> info.entryPrivilegeSet);
    }

    /**
     * Extended service privileges keep only their type and entry id; view, authorized and edit
     * become 0 through the two-argument factory. This kind can be refreshed only by role id, not
     * by name.
     */
    public static void refreshESPrivileges(Map<Long, RoleCacheInfo> map, long roleID, Set<RoleESPrivilege> set) {
        Set<EntryTypeAndID> es = new HashSet<EntryTypeAndID>();
        if (set != null) {
            for (RoleESPrivilege p : set) {
                es.add(EntryTypeAndID.getInstance(p.getType(), p.getEntryID()));
            }
        }
        refresh(map.get(roleID), es, info -> info.ESPrivilegeSet);
    }

    /**
     * Stores one plate's ids as strings; for example, a relation with id 12 becomes "12", the form
     * containPlatePrivilege compares against. The role's other plates are left as they are.
     */
    public static void refreshPlatePrivileges(Map<Long, RoleCacheInfo> map, long roleID, Set<RelationObject> set, String plateName) {
        RoleCacheInfo info = map.get(roleID);
        if (info == null) {
            return;
        }
        Set<String> ids = new HashSet<String>();
        // A null set stores an empty set, so the plate then counts as loaded with no privileges
        // rather than unknown.
        if (set != null) {
            for (RelationObject relation : set) {
                ids.add(String.valueOf(relation.getId()));
            }
        }
        // The conversion happens outside the lock, keeping the locked section to a single map put.
        synchronized (info) {
            info.setPlatePrivilege(plateName, ids);
        }
    }

    /**
     * 条目id改变后，缓存的该条目权限改为新id，权限值不变
     */
    public static void refreshEntryPrivileges(Map<Long, RoleCacheInfo> map, long roleID, int type, long entryID, long newEntryID) {
        RoleCacheInfo info = map.get(roleID);
        if (info == null) {
            return;
        }
        synchronized (info) {
            for (Iterator<EntryTypeAndID> it = info.entryPrivilegeSet.iterator(); it.hasNext(); ) {
                EntryTypeAndID et = it.next();
                if (et.getType() == type && et.getId() == entryID) {
                    // The old entry is removed through the iterator, and the method returns right
                    // after adding the replacement, because adding to the set while iteration
                    // continued would invalidate the iterator.
                    it.remove();
                    info.entryPrivilegeSet.add(EntryTypeAndID.getInstance(type, newEntryID, et.getView(), et.getAuthorized(), et.getEdit()));
                    return;
                }
            }
        }
    }

    /**
     * A linear scan of the role's modules under its lock, returning true as soon as one module id
     * matches.
     */
    public static boolean containModulePrivilege(Map<Long, RoleCacheInfo> map, long roleID, long moduleID) {
        RoleCacheInfo info = map.get(roleID);
        if (info != null) {
            synchronized (info) {
                for (RoleModulePrivilege p : info.moduleSet) {
                    if (p.getModuleid() == moduleID) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The same scan over home page privileges, matching only the home page id and ignoring the
     * view value.
     */
    public static boolean containHomePagePrivilege(Map<Long, RoleCacheInfo> map, long roleID, long homePageID) {
        RoleCacheInfo info = map.get(roleID);
        if (info != null) {
            synchronized (info) {
                for (RoleHomePagePrivilege p : info.homePagePrivilegeSet) {
                    if (p.getHomePageId() == homePageID) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Matches type and id together, so id 5 of type 1 does not match a check for id 5 of type 2.
     * The view, authorized and edit values are not consulted.
     */
    public static boolean containEntryPrivilege(Map<Long, RoleCacheInfo> map, long roleID, int entryType, long entryID) {
        RoleCacheInfo info = map.get(roleID);
        if (info != null) {
            synchronized (info) {
                for (EntryTypeAndID et : info.entryPrivilegeSet) {
                    if (et.getType() == entryType && et.getId() == entryID) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The privilege id is turned into its decimal string to match how refreshPlatePrivileges
     * stored it. A plate that was never loaded yields false.
     */
    public static boolean containPlatePrivilege(Map<Long, RoleCacheInfo> map, long roleID, long privilegeID, String plateName) {
        RoleCacheInfo info = map.get(roleID);
        if (info != null) {
            synchronized (info) {
                Set<String> ids = info.getPlatePrivilege(plateName);
                return ids != null && ids.contains(String.valueOf(privilegeID));
            }
        }
        return false;
    }
}
