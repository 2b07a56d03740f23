/*
 * Tests CompanyRoleCache against a fresh H2 env for each test. It covers loading roles and each
 * privilege kind from the tables, adding, removing and reloading roles, many threads adding roles
 * at once, replacing privileges in the cache, and recovery after a failed load.
 */
package com.fr.fs.cache;

import com.fr.data.dao.RelationObject;
import com.fr.fs.TestEnv;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.json.JSONObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CompanyRoleCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private TestEnv env;

    @Before
    public void setUp() throws Exception {
        // Stores roles 1, 2 and -5, all in department 10. Role 1 gets rows in every privilege
        // table, role 2 gets none, and role -5 gets only a module row.
        env = new TestEnv(tmp.getRoot(),
                "INSERT INTO fr_company_role (id, departmentid, postid, description) VALUES (1, 10, 1, ''), (2, 10, 2, ''), (-5, 10, 3, '')",
                "INSERT INTO fr_entry_privilege (roletype, roleid, type, entryid, view, authorized, edit) VALUES (1, 1, 3, 105, 1, 1, 0), (2, 1, 3, 999, 1, 1, 1)",
                "INSERT INTO fr_es_privilege (roletype, roleid, type, entryid) VALUES (1, 1, 4, 7)",
                "INSERT INTO fr_module_privilege (roletype, roleid, moduleid) VALUES (1, 1, 18), (1, -5, 18)",
                "INSERT INTO fr_homepage_privilege (roletype, roleid, homepageid, view) VALUES (1, 1, 8, 1), (1, 1, 9, 0)",
                "INSERT INTO fr_depandcrole_privilege (roletype, roleid, type, deporcroleid) VALUES (1, 1, 1, 12)",
                "INSERT INTO fr_template_privilege (roletype, roleid, path, page, write) VALUES (1, 1, 'a.cpt', 1, 0)",
                "INSERT INTO fr_dataconnection_privilege (roletype, roleid, name) VALUES (1, 1, 'FRDemo')",
                "INSERT INTO fr_plate_privilege (roletype, roleid, platename, privilegeid) VALUES (1, 1, 'bi', 7)");
    }

    @Test
    public void loadsRolesWithTheirPrivileges() {
        assertEquals(3, CompanyRoleCache.getAllCompanyRole().size());
        assertTrue(CompanyRoleCache.containCache(1));
        assertFalse("negative ids are not cached", CompanyRoleCache.containCache(-5));

        // One entry is expected: of the two rows for role id 1, the one with roletype 2 belongs to
        // the custom role kind.
        List<EntryTypeAndID> entries = CompanyRoleCache.getAllEntryPrivileges(1);
        assertEquals(1, entries.size());
        assertTrue(entries.get(0).toJSONObject().similar(new JSONObject().put("type", 3).put("id", 105)
                .put("view", 1).put("authorized", 1).put("edit", 0)));
        // The expected description joins the row's type 4 and entry id 7 into "47"; in the same
        // way, type 1 and id 12 give "112" below.
        assertEquals(Collections.singletonList("47"), CompanyRoleCache.getAllESPrivilegeDescriptions(1));
        assertEquals(18, CompanyRoleCache.getAllModulePrivileges(1).get(0).getModuleid());
        // Of home pages 8 (view 1) and 9 (view 0), only 8 is expected.
        assertEquals("only viewable home pages", 1, CompanyRoleCache.getAllHomePagePrivileges(1).size());
        assertEquals(Collections.singletonList("112"), CompanyRoleCache.getAllDepAndCRolePrivilegeDescriptions(1));
        assertEquals("a.cpt", CompanyRoleCache.getAllTemplatePrivileges(1).get(0).getPath());
        assertTrue(CompanyRoleCache.getAllDataConnectionPrivileges(1).contains(new RoleDataConnectionPrivilege("FRDemo")));
        assertEquals(Collections.singletonList("7"), CompanyRoleCache.getAllPrivilegesWithPlateName(1, "bi"));

        // Role 2 is known but has no rows, so its plate lookup is expected to be null and its ES
        // list empty. For unknown role 99, the ES lookup is null while the entry lookup is an
        // empty list.
        assertNull("no plate privileges loaded", CompanyRoleCache.getAllPrivilegesWithPlateName(2, "bi"));
        assertEquals(Collections.emptyList(), CompanyRoleCache.getAllESPrivilegeDescriptions(2));
        assertNull("unknown role", CompanyRoleCache.getAllESPrivilegeDescriptions(99));
        assertTrue(CompanyRoleCache.getAllEntryPrivileges(99).isEmpty());
    }

    @Test
    public void cachesNewRemovesAndReloadsRoles() throws Exception {
        CompanyRole role = new CompanyRole(5, 20, "");
        role.setId(3);
        CompanyRoleCache.cacheNew(role);
        assertTrue(CompanyRoleCache.containCache(3));
        assertTrue(CompanyRoleCache.getAllCompanyRole().contains(role));
        assertTrue(CompanyRoleCache.getAllEntryPrivileges(3).isEmpty());

        // Three stored roles plus role 3 make four; removing role 1 leaves three.
        CompanyRoleCache.removeCache(1);
        assertFalse(CompanyRoleCache.containCache(1));
        assertEquals(3, CompanyRoleCache.getAllCompanyRole().size());

        // Reloading reads the table again, so the removed stored role 1 comes back and role 3,
        // which was only cached, is gone.
        CompanyRoleCache.reInitCache();
        assertTrue(CompanyRoleCache.containCache(1));
        assertFalse("only stored roles are loaded", CompanyRoleCache.containCache(3));

        // After the row is deleted, clearing the cache makes the next lookup read the table again,
        // where role 2 no longer exists.
        env.execute("DELETE FROM fr_company_role WHERE id = 2");
        CompanyRoleCache.clearCache();
        assertFalse(CompanyRoleCache.containCache(2));
    }

    @Test
    public void rolesCachedTogetherAllReachTheList() throws Exception {
        // Loads the cache before the threads start, so the threads only add roles.
        CompanyRoleCache.containCache(1);
        Thread[] threads = new Thread[8];
        for (int t = 0; t < threads.length; t++) {
            // Thread t adds ids 100 + 500t through 599 + 500t. The eight ranges do not overlap and
            // none matches a stored id, so all 4000 must be kept beside the 3 stored roles.
            final long first = 100 + t * 500;
            threads[t] = new Thread(() -> {
                for (long id = first; id < first + 500; id++) {
                    CompanyRole role = new CompanyRole(1, 10, "");
                    role.setId(id);
                    try {
                        CompanyRoleCache.cacheNew(role);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        assertEquals(3 + 8 * 500, CompanyRoleCache.getAllCompanyRole().size());
    }

    @Test
    public void refreshesPrivilegesThenContains() {
        // The module check on its own is expected to find nothing. The entry check that follows is
        // expected to load role 1, and after that module 18 is found.
        assertFalse("no load before the first one", CompanyRoleCache.containModulePrivilege(1, 18));
        assertTrue(CompanyRoleCache.containEntryPrivilege(1, 3, 105));
        assertTrue(CompanyRoleCache.containModulePrivilege(1, 18));

        // Refreshing replaces the role's module set, so 18 is gone and 3 is present.
        CompanyRoleCache.refreshModulePrivileges(1, new HashSet<RoleModulePrivilege>(Arrays.asList(new RoleModulePrivilege(3))));
        assertFalse(CompanyRoleCache.containModulePrivilege(1, 18));
        assertTrue(CompanyRoleCache.containModulePrivilege(1, 3));

        CompanyRoleCache.refreshEntryPrivileges(1, new HashSet<RoleEntryPrivilege>(Arrays.asList(new RoleEntryPrivilege(3, 200, 2, 0, 0))));
        assertFalse(CompanyRoleCache.containEntryPrivilege(1, 3, 105));
        // Changes entry id 200 of type 3 to 201, keeping view 2 from the refreshed privilege.
        CompanyRoleCache.refreshEntryPrivileges(1, 3, 200, 201);
        assertFalse(CompanyRoleCache.containEntryPrivilege(1, 3, 200));
        assertEquals(2, CompanyRoleCache.getAllEntryPrivileges(1).get(0).getView());
        assertEquals(201, CompanyRoleCache.getAllEntryPrivileges(1).get(0).getId());

        assertFalse(CompanyRoleCache.containPlatePrivilege(1, 8, "bi"));
        // The plate set for "bi" is replaced by {8}, which drops the loaded 7.
        CompanyRoleCache.refreshPrivilegesWithPlateName(1, new HashSet<RelationObject>(Arrays.asList(new RelationObject(8))), "bi");
        assertTrue(CompanyRoleCache.containPlatePrivilege(1, 8, "bi"));
        assertFalse(CompanyRoleCache.containPlatePrivilege(1, 7, "bi"));

        // A null home page set is expected to leave the role with no home page privileges.
        CompanyRoleCache.refreshHomePagePrivileges(1, null);
        assertFalse(CompanyRoleCache.containHomePagePrivilege(1, 8));
    }

    @Test
    public void failedLoadLeavesTheCacheEmptyAndIsRetried() throws Exception {
        // Renaming the module table makes loading fail. The role is then expected to be absent and
        // its module list empty, with no exception thrown.
        env.execute("ALTER TABLE fr_module_privilege RENAME TO fr_module_privilege_off");
        assertFalse(CompanyRoleCache.containCache(1));
        assertTrue(CompanyRoleCache.getAllModulePrivileges(1).isEmpty());

        // With the table restored, the next lookup is expected to load again and find role 1 with
        // its one module row.
        env.execute("ALTER TABLE fr_module_privilege_off RENAME TO fr_module_privilege");
        assertTrue(CompanyRoleCache.containCache(1));
        assertEquals(1, CompanyRoleCache.getAllModulePrivileges(1).size());
    }
}
