/*
 * Keeps one process-wide map from custom role id to a RoleCacheInfo holding the role's name, sort
 * index, sync flag and privilege sets, and loads it lazily from the role DAO. Readers first call
 * initCache, which fills the map only while it is empty, so an empty map is the sign that nothing
 * is loaded. A failed load clears the map, and most readers swallow the error, so they simply see
 * no data. Loading builds each RoleCacheInfo through a chain of per-kind loaders that read from
 * TableDataCustomRoleDAO for ids of -1000 or below and from the configured custom role DAO
 * otherwise. Single-role adds, updates and removals hold a per-id lock; privilege refreshes go
 * through RoleCacheUtils; whole-map clears and reloads run under the map's own monitor.
 */
package com.fr.fs.cache;

import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.control.dao.tabledata.TableDataCustomRoleDAO;
import com.fr.general.FRLogger;
import com.fr.json.JSONException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 自定义角色的缓存类。
 */
public class CustomRoleCache {

    /**
     * Maps role id to cached info. Hashtable methods synchronize on the table itself, so a block
     * holding ROLE_MAP's monitor also shuts out every single get, put and remove from other
     * threads. Whether the map is empty also serves as the not-loaded flag.
     */
    private final static Map<Long, RoleCacheInfo> ROLE_MAP = new Hashtable<Long, RoleCacheInfo>(128);
    /**
     * Hands out a lock object per role id for cacheNew, cacheUpdate and removeCache. Every
     * getIDLock call is paired with releaseIDLock in a finally block, and any change here should
     * keep that pairing.
     */
    private final static IDLockCreator CUSTOM_ROLE_ID_LOCK_CREATOR = new IDLockCreator();

    /**
     * 判断是否包含有指定自定义角色的权限。
     *
     * @param roleid 自定义角色的id。
     * @return 包含返回true，否则返回false。
     */
    public static boolean containCache(long roleid) {
        // Load failures are ignored here, so a role is reported absent when the database cannot be
        // read.
        try {
            initCache();
        } catch (Exception ignore) {
        }

        return ROLE_MAP.containsKey(roleid);
    }

    /**
     * 初始化缓存。
     *
     * @throws Exception 数据库执行失败，就会抛出异常。
     */
    public static void initCache() throws Exception {

        // Holding the map's monitor makes the empty check and the fill a single step, so two first
        // callers cannot both load. The lock is reentrant, which lets reInitCache call this while
        // it already holds the monitor.
        synchronized (ROLE_MAP) {
            // A non-empty map counts as loaded. If the DAO returns no roles the map stays empty,
            // and every later call queries again.
            if (!ROLE_MAP.isEmpty()) {
                return;
            }

            try {
                // All roles come from the configured custom role DAO. Each role's privileges are
                // then fetched by a separate query per kind inside cache.
                List roleList = FSConfig.getProviderInstance().getControl().getCustomRoleDAO().findAll();
                if (roleList != null) {
                    Iterator it = roleList.iterator();

                    while (it.hasNext()) {
                        // cache builds the full RoleCacheInfo, including all privilege sets,
                        // before putting it. Null elements in the list are skipped.
                        cache((CustomRole) it.next());
                    }
                }
            } catch (Exception e) {
                // A partial load is dropped, so the next call sees an empty map and retries the
                // whole load instead of serving a half-filled cache.
                ROLE_MAP.clear();
                throw e;
            }
        }
    }

    public static List<CustomRole> getAllCustomRole() {
        try {
            // A failed load is ignored here, so the method returns an empty list.
            initCache();
        } catch (Exception e) {
        }

        List customRoleList = new ArrayList();
        // Each entry is rebuilt as a new CustomRole holding only the id, name, sort index and sync
        // flag from the cache, not privileges. Hashtable gives no ordering, so callers must sort
        // by sort index themselves if they need an order. The map's monitor keeps other threads
        // from changing it during the iteration.
        synchronized (ROLE_MAP) {
            Iterator iter = ROLE_MAP.keySet().iterator();

            while (iter.hasNext()) {
                long id = ((Long) iter.next()).longValue();
                CustomRole role = new CustomRole(id);

                // The entry cannot disappear between reading the key and this get, because the
                // monitor is held for the whole loop.
                RoleCacheInfo info = ROLE_MAP.get(id);
                role.setRolename(info.name);
                role.setSortindex(info.getSortIndex());
                role.setSync(info.isSync());

                customRoleList.add(role);
            }
        }

        return customRoleList;
    }

    /**
     * 缓存。
     *
     * @param role 自定义角色。
     * @throws Exception 数据库操作异常。
     */
    private static void cache(CustomRole role) throws Exception {

        // A put replaces any existing entry for the same id. This is reached only from initCache
        // while the map's monitor is held.
        if (role != null) {
            RoleCacheInfo info = createSRoleCacheInfo(role);
            ROLE_MAP.put(role.getId(), info);
        }
    }

    /**
     * 增加一个自定义角色的时候，缓存这个角色。
     *
     * @param role 角色。
     * @throws Exception 数据库操作的异常。
     */
    public static void cacheNew(CustomRole role) throws Exception {

        // The cache is loaded first: a new role in an empty map would mark it as loaded and keep
        // the stored roles out.
        initCache();
        if (role != null) {
            // The per-id lock keeps the contains check and the put together against cacheUpdate or
            // removeCache running on the same id.
            Object lock = CUSTOM_ROLE_ID_LOCK_CREATOR.getIDLock(role.getId());

            try {
                synchronized (lock) {
                    // An id that is already present, for example from the initial load, is left
                    // untouched, so its loaded privileges are not replaced by a bare entry.
                    if (ROLE_MAP.containsKey(role.getId())) {
                        return;
                    }

                    // The new entry gets only the name and sync flag. Its sort index is not taken
                    // from the role, and its privilege sets are whatever RoleCacheInfo starts with
                    // until a later refresh call or reload fills them.
                    RoleCacheInfo info = new RoleCacheInfo();
                    info.name = role.getRolename();
                    info.setSync(role.isSync());
                    ROLE_MAP.put(role.getId(), info);
                }
            } finally {
                // Runs even when the early return fires, which keeps getIDLock and releaseIDLock
                // balanced.
                CUSTOM_ROLE_ID_LOCK_CREATOR.releaseIDLock();
            }
        }
    }

    /**
     * 更新缓存。
     * <p>
     * 只能更新角色的名称和排序。
     *
     * @param role 角色。
     * @throws Exception 数据库操作的异常。
     */
    public static void cacheUpdate(CustomRole role) throws Exception {

        // Unlike cacheNew, this does not load the cache first. On an unloaded cache the lookup
        // below misses and the update is skipped; the later load then reads the stored values.
        if (role != null) {
            Object lock = CUSTOM_ROLE_ID_LOCK_CREATOR.getIDLock(role.getId());

            try {
                synchronized (lock) {
                    // A role that is not cached is left to the next load. Only the name and sort
                    // index are changed. Privileges and the sync flag keep their cached values.
                    RoleCacheInfo info = ROLE_MAP.get(role.getId());
                    if (info == null) {
                        return;
                    }
                    info.name = role.getRolename();
                    info.setSortIndex(role.getSortindex());
                    // The put stores the same object again, because its fields were already
                    // changed in place above.
                    ROLE_MAP.put(role.getId(), info);
                }
            } finally {
                CUSTOM_ROLE_ID_LOCK_CREATOR.releaseIDLock();
            }
        }
    }

    /**
     * 获取自定义角色的名称。
     *
     * @param roleid 角色id。
     * @return 名称。
     */
    public static String getSRoleName(long roleid) {

        try {
            initCache();
        } catch (Exception ignore) {
        }

        RoleCacheInfo info = ROLE_MAP.get(roleid);
        if (info != null) {
            // Reading under the info's monitor matches refreshCustomRoleName, which writes the
            // name while holding the same monitor.
            synchronized (info) {
                return info.name;
            }
        }

        // Returns null for an unknown id or when loading failed.
        return null;
    }

    /**
     * Builds the full cache entry for one stored role by running the loaders below one after
     * another on the same info; each loader only adds to its own set. Any loader may throw, and
     * the exception reaches initCache, which then discards the whole map. Plate privileges are
     * added last through the info itself, keyed by the role id.
     */
    private static RoleCacheInfo createSRoleCacheInfo(CustomRole role) throws Exception {
        RoleCacheInfo info = new RoleCacheInfo();
        info.name = role.getRolename();
        info.setSync(role.isSync());
        info.setSortIndex(role.getSortindex());

        //归档权限
        cacheCustomRoleEntryPrivileges(role, info);

        //扩展服务权限
        cacheCustomRoleESPrivileges(role, info);

        //主要页面权限
        cacheCustomRoleModulePrivileges(role, info);

        //首页权限
        cacheCustomRoleHomePagePrivileges(role, info);

        //部门和自定义角色权限
        cacheCustomRoleDeptAndCustomRolePrivileges(role, info);

        //模板权限
        cacheCustomRoleTemplatePrivileges(role, info);

        //数据连接权限
        cacheCustomRoleDataConnectionPrivileges(role, info);

        //版块的权限
        info.addPrivileges4Plates(role.getId(), false);

        return info;
    }

    /**
     * 归档权限。
     *
     * @param role 角色
     * @param info 权限
     * @throws Exception 数据库异常
     */
    private static void cacheCustomRoleEntryPrivileges(CustomRole role, RoleCacheInfo info) throws Exception {
        // Ids of -1000 and below are looked up by role name in TableDataCustomRoleDAO, while any
        // other id, such as -999 or 5, is looked up by id in the configured DAO. The module, home
        // page, dep-and-role, template and data connection loaders split in the same way.
        Set set = (role.getId() <= -1000) ? TableDataCustomRoleDAO.getInstance()
                .getEntryPrivileges(role.getRolename())
                : FSConfig.getProviderInstance().getControl().getCustomRoleDAO().getEntryPrivileges(role.getId());
        if (set != null) {
            Iterator it = set.iterator();
            while (it.hasNext()) {
                RoleEntryPrivilege entryPrivilege = (RoleEntryPrivilege) it.next();
                // Each stored row becomes an EntryTypeAndID carrying its type, entry id and its
                // view, authorized and edit values. A null set adds nothing.
                info.entryPrivilegeSet.add(EntryTypeAndID.getInstance(entryPrivilege.getType(), entryPrivilege.getEntryid(), entryPrivilege.getView(), entryPrivilege.getAuthorized(), entryPrivilege.getEdit()));
            }
        }
    }

    /**
     * 扩展服务的归档权限。
     *
     * @param role 自定义角色。
     * @param info 缓存信息
     * @throws Exception 数据库查询异常。
     */
    private static void cacheCustomRoleESPrivileges(CustomRole role, RoleCacheInfo info) throws Exception {
        // There is no -1000 split here: every role, including ids of -1000 and below, reads ES
        // privileges by id from the configured DAO.
        Set set = FSConfig.getProviderInstance().getControl().getCustomRoleDAO().getESPrivileges(role.getId());
        if (set != null) {
            Iterator it = set.iterator();
            while (it.hasNext()) {
                RoleESPrivilege eSPrivilege = (RoleESPrivilege) it.next();
                // Only the type and entry id are kept for ES privileges, through the two-argument
                // getInstance.
                info.ESPrivilegeSet.add(EntryTypeAndID.getInstance(eSPrivilege.getType(), eSPrivilege.getEntryID()));
            }
        }
    }

    /**
     * 页面模块的权限和主要页面的缓存。
     *
     * @param role 角色
     * @param info 信息
     * @throws Exception 数据库异常
     */
    private static void cacheCustomRoleModulePrivileges(CustomRole role, RoleCacheInfo info) throws Exception {
        Set set = (role.getId() <= -1000) ? TableDataCustomRoleDAO.getInstance()
                .getModulePrivileges(role.getRolename()) : FSConfig.getProviderInstance().getControl()
                .getCustomRoleDAO().getModulePrivileges(role.getId());
        if (set != null) {
            Iterator it = set.iterator();
            while (it.hasNext()) {
                RoleModulePrivilege rolePrivilege = (RoleModulePrivilege) it.next();
                // Module privilege objects are stored exactly as the DAO returns them, without
                // conversion, as are the home page, dep-and-role, template and data connection
                // privileges in the loaders below.
                info.moduleSet.add(rolePrivilege);
            }
        }
    }

    /**
     * 首页的权限的缓存。
     *
     * @param role 角色
     * @param info 信息
     * @throws Exception 数据库异常
     */
    private static void cacheCustomRoleHomePagePrivileges(CustomRole role, RoleCacheInfo info) throws Exception {
        Set set = (role.getId() <= -1000) ? TableDataCustomRoleDAO.getInstance()
                .getHomePagePrivileges(role.getRolename()) : FSConfig.getProviderInstance().getControl()
                .getCustomRoleDAO().getHomePagePrivileges(role.getId());
        if (set != null) {
            Iterator it = set.iterator();
            while (it.hasNext()) {
                RoleHomePagePrivilege rolePrivilege = (RoleHomePagePrivilege) it.next();
                info.homePagePrivilegeSet.add(rolePrivilege);
            }
        }
    }

    /**
     * 部门和自定义角色权限的缓存。
     *
     * @param role 自定义角色
     * @param info 信息
     * @throws Exception 数据库操作
     */
    private static void cacheCustomRoleDeptAndCustomRolePrivileges(CustomRole role, RoleCacheInfo info) throws Exception {
        Set set = (role.getId() <= -1000) ? TableDataCustomRoleDAO.getInstance().getDepAndCrolePrivileges(role.getRolename()) : FSConfig.getProviderInstance().getControl().getCustomRoleDAO().getDepAndCrolePrivileges(role.getId());
        if (set != null) {
            Iterator it = set.iterator();
            while (it.hasNext()) {
                RoleDepAndCRolePrivilege depAndCRolePrivilege = (RoleDepAndCRolePrivilege) it.next();
                info.deptAndCustomRolePrivilegeSet.add(depAndCRolePrivilege);
            }
        }
    }

    /**
     * 模板权限的缓存。
     *
     * @param role 角色
     * @param info 信息
     * @throws Exception 数据库异常
     */
    private static void cacheCustomRoleTemplatePrivileges(CustomRole role, RoleCacheInfo info) throws Exception {
        Set set = (role.getId() <= -1000) ? TableDataCustomRoleDAO.getInstance().getTemplatePrivileges(role.getRolename()) : FSConfig.getProviderInstance().getControl().getCustomRoleDAO().getTemplatePrivileges(role.getId());
        if (set != null) {
            Iterator it = set.iterator();
            while (it.hasNext()) {
                RoleTemplatePrivilege rolePrivilege = (RoleTemplatePrivilege) it.next();
                info.templateSet.add(rolePrivilege);
            }
        }
    }

    /**
     * 数据连接权限的缓存。
     *
     * @param role 角色
     * @param info 信息
     * @throws Exception 数据库异常
     */
    private static void cacheCustomRoleDataConnectionPrivileges(CustomRole role, RoleCacheInfo info) throws Exception {
        Set set = (role.getId() <= -1000) ? TableDataCustomRoleDAO.getInstance().getDataConnectionPrivileges(role.getRolename()) : FSConfig.getProviderInstance().getControl().getCustomRoleDAO().getDataConnectionPrivileges(role.getId());
        if (set != null) {
            Iterator it = set.iterator();
            while (it.hasNext()) {
                RoleDataConnectionPrivilege rolePrivilege = (RoleDataConnectionPrivilege) it.next();
                info.dataConnectionSet.add(rolePrivilege);
            }
        }
    }

    /**
     * 把缓存重新初始化掉。
     *
     * @throws Exception 数据库读取异常。
     */
    public static void reInitCache() throws Exception {

        // The clear and the reload happen under one hold of the monitor, so no reader sees the
        // empty map in between and starts its own load. If the reload fails, initCache leaves the
        // map empty and passes the exception to the caller.
        synchronized (ROLE_MAP) {
            //进行了清除。
            ROLE_MAP.clear();
            initCache();
        }
    }

    public static void clearCache() {
        // Readers after this reload the whole cache on their next call through initCache.
        synchronized (ROLE_MAP) {
            //进行了清除。
            ROLE_MAP.clear();
        }
    }

    /**
     * 清除自定义角色id对应的权限。
     *
     * @param id 自定义角色id。
     */
    public static void removeCache(long id) {
        // Removing an id that is not cached changes nothing. If this removal empties the map, the
        // next reader reloads every role from the DAO.
        Object lock = CUSTOM_ROLE_ID_LOCK_CREATOR.getIDLock(id);

        try {
            synchronized (lock) {
                ROLE_MAP.remove(Long.valueOf(id));
            }
        } finally {
            CUSTOM_ROLE_ID_LOCK_CREATOR.releaseIDLock();
        }
    }

    /**
     * 返回指定角色的所有归档权限。
     *
     * @param roleid 角色id。
     * @return 所有归档的权限。
     */
    public static List<EntryTypeAndID> getAllEntryPrivileges(long roleid) {

        try {

            initCache();
        } catch (Exception ignore) {
        }

        List<EntryTypeAndID> list = new ArrayList<EntryTypeAndID>();
        RoleCacheInfo info = ROLE_MAP.get(roleid);

        if (info != null) {
            synchronized (info) {
                for (EntryTypeAndID entryTypeAndID : info.entryPrivilegeSet) {
                    // Each cached entry is rebuilt through getInstance with its five fields, so
                    // the caller's list is separate from the cached set. An unknown id gives an
                    // empty list.
                    list.add(EntryTypeAndID.getInstance(entryTypeAndID.getType(), entryTypeAndID.getId(), entryTypeAndID.getView(),
                            entryTypeAndID.getAuthorized(), entryTypeAndID.getEdit()));
                }
            }
        }

        return list;
    }

    /**
     * 获取数据连接权限
     *
     * @param roleid 自定义角色ID
     *
     * @return 包含数据连接权限的集合
     */
    public static Set<RoleDataConnectionPrivilege> getAllDataConnectionPrivileges(long roleid) {
        try {

            initCache();
        } catch (Exception ignore) {
        }

        RoleCacheInfo info = ROLE_MAP.get(roleid);
        Set<RoleDataConnectionPrivilege> set = new HashSet<RoleDataConnectionPrivilege>();

        if (info != null) {
            synchronized (info) {
                // Unlike the other getters, this returns the cached set itself rather than a copy,
                // so any change the caller makes to it changes the cache, and the set is read
                // after the monitor has been released. An unknown id gives a new empty HashSet.
                set = info.dataConnectionSet;
            }
        }

        return set;
    }

    /**
     * 获取自定义角色 权限表中的权限
     *
     * @param roleid 自定义角色ID
     *
     * @return 权限集合
     */
    public static List<RoleTemplatePrivilege> getAllTemplatePrivileges(long roleid) {

        try {

            initCache();
        } catch (Exception ignore) {
        }

        RoleCacheInfo info = ROLE_MAP.get(roleid);
        List<RoleTemplatePrivilege> list = new ArrayList<RoleTemplatePrivilege>();

        if (info != null) {
            synchronized (info) {
                // Copies the set into a list so callers can iterate it without holding the info's
                // monitor. An unknown id gives an empty list.
                for (RoleTemplatePrivilege aTemplateSet : info.templateSet) {
                    list.add(aTemplateSet);
                }
            }
        }

        return list;
    }

    /**
     * 获取部门和自定义角色权限列表。
     *
     * @param roleid 自定义角色ID
     *
     * @return 部门和自定义角色权限集合
     */
    public static List<RoleDepAndCRolePrivilege> getAllDepAndCRolePrivileges(long roleid) {

        try {

            initCache();
        } catch (Exception ignore) {
        }

        RoleCacheInfo info = ROLE_MAP.get(roleid);
        ArrayList<RoleDepAndCRolePrivilege> list = new ArrayList<RoleDepAndCRolePrivilege>();

        if (info != null) {
            synchronized (info) {
                for (RoleDepAndCRolePrivilege privilege : info.deptAndCustomRolePrivilegeSet) {
                    list.add(privilege);
                }
            }
        }

        return list;
    }


    /**
     * 获取指定自定义角色拥有的部门和自定义角色权限列表
     *
     * @param roleid 角色id
     *
     * @return 权限描述集合
     */
    public static List<String> getAllDepAndCRolePrivilegeDescriptions(long roleid) {

        try {

            initCache();
        } catch (Exception ignore) {
        }

        RoleCacheInfo info = ROLE_MAP.get(roleid);
        ArrayList<String> list = new ArrayList<String>();

        if (info != null) {
            synchronized (info) {
                for (RoleDepAndCRolePrivilege privilege : info.deptAndCustomRolePrivilegeSet) {
                    // Each description is the type followed directly by the dep or role id with no
                    // separator; for example, type 2 and id 15 give "215".
                    list.add(privilege.getType() + "" + privilege.getDeporcroleid());
                }
            }
        }

        return list;
    }

    /**
     * 功能说明：获取指定角色拥有的部门和自定义角色权限列表
     *
     * @param roleid   角色id
     * @param asObject 若为true，则返回RoleDepAndCRolePrivilege的list，若为false，则返回String的List
     *
     * @return 部门和自定义角色权限列表
     *
     * @throws com.fr.json.JSONException
     */
    public static List getAllDepAndCRolePrivileges(long roleid, boolean asObject) throws JSONException {


        try {
            initCache();
        } catch (Exception ignore) {
        }

        RoleCacheInfo info = ROLE_MAP.get(roleid);
        ArrayList list = new ArrayList();

        if (info != null) {
            synchronized (info) {
                for (RoleDepAndCRolePrivilege privilege : info.deptAndCustomRolePrivilegeSet) {
                    // asObject chooses, for the whole call, between the privilege objects, as in
                    // the one-argument overload, and the same strings that
                    // getAllDepAndCRolePrivilegeDescriptions builds.
                    if (asObject) {
                        list.add(privilege);

                    } else {
                        list.add(privilege.getType() + "" + privilege.getDeporcroleid());
                    }
                }
            }

        }

        return list;
    }

    /**
     * 获取指定角色拥有的扩展服务权限的描述列表。
     *
     * @param roleid 角色id
     *
     * @return 权限描述集合
     */
    public static List<String> getAllESPrivilegeDescriptions(long roleid) {

        try {

            initCache();
        } catch (Exception ignore) {
        }

        RoleCacheInfo info = ROLE_MAP.get(roleid);
        List<String> list = new ArrayList<String>();

        if (info != null) {
            synchronized (info) {
                for (EntryTypeAndID descriptionAndManaged : info.ESPrivilegeSet) {
                    // ES descriptions join the type and entry id in the same way, with no
                    // separator; for example, type 1 and id 7 give "17".
                    list.add(descriptionAndManaged.getType() + "" + descriptionAndManaged.getId());
                }
            }
        }

        return list;
    }

    /**
     * 获取指定CustomRole的主要页面权限。
     *
     * @param roleid 角色id。
     * @return 角色拥有的权限。
     */
    public static List<RoleModulePrivilege> getAllModulePrivileges(long roleid) {

        try {

            initCache();
        } catch (Exception ignore) {
        }

        RoleCacheInfo info = ROLE_MAP.get(roleid);
        List<RoleModulePrivilege> list = new ArrayList<RoleModulePrivilege>();

        if (info != null) {
            synchronized (info) {
                for (RoleModulePrivilege aModuleSet : info.moduleSet) {
                    list.add(aModuleSet);
                }
            }
        }

        return list;
    }

    /**
     * 获取指定CustomRole的首页权限。
     *
     * @param roleid 角色id
     * @return 首页权限
     */
    public static List<RoleHomePagePrivilege> getAllHomePagePrivileges(long roleid) {

        try {

            initCache();
        } catch (Exception ignore) {
        }

        RoleCacheInfo info = ROLE_MAP.get(roleid);
        List<RoleHomePagePrivilege> list = new ArrayList<RoleHomePagePrivilege>();

        if (info != null) {
            synchronized (info) {
                for (RoleHomePagePrivilege privilege : info.homePagePrivilegeSet) {
                    // Only home page privileges with a view value above zero are returned. Entries
                    // with a view of 0 or below stay cached but are left out.
                    if (privilege.getView() > 0) {
                        list.add(privilege);
                    }
                }
            }
        }

        return list;
    }

    public static List<String> getAllPrivilegesWithPlateName(long roleid, String plateName) {

        try {

            initCache();
        } catch (Exception ignore) {
        }

        // An unknown id gives an empty list, while a known role with no set for that plate name
        // gives null, so callers must handle both results.
        RoleCacheInfo info = ROLE_MAP.get(roleid);
        List<String> list = new ArrayList<String>();

        if (info != null) {
            synchronized (info) {
                Set<String> plateSet = info.getPlatePrivilege(plateName);
                if (plateSet == null) {
                    return null;
                }
                // The returned list is a copy, so the cached plate set is not handed to the
                // caller.
                for (String anEntrySet : plateSet) {
                    list.add(anEntrySet);
                }
            }
        }

        return list;
    }


    public static void refreshCustomRoleName(long roleID, String name) {

        // Unlike the getters, this logs load failures instead of ignoring them, then carries on. A
        // missing id changes nothing.
        checkCacheExits();
        RoleCacheInfo info = ROLE_MAP.get(roleID);
        if (info != null) {
            // Writes under the info's monitor, the same one getSRoleName reads under.
            synchronized (info) {
                info.name = name;
            }
        }
    }

    public static void refreshModulePrivileges(long roleID, Set<RoleModulePrivilege> set) {

        checkCacheExits();

        // The update itself, including what happens when the role is not cached, is done by
        // RoleCacheUtils on the shared map. The refresh methods below delegate in the same way
        // after loading the cache.
        RoleCacheUtils.refreshModulePrivileges(ROLE_MAP, roleID, set);
    }

    public static void refreshModulePrivileges(String roleName, Set<RoleModulePrivilege> set) {

        checkCacheExits();

        RoleCacheUtils.refreshModulePrivileges(ROLE_MAP, roleName, set);
    }

    public static void refreshHomePagePrivileges(long roleID, Set<RoleHomePagePrivilege> set) {

        checkCacheExits();

        RoleCacheUtils.refreshHomePagePrivileges(ROLE_MAP, roleID, set);
    }

    public static void refreshHomePagePrivileges(String roleName, Set<RoleHomePagePrivilege> set) {

        checkCacheExits();

        RoleCacheUtils.refreshHomePagePrivileges(ROLE_MAP, roleName, set);
    }

    public static void refreshPrivilegesWithPlateName(long roleID, Set<RelationObject> set, String plateName) {

        checkCacheExits();
        RoleCacheUtils.refreshPlatePrivileges(ROLE_MAP, roleID, set, plateName);
    }

    public static void refreshEntryPrivileges(long roleID, Set<RoleEntryPrivilege> set) {

        checkCacheExits();
        RoleCacheUtils.refreshEntryPrivileges(ROLE_MAP, roleID, set);
    }

    public static void refreshEntryPrivileges(String roleName, Set<RoleEntryPrivilege> set) {

        checkCacheExits();

        RoleCacheUtils.refreshEntryPrivileges(ROLE_MAP, roleName, set);
    }

    public static void refreshTemplatePrivileges(long roleID, Set<RoleTemplatePrivilege> set) {

        checkCacheExits();

        RoleCacheUtils.refreshTemplatePrivileges(ROLE_MAP, roleID, set);
    }

    public static void refreshTemplatePrivileges(String roleName, Set<RoleTemplatePrivilege> set) {

        checkCacheExits();

        RoleCacheUtils.refreshTemplatePrivileges(ROLE_MAP, roleName, set);
    }

    public static void refreshDepAndCRolePrivileges(long roleID, Set<RoleDepAndCRolePrivilege> set) {

        checkCacheExits();
        RoleCacheUtils.refreshDepAndCRolePrivileges(ROLE_MAP, roleID, set);
    }

    public static void refreshDepAndCRolePrivileges(String roleName, Set<RoleDepAndCRolePrivilege> set) {

        checkCacheExits();

        RoleCacheUtils.refreshDepAndCRolePrivileges(ROLE_MAP, roleName, set);
    }

    public static void refreshDataConnectionPrivileges(long roleID, Set<RoleDataConnectionPrivilege> set) {

        checkCacheExits();

        RoleCacheUtils.refreshDataConnectionPrivileges(ROLE_MAP, roleID, set);
    }

    public static void refreshDataConnectionPrivileges(String roleName, Set<RoleDataConnectionPrivilege> set) {

        checkCacheExits();

        RoleCacheUtils.refreshDataConnectionPrivileges(ROLE_MAP, roleName, set);
    }

    public static void refreshESPrivileges(long roleID, Set<RoleESPrivilege> set) {

        checkCacheExits();
        RoleCacheUtils.refreshESPrivileges(ROLE_MAP, roleID, set);
    }

    public static boolean containModulePrivilege(long roleID, long moduleID) {

        // Loading first means that, unless the load fails, a first call does not answer false only
        // because nothing had been loaded yet. The other contain checks below do the same.
        checkCacheExits();
        return RoleCacheUtils.containModulePrivilege(ROLE_MAP, roleID, moduleID);
    }

    public static boolean containHomePagePrivilege(long roleID, long homePageID) {

        checkCacheExits();
        return RoleCacheUtils.containHomePagePrivilege(ROLE_MAP, roleID, homePageID);
    }

    public static boolean containPlatePrivilege(long roleID, long id, String plateName) {

        checkCacheExits();
        return RoleCacheUtils.containPlatePrivilege(ROLE_MAP, roleID, id, plateName);
    }

    public static boolean containEntryPrivilege(long roleID, int type, long id) {

        checkCacheExits();
        return RoleCacheUtils.containEntryPrivilege(ROLE_MAP, roleID, type, id);
    }

    public static void refreshEntryPrivileges(long roleID, int type, long entryID, long newEntryID) {

        checkCacheExits();
        RoleCacheUtils.refreshEntryPrivileges(ROLE_MAP, roleID, type, entryID, newEntryID);
    }

    public static void resetSortIndex() {

        // This only affects cached objects, not the stored roles. It runs under the map's monitor,
        // so no put or remove on another thread changes the map during the iteration.
        synchronized (ROLE_MAP) {
            Iterator it = ROLE_MAP.values().iterator();
            while (it.hasNext()) {
                RoleCacheInfo info = (RoleCacheInfo) it.next();
                info.setSortIndex(0);
            }
        }
    }

    private static void checkCacheExits() {

        // The empty check runs without the monitor and only skips the call when entries already
        // exist, because initCache repeats the check under the monitor. Failures are logged and
        // swallowed, so callers continue on an empty map.
        if (ROLE_MAP == null || ROLE_MAP.isEmpty()) {

            try {

                initCache();
            } catch (Exception e) {

                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }
}
