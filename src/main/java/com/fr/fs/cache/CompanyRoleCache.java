/*
 * Keeps an in-memory copy of every company role and its privilege sets, loaded lazily from the
 * company role DAO when a reader finds the role map empty. initCache fills a map from role id to a
 * RoleCacheInfo built by createCompanyRoleCacheInfo, and it keeps the full role list alongside
 * that map; both are guarded by the map's own monitor. cacheNew and removeCache change single
 * roles under a per-id lock that they take before the map monitor. Most getters copy one privilege
 * set of one role while holding that role's info monitor. The contain and refresh methods pass the
 * shared map to RoleCacheUtils, and emptying the map forces the next reader to reload everything.
 */
package com.fr.fs.cache;

import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.control.dao.CompanyRoleDAO;
import com.fr.general.FRLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 公司角色及其各项权限的缓存
 */
public class CompanyRoleCache {
     //缓存中cache所有的CompanyRole. key是companyRoleid,value是companyRole的各个权限
    private static final Map<Long,RoleCacheInfo> ROLE_MAP = new Hashtable<Long, RoleCacheInfo>(128);
    /**
     * Replaced with the DAO's result on every load rather than updated in place, so it is not
     * final; it becomes null when findAll returns null, and neither clearCache nor a failed load
     * empties it.
     */
    private static List<CompanyRole> COMPANY_ROLE_LIST = new ArrayList<CompanyRole>();
    /**
     * Hands out the per-role-id lock objects that cacheNew and removeCache hold before taking the
     * map monitor; each getIDLock call is paired with a releaseIDLock in a finally block.
     */
    private static final IDLockCreator COMPANY_ROLE_ID_LOCK_CREATOR = new IDLockCreator();
    //是否包含
    public static boolean containCache(long roleid){
        // A load failure is swallowed, so the answer comes from whatever the map holds, which
        // after a failed load is false for every id because initCache clears the map on error.
        try{
            initCache();
        } catch(Exception e){
        }
        return ROLE_MAP.containsKey(roleid);
    }

    //角色的id为key放在Map里
    public static void initCache() throws Exception{
        synchronized(ROLE_MAP){
            // Emptiness is the only loaded flag, so a DAO that returns no roles, or only roles
            // with negative ids, leaves the map empty and every later reader repeats the full
            // query.
            if(!ROLE_MAP.isEmpty()){
                return;
            }
            try {
                // The field is assigned before any role is cached, so if caching later throws, the
                // list still holds the new result while the map is cleared.
                COMPANY_ROLE_LIST = FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().findAll();

                // A null result leaves COMPANY_ROLE_LIST null, and getAllCompanyRole then returns
                // that null as is.
                if(COMPANY_ROLE_LIST == null){
                    return;
                }

                // Each role costs seven privilege queries plus addPrivileges4Plates, all issued
                // while the map monitor is held, so other loads and list changes wait for the
                // whole pass.
                for(CompanyRole cr : COMPANY_ROLE_LIST){
                    cache(cr);
                }
            } catch(Exception e){
                //有问题不入缓存
                ROLE_MAP.clear();
                // Rethrown so callers of reInitCache and cacheNew see the failure; the readers
                // that call initCache inside an empty catch do not.
                throw e;
            }
        }
    }

    //返回所有role
    public static List<CompanyRole> getAllCompanyRole(){
        try{
            initCache();
        } catch(Exception e){
        }
        // The field itself is returned, so a caller sees later cacheNew and removeCache changes to
        // it until the next load replaces the field with a new list.
        return COMPANY_ROLE_LIST;
    }

    public static void reInitCache() throws Exception{
        // Monitors are reentrant, so the nested synchronized in initCache succeeds; holding the
        // monitor across both steps keeps another load or list change from running between the
        // clear and the reload.
        synchronized (ROLE_MAP){
            ROLE_MAP.clear();
            initCache();
        }
    }

    public static void clearCache() throws Exception{
        synchronized (ROLE_MAP){
            // Only the map is emptied; the role list keeps its entries until the next reader
            // triggers initCache, which replaces the list.
            ROLE_MAP.clear();
        }
    }

    //缓存角色
    private static void cache(CompanyRole cr)throws Exception{
        // Null roles and negative ids are skipped here, yet they stay in COMPANY_ROLE_LIST, so the
        // list and the map keys can differ.
        if (cr == null || cr.getId() < 0){
            return;
        }

        RoleCacheInfo info = createCompanyRoleCacheInfo(cr);
        ROLE_MAP.put(cr.getId(), info);
    }
    /**
     * 缓存新建的角色, 按角色id加锁
     * @param cr 新建的角色
     */
    public static void cacheNew(CompanyRole cr) throws Exception {
        // A load failure propagates from here, so nothing is cached in that case; after a
        // successful load, a role that findAll already returned is caught by the containsKey check
        // below.
        initCache();
        if(cr == null || cr.getId() < 0){
            return;
        }
        // The lock is per role id, so two threads caching the same new role cannot both insert it.
        // Roles with different ids block each other only while the shared list is changed.
        Object lock = COMPANY_ROLE_ID_LOCK_CREATOR.getIDLock(cr.getId());
        try {
            synchronized (lock){
                if(ROLE_MAP.containsKey(cr.getId())){
                    //已在缓存中
                    return;
                }
                // The new role starts with empty privilege sets, which are filled only by the
                // refresh methods or by a full reload.
                RoleCacheInfo info = new RoleCacheInfo();
                ROLE_MAP.put(cr.getId(), info);
                // This check keeps the role out of the list twice, but only if CompanyRole
                // equality matches on the role. The list is shared by all ids, so it is changed
                // under the map's monitor, as initCache and removeCache do.
                synchronized (ROLE_MAP){
                    if(!COMPANY_ROLE_LIST.contains(cr)){
                        COMPANY_ROLE_LIST.add(cr);
                    }
                }
            }
        } finally {
            // Runs in finally so the id lock is released on the early return and on any exception
            // inside the block.
            COMPANY_ROLE_ID_LOCK_CREATOR.releaseIDLock();
        }
    }

    /**
     * The seven DAO calls are independent, and a null set leaves that category empty instead of
     * failing the role.
     */
    private static RoleCacheInfo createCompanyRoleCacheInfo(CompanyRole companyrole) throws Exception {
        RoleCacheInfo companyRoleCacheInfo = new RoleCacheInfo();
        CompanyRoleDAO CR_DAO = FSConfig.getProviderInstance().getControl().getCompanyRoleDAO();
        Set entryset = CR_DAO.getEntryPrivileges(companyrole.getId());
        if (entryset != null){
            for (Iterator iterator = entryset.iterator(); iterator.hasNext();){
                RoleEntryPrivilege entryobj = (RoleEntryPrivilege)iterator.next();
                // Entry privileges keep type, entry id and the view, authorized and edit values;
                // ES privileges below keep only type and id.
                companyRoleCacheInfo.entryPrivilegeSet.add(EntryTypeAndID.getInstance(entryobj.getType(),
                                entryobj.getEntryid(),entryobj.getView(),entryobj.getAuthorized(), entryobj.getEdit()));
            }
        }

        Set ESset = CR_DAO.getESPrivileges(companyrole.getId());
        if (ESset != null){
            for(Iterator iterator = ESset.iterator(); iterator.hasNext();){
                RoleESPrivilege esobj = (RoleESPrivilege)iterator.next();
                companyRoleCacheInfo.ESPrivilegeSet.add(EntryTypeAndID.getInstance(esobj.getType(), esobj.getEntryID()));
            }
        }

        Set moduleset = CR_DAO.getModulePrivileges(companyrole.getId());
        if (moduleset != null){
            for (Iterator iterator = moduleset.iterator(); iterator.hasNext();){
                companyRoleCacheInfo.moduleSet.add((RoleModulePrivilege)iterator.next());
            }
        }

        Set homePageSet = CR_DAO.getHomePagePrivileges(companyrole.getId());
        if (homePageSet != null){
            for (Iterator iterator = homePageSet.iterator(); iterator.hasNext();){
                companyRoleCacheInfo.homePagePrivilegeSet.add((RoleHomePagePrivilege)iterator.next());
            }
        }

        Set depAndCrolePrivilegeSet = CR_DAO.getDepAndCrolePrivileges(companyrole.getId());
        if (depAndCrolePrivilegeSet != null){
            for (Iterator iterator = depAndCrolePrivilegeSet.iterator(); iterator.hasNext();){
                companyRoleCacheInfo.deptAndCustomRolePrivilegeSet.add((RoleDepAndCRolePrivilege)iterator.next());
            }
        }

        Set templateSet = CR_DAO.getTemplatePrivileges(companyrole.getId());
        if (templateSet != null){
            for (Iterator iterator = templateSet.iterator(); iterator.hasNext();){
                companyRoleCacheInfo.templateSet.add((RoleTemplatePrivilege)iterator.next());
            }
        }

        Set dataConnectionSet = CR_DAO.getDataConnectionPrivileges(companyrole.getId());
        if (dataConnectionSet != null){
            for (Iterator iterator = dataConnectionSet.iterator(); iterator.hasNext();){
                companyRoleCacheInfo.dataConnectionSet.add((RoleDataConnectionPrivilege)iterator.next());
            }
        }
        // Plate privileges are added last, through the info object, using the role id; an
        // exception here aborts the whole load through initCache's catch.
        companyRoleCacheInfo.addPrivileges4Plates(companyrole.getId(), true);
        return companyRoleCacheInfo;
    }

    public static void removeCache(long roleID){
        if (roleID < 0){
            //无效的角色id
            return;
        }

        //按角色id加锁
        Object lock = COMPANY_ROLE_ID_LOCK_CREATOR.getIDLock(roleID);
        try {
            synchronized (lock){
                // The lock order matches cacheNew, id lock first and map monitor second, so the
                // two methods cannot each hold the lock the other is waiting for.
                ROLE_MAP.remove(roleID);
                synchronized (ROLE_MAP){
                    // The iterator's remove avoids ConcurrentModificationException and drops every
                    // list entry with this id, including duplicates.
                    for(Iterator iterator = COMPANY_ROLE_LIST.iterator(); iterator.hasNext();){
                        CompanyRole role = (CompanyRole) iterator.next();
                        if (role.getId() == roleID){
                            iterator.remove();
                        }
                    }
                }
            }
        } finally {
            COMPANY_ROLE_ID_LOCK_CREATOR.releaseIDLock();
        }
    }

    //所有权限
    public static List<EntryTypeAndID> getAllEntryPrivileges(long roleID){
        try{
            initCache();
        } catch(Exception e){
        }
        // An unknown id yields an empty list, not null.
        RoleCacheInfo companyRoleCacheInfo = ROLE_MAP.get(roleID);
        List<EntryTypeAndID> erList = new ArrayList<EntryTypeAndID>();
        if (companyRoleCacheInfo != null){//角色存在
            synchronized (companyRoleCacheInfo){
                for (EntryTypeAndID et : companyRoleCacheInfo.entryPrivilegeSet){
                    // Each entry is rebuilt through getInstance from the cached fields, so the
                    // result carries the same type, id, view, authorized and edit values.
                    erList.add(EntryTypeAndID.getInstance(et.getType(),et.getId(),et.getView(),et.getAuthorized(), et.getEdit()));
                }
            }
        }

        return erList;
    }

    //所有权限
    public static List<String> getAllESPrivilegeDescriptions(long roleID){
        try{
            initCache();
        } catch(Exception e){
        }
        RoleCacheInfo companyRoleCacheInfo = ROLE_MAP.get(roleID);
        if (companyRoleCacheInfo != null){//角色存在
            synchronized (companyRoleCacheInfo){
                List<String> erList = new ArrayList<String>();
                for (EntryTypeAndID et : companyRoleCacheInfo.ESPrivilegeSet){
                    // Type and id are joined with no separator; for example, type 1 and id 25 give
                    // "125".
                    erList.add(et.getType() + "" + et.getId());
                }
                return erList;
            }
        }
        // Unlike the other list getters, an unknown role gives null here, so callers must check
        // for it.
        return null;
    }

    //所有权限
    public static List<RoleModulePrivilege> getAllModulePrivileges(long roleID){
        try{
            initCache();
        } catch(Exception e){
        }
        RoleCacheInfo companyRoleCacheInfo = ROLE_MAP.get(roleID);
        List<RoleModulePrivilege> erList = new ArrayList<RoleModulePrivilege>();
        if (companyRoleCacheInfo != null){//角色存在
            synchronized (companyRoleCacheInfo){
                for (RoleModulePrivilege et : companyRoleCacheInfo.moduleSet){
                    erList.add(et);
                }
            }
        }
        return erList;
    }

    //所有权限

    public static List<RoleHomePagePrivilege> getAllHomePagePrivileges(long roleID){
        try{
            initCache();
        } catch(Exception e){
        }
        RoleCacheInfo companyRoleCacheInfo = ROLE_MAP.get(roleID);
        List<RoleHomePagePrivilege> erList = new ArrayList<RoleHomePagePrivilege>();
        if(companyRoleCacheInfo != null){
            synchronized (companyRoleCacheInfo){
                for(RoleHomePagePrivilege et : companyRoleCacheInfo.homePagePrivilegeSet){
                    // Only entries with a positive view value are returned; entries whose view is
                    // 0 or below stay in the cache but are filtered out here.
                    if(et.getView() > 0) {
                        erList.add(et);
                    }
                }
            }
        }
        return erList;
    }

    //所有权限
    public static List<RoleTemplatePrivilege> getAllTemplatePrivileges(long roleID){
        try{
            initCache();
        } catch(Exception e){
        }
        // An unknown id yields an empty list, not null.
        RoleCacheInfo companyRoleCacheInfo = ROLE_MAP.get(roleID);
        List<RoleTemplatePrivilege> erList = new ArrayList<RoleTemplatePrivilege>();
        if (companyRoleCacheInfo != null){//角色存在
            for (RoleTemplatePrivilege et : companyRoleCacheInfo.templateSet){
                erList.add(et);
            }
        }
        return erList;
    }

    //所有权限
    public static Set<RoleDataConnectionPrivilege> getAllDataConnectionPrivileges(long roleID){
        try{
            initCache();
        } catch(Exception e){
        }
        RoleCacheInfo companyRoleCacheInfo = ROLE_MAP.get(roleID);
        Set<RoleDataConnectionPrivilege> erList = new HashSet<RoleDataConnectionPrivilege>();
        if (companyRoleCacheInfo != null){//角色存在
            // The role's cached set is returned itself rather than copied into the new HashSet,
            // which is returned only for an unknown id.
            erList = companyRoleCacheInfo.dataConnectionSet;
        }
        return erList;
    }


    //部门或自定义角色所有权限
    public static List<RoleDepAndCRolePrivilege> getAllDepAndCRolePrivileges(long roleID){
        try{
            initCache();
        } catch(Exception e){
        }
        RoleCacheInfo companyRoleCacheInfo = ROLE_MAP.get(roleID);
        List<RoleDepAndCRolePrivilege> erList = new ArrayList<RoleDepAndCRolePrivilege>();
        if (companyRoleCacheInfo != null){//角色存在
            synchronized (companyRoleCacheInfo){
                for (RoleDepAndCRolePrivilege et : companyRoleCacheInfo.deptAndCustomRolePrivilegeSet){
                    erList.add(et);
                }
            }
        }
        return erList;
    }

    //所有权限
    public static List<String> getAllDepAndCRolePrivilegeDescriptions(long roleID){
        try{
            initCache();
        } catch(Exception e){
        }
        RoleCacheInfo companyRoleCacheInfo = ROLE_MAP.get(roleID);
        List<String> erList = new ArrayList<String>();
        if (companyRoleCacheInfo != null){//角色存在
            synchronized (companyRoleCacheInfo){
                for (RoleDepAndCRolePrivilege et : companyRoleCacheInfo.deptAndCustomRolePrivilegeSet){
                    // Uses the same scheme as the ES descriptions, type followed directly by the
                    // department-or-role id, and gives an empty list for an unknown role.
                    erList.add(et.getType() + "" + et.getDeporcroleid());
                }
            }
        }
        return erList;
    }

    /**
     * 扩展某个平台权限程序
     * @return 该平台的权限列表, 角色或平台权限不存在时为null
     */
    public static List getAllPrivilegesWithPlateName(long roleID, String platename){
        try{
            initCache();
        } catch(Exception e){
        }
        RoleCacheInfo companyRoleCacheInfo = ROLE_MAP.get(roleID);
        if (companyRoleCacheInfo != null){//角色存在
            synchronized (companyRoleCacheInfo){
                List erList = new ArrayList();
                Set erSet = companyRoleCacheInfo.getPlatePrivilege(platename);
                // A role without this plate's set yields null, as an unknown role does, so null
                // alone does not tell the two cases apart.
                if (erSet == null){
                    return null;
                }
                for (Object obj : erSet){
                    erList.add(obj);
                }
                return erList;
            }
        }
        return null;
    }

    public static boolean containModulePrivilege(long roleID, long moduleID){
        // Unlike the other contain methods, no load is attempted here, so before the first load
        // every query answers false.
        if (ROLE_MAP.isEmpty()){
            //缓存为空时不判断
            return false;
        }
        return RoleCacheUtils.containModulePrivilege(ROLE_MAP, roleID, moduleID);
    }

    public static boolean containHomePagePrivilege(long roleID, long homePageID){
        // Loads on demand and, if the load fails, logs the error and still queries the possibly
        // empty map.
        checkCacheExits();
        return RoleCacheUtils.containHomePagePrivilege(ROLE_MAP, roleID, homePageID);
    }

    //entry是否存在
    public static boolean containEntryPrivilege(long roleID, int entryType, long entryID){
        checkCacheExits();
        return RoleCacheUtils.containEntryPrivilege(ROLE_MAP, roleID, entryType, entryID);
    }

    public static boolean containPlatePrivilege(long roleID, long privilegeID, String platename){
        checkCacheExits();
        return RoleCacheUtils.containPlatePrivilege(ROLE_MAP, roleID, privilegeID, platename);
    }

    //刷新模块权限
    public static void refreshModulePrivileges(long roleID, Set<RoleModulePrivilege> ModulePrivilegeSet){
        // Loading first means a refresh made before any read still targets a populated map; how an
        // id missing from the map is handled is left to RoleCacheUtils.
        checkCacheExits();
        RoleCacheUtils.refreshModulePrivileges(ROLE_MAP, roleID, ModulePrivilegeSet);
    }

    public static void refreshHomePagePrivileges(long roleID, Set<RoleHomePagePrivilege> homePagePrivilegeSet){
        checkCacheExits();
        RoleCacheUtils.refreshHomePagePrivileges(ROLE_MAP, roleID, homePagePrivilegeSet);
    }

    //刷新模板权限
    public static void refreshTemplatePrivileges(long roleID,Set<RoleTemplatePrivilege> templatePrivilegeSet){
        checkCacheExits();
        RoleCacheUtils.refreshTemplatePrivileges(ROLE_MAP, roleID, templatePrivilegeSet);
    }

    //刷新entry权限
    public static void refreshEntryPrivileges(long roleID,Set<RoleEntryPrivilege> entryPrivilegeSet){
        checkCacheExits();
        RoleCacheUtils.refreshEntryPrivileges(ROLE_MAP, roleID, entryPrivilegeSet);
    }

    //刷新部门or角色权限
    public static void refreshDepAndCrolePrivileges(long roleID,
                                                    Set<RoleDepAndCRolePrivilege> depAndCrolePrivilege){
        checkCacheExits();
        RoleCacheUtils.refreshDepAndCRolePrivileges(ROLE_MAP, roleID, depAndCrolePrivilege);
    }

    //刷新数据连接权限
    public static void refreshDataConnectionPrivileges(long roleID,Set<RoleDataConnectionPrivilege> dataConnectionPrivilegeSet){
        checkCacheExits();
        RoleCacheUtils.refreshDataConnectionPrivileges(ROLE_MAP, roleID, dataConnectionPrivilegeSet);
    }

    public static void refreshESPrivileges(long roleID,Set<RoleESPrivilege> ESPrivilegeSet){
        checkCacheExits();
        RoleCacheUtils.refreshESPrivileges(ROLE_MAP, roleID, ESPrivilegeSet);
    }

    public static void refreshPrivilegesWithPlateName(long roleID, Set<RelationObject> plateEntrySet, String plateCode){
        checkCacheExits();
        RoleCacheUtils.refreshPlatePrivileges(ROLE_MAP, roleID, plateEntrySet, plateCode);
    }


    /**
     * This overload takes an entry type plus the old and new entry ids instead of a full set, and
     * it is also forwarded with the shared map.
     */
    public static void refreshEntryPrivileges(long roleID, int entryType, long entryID, long newEntryID){
        checkCacheExits();
        RoleCacheUtils.refreshEntryPrivileges(ROLE_MAP, roleID, entryType, entryID, newEntryID);
    }

    private static void checkCacheExits(){
        // Used by every contain method except containModulePrivilege and by all refresh methods,
        // so those calls trigger a full load whenever the map is empty.
        if(ROLE_MAP == null || ROLE_MAP.isEmpty()){
            try {
                initCache();
            } catch (Exception e) {
                // Logged rather than thrown, so callers of the contain and refresh methods never
                // see load errors.
                FRLogger.getLogger().error(e.getMessage(),e);
            }
        }
    }
}
