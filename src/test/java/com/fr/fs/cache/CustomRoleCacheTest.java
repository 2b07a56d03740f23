/*
 * Tests the static CustomRoleCache against a database that TestEnv seeds before each test with two
 * custom roles and privilege rows in five tables. Each test reaches the cache only through its
 * static methods, so what a call returns depends on the seeded rows and on earlier calls in the
 * same test. The tests cover reading roles and privileges, caching and renaming roles, reloading
 * from the database, and replacing privilege sets by role id or by role name.
 */
package com.fr.fs.cache;

import com.fr.fs.TestEnv;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CustomRoleCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Role 5 is unsynced and role -1000 is synced. One entry row and the module row name the
        // synced role by rolename instead of by roleid, while another entry row uses its id. This
        // lets the first test tell lookups by name from lookups by id.
        new TestEnv(tmp.getRoot(),
                "INSERT INTO fr_custom_role (id, rolename, sortindex, sync) VALUES (5, 'auditors', 2, FALSE), (-1000, 'synced', 1, TRUE)",
                "INSERT INTO fr_entry_privilege (roletype, roleid, type, entryid, view) VALUES (2, 5, 3, 105, 2)",
                "INSERT INTO fr_entry_privilege (roletype, rolename, type, entryid, view) VALUES (2, 'synced', 3, 106, 1)",
                "INSERT INTO fr_entry_privilege (roletype, roleid, type, entryid, view) VALUES (2, -1000, 3, 107, 1)",
                "INSERT INTO fr_es_privilege (roletype, roleid, type, entryid) VALUES (2, -1000, 4, 7)",
                "INSERT INTO fr_module_privilege (roletype, rolename, moduleid) VALUES (2, 'synced', 18)",
                "INSERT INTO fr_depandcrole_privilege (roletype, roleid, type, deporcroleid) VALUES (2, 5, 2, 5)",
                "INSERT INTO fr_plate_privilege (roletype, roleid, platename, privilegeid) VALUES (2, 5, 'bi', 3)");
    }

    @Test
    public void loadsRolesWithTheirPrivileges() throws Exception {
        assertEquals(2, CustomRoleCache.getAllCustomRole().size());
        // Each role's expected values are picked by its id, so the loop does not depend on the
        // order getAllCustomRole returns.
        for (CustomRole role : CustomRoleCache.getAllCustomRole()) {
            assertEquals(role.getId() == 5 ? "auditors" : "synced", role.getRolename());
            assertEquals(role.getId() == 5 ? 2 : 1, role.getSortindex());
            assertEquals(role.getId() != 5, role.isSync());
        }
        assertEquals(2, CustomRoleCache.getAllEntryPrivileges(5).get(0).getView());
        // Role -1000 has two entry rows: 106 by rolename and 107 by roleid. Only 106 is expected
        // first, so for a synced role the row found by name comes back.
        assertEquals("synced roles read by name", 106, CustomRoleCache.getAllEntryPrivileges(-1000).get(0).getId());
        // The expected "47" lines up with the seeded fr_es_privilege row's type 4 followed by its
        // entryid 7.
        assertEquals("ES privileges always by id", Collections.singletonList("47"), CustomRoleCache.getAllESPrivilegeDescriptions(-1000));
        assertEquals(18, CustomRoleCache.getAllModulePrivileges(-1000).get(0).getModuleid());
        // "25" lines up in the same way with the row's type 2 and deporcroleid 5. The call with
        // false on the next line is expected to give the same list.
        assertEquals(Collections.singletonList("25"), CustomRoleCache.getAllDepAndCRolePrivilegeDescriptions(5));
        assertEquals(Collections.singletonList("25"), CustomRoleCache.getAllDepAndCRolePrivileges(5, false));
        assertEquals(Collections.singletonList("3"), CustomRoleCache.getAllPrivilegesWithPlateName(5, "bi"));
        // The two misses differ: role -1000 has no plate row and gives null, while unknown role 99
        // gives an empty list, so callers must handle both.
        assertNull(CustomRoleCache.getAllPrivilegesWithPlateName(-1000, "bi"));
        assertTrue(CustomRoleCache.getAllPrivilegesWithPlateName(99, "bi").isEmpty());
        assertEquals("synced", CustomRoleCache.getSRoleName(-1000));
    }

    @Test
    public void cachesUpdatesRenamesAndRemovesRoles() throws Exception {
        assertTrue(CustomRoleCache.containCache(5));
        CustomRole role = new CustomRole(6);
        role.setRolename("new");
        role.setSync(true);
        CustomRoleCache.cacheNew(role);
        assertEquals("new", CustomRoleCache.getSRoleName(6));

        role.setRolename("renamed");
        role.setSortindex(9);
        CustomRoleCache.cacheUpdate(role);
        CustomRoleCache.refreshCustomRoleName(5, "checkers");
        assertEquals("renamed", CustomRoleCache.getSRoleName(6));
        assertEquals("checkers", CustomRoleCache.getSRoleName(5));

        // This also covers role 6, which was given sortindex 9 just above; every cached role is
        // expected back at 0.
        CustomRoleCache.resetSortIndex();
        for (CustomRole r : CustomRoleCache.getAllCustomRole()) {
            assertEquals(0, r.getSortindex());
        }

        CustomRoleCache.removeCache(5);
        assertFalse(CustomRoleCache.containCache(5));
        // After the reload, role 5 has its stored name again instead of the renamed one, and role
        // 6, which was only cached, is gone.
        CustomRoleCache.reInitCache();
        assertEquals("auditors", CustomRoleCache.getSRoleName(5));
        assertFalse(CustomRoleCache.containCache(6));
    }

    @Test
    public void roleUpdatedOrAddedBeforeTheFirstLoadKeepsTheStoredRoles() throws Exception {
        CustomRole role = new CustomRole(6);
        role.setRolename("new");
        // Updating and adding role 6 before any read must not leave the cache holding this one
        // role: the size check expects the two seeded roles plus role 6.
        CustomRoleCache.cacheUpdate(role);
        CustomRoleCache.cacheNew(role);
        assertEquals("new", CustomRoleCache.getSRoleName(6));
        assertEquals(3, CustomRoleCache.getAllCustomRole().size());
    }

    @Test
    public void refreshesByIdAndByNameThenContains() {
        assertTrue(CustomRoleCache.containModulePrivilege(-1000, 18));
        // Refreshing by name replaces the module set of the role called synced, which is role
        // -1000, so 18 is dropped and 3 takes its place.
        CustomRoleCache.refreshModulePrivileges("synced", new HashSet<RoleModulePrivilege>(Arrays.asList(new RoleModulePrivilege(3))));
        assertFalse(CustomRoleCache.containModulePrivilege(-1000, 18));
        assertTrue(CustomRoleCache.containModulePrivilege(-1000, 3));
        // A name with no role and a null set are only expected not to throw.
        CustomRoleCache.refreshModulePrivileges("nobody", null);

        CustomRoleCache.refreshHomePagePrivileges(5, new HashSet<RoleHomePagePrivilege>(Arrays.asList(new RoleHomePagePrivilege(8, 1))));
        assertTrue(CustomRoleCache.containHomePagePrivilege(5, 8));

        // Moves role 5's type 3 entry from id 105 to 205, so afterwards only 205 is found.
        CustomRoleCache.refreshEntryPrivileges(5, 3, 105, 205);
        assertTrue(CustomRoleCache.containEntryPrivilege(5, 3, 205));
        assertFalse(CustomRoleCache.containEntryPrivilege(5, 3, 105));
        assertTrue(CustomRoleCache.containPlatePrivilege(5, 3, "bi"));
    }
}
