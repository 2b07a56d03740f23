/*
 * Drives the platform's HTTP commands against a server started before each test on a free port
 * over a seeded database, and stopped after it. get sends one GET with an optional cookie, keeps
 * the most telling Set-Cookie in setCookie and returns the status code and body as one string.
 * login runs the sso command and turns its cookie into a Cookie header value, and roleAuth calls
 * auth_getjroleauth and parses the JSON answer. The tests cover single sign-on, company-role
 * privileges cut to the caller, entry users merged over roles, post filtering, and refusals.
 */
package com.fr.fs.web.service;

import com.fr.fs.Start;
import com.fr.fs.TestEnv;
import com.fr.fs.control.dao.DAOHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The four actions over HTTP from the start's server.
 */
public class ActionsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Start start;
    private int port;
    private String setCookie;

    @Before
    public void setUp() throws Exception {
        // alice holds company role 1 and custom role 5, bob holds only custom role 5, and carol
        // holds no role. Rows with roletype 1 point at company roles 1 and 2, and the roletype 2
        // row points at custom role 5.
        new TestEnv(tmp.getRoot(),
                "INSERT INTO fr_user (id, username, password, realname) VALUES (0, 'admin', 'adm', 'Admin'), (1, 'alice', 'pw', 'Alice'), (2, 'bob', 'pw', 'Bob'), (3, 'carol', 'pw', 'Carol')",
                "INSERT INTO fr_post (id, postname) VALUES (1, 'Manager'), (2, 'Clerk'), (3, 'Accountant')",
                "INSERT INTO fr_company_role (id, departmentid, postid, description) VALUES (1, 10, 1, ''), (2, 10, 2, '')",
                "INSERT INTO fr_custom_role (id, rolename) VALUES (5, 'viewers')",
                "INSERT INTO fr_user_company_role (userid, roleid) VALUES (1, 1)",
                "INSERT INTO fr_user_custom_role (userid, roleid) VALUES (1, 5), (2, 5)",
                "INSERT INTO fr_module_privilege (roletype, roleid, moduleid) VALUES (1, 1, 18), (1, 1, 3), (1, 2, 18), (1, 2, 5)",
                "INSERT INTO fr_entry_privilege (roletype, roleid, type, entryid, view, authorized, edit) VALUES "
                        + "(1, 1, 3, 105, 1, 1, 0), (1, 2, 3, 105, 1, 0, 0), (1, 2, 3, 300, 1, 0, 0), (2, 5, 3, 105, 2, 2, 2)");
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        start = new Start(tmp.getRoot().getPath(), port);
    }

    @After
    public void tearDown() throws Exception {
        start.stop();
    }

    private String get(String query, String cookie) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/?" + query).openConnection();
        if (cookie != null) {
            conn.setRequestProperty("Cookie", cookie);
        }
        List<String> cookies = conn.getHeaderFields().get("Set-Cookie");
        // setCookie is reset on each call, so it reflects only this response.
        setCookie = null;
        for (String c : cookies == null ? new ArrayList<String>() : cookies) {
            // Keeps the first cookie unless a later one carries Max-Age. With a session cookie
            // followed by a Max-Age cookie, the Max-Age one wins, so a persistent cookie beats a
            // session one.
            setCookie = setCookie == null || c.contains("Max-Age=") ? c : setCookie;
        }
        // HttpURLConnection throws on getInputStream for codes of 400 and above, so those bodies
        // come from the error stream.
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        // The \A delimiter reads the whole body as one token; an empty body makes next() throw
        // NoSuchElementException.
        return conn.getResponseCode() + " " + new Scanner(in, "UTF-8").useDelimiter("\\A").next().trim();
    }

    private String login(String user, String password) throws Exception {
        assertTrue(get("cmd=sso&fr_username=" + user + "&fr_password=" + password + "&fr_remember=false&callback=cb", null)
                .startsWith("200 cb({"));
        // Only the name=value part before the first semicolon is sent back as the Cookie header.
        return setCookie.split(";")[0];
    }

    private JSONObject roleAuth(String query, String cookie) throws Exception {
        String answer = get("cmd=auth_getjroleauth&" + query, cookie);
        assertTrue(answer, answer.startsWith("200 "));
        // substring(4) strips the "200 " status prefix.
        return new JSONObject(answer.substring(4));
    }

    @Test
    public void singleSignOnAnswersJsonpAndRemembersTheLogin() throws Exception {
        String answer = get("cmd=sso&fr_username=alice&fr_password=pw&fr_remember=false&callback=cb", null);
        // Strips the leading "200 cb(" and the trailing ")" of the JSONP wrapper to get the JSON
        // inside.
        JSONObject jo = new JSONObject(answer.substring("200 cb(".length(), answer.length() - 1));
        assertEquals("success", jo.getString("status"));
        assertTrue("remembered although fr_remember is false", setCookie.contains("Max-Age="));
        assertTrue(setCookie.startsWith("JSESSIONID=" + jo.getString("url")));
        // The cookie's name=value alone must be enough to authorize a later command.
        assertTrue(get("cmd=auth_getfilterposts", setCookie.split(";")[0]).startsWith("200 ["));

        assertEquals("200 cb({\"status\":\"fail\"})", get("cmd=sso&fr_username=alice&fr_password=bad&callback=cb", null));
        // The callback is expected to lose its parentheses and semicolon, so cb();alert comes back
        // as cbalert.
        assertTrue(get("cmd=sso&fr_username=alice&fr_password=pw&callback=cb();alert", null).startsWith("200 cbalert({"));
    }

    @Test
    public void companyRolePrivilegesAreCutToTheCurrentUsers() throws Exception {
        // Company role 2 holds entries 105 and 300 and modules 18 and 5. alice's own roles hold
        // entry 105 and modules 18 and 3, so only entry 105 and module 18 are expected.
        JSONObject jo = roleAuth("id=2", login("alice", "pw"));
        JSONArray reports = new JSONArray(jo.getString("reports"));
        assertEquals(1, reports.length());
        assertEquals(105, reports.getJSONObject(0).getLong("id"));
        assertEquals("[{\"moduleid\":18}]", new JSONArray(jo.getString("modules")).toString());

        // admin is expected to get both of role 2's entries, 105 and 300.
        JSONObject all = roleAuth("id=2", login("admin", "adm"));
        assertEquals("the super manager sees all", 2, new JSONArray(all.getString("reports")).length());
    }

    @Test
    public void companyRoleByDepartmentAndPostIsFoundOrCreated() throws Exception {
        String cookie = login("alice", "pw");
        // Department 10 with post 1 matches company role 1, which holds entry 105.
        assertEquals(105, new JSONArray(roleAuth("departmentId=10&postId=1", cookie).getString("reports")).getJSONObject(0).getLong("id"));

        // An unknown department and post pair gives no reports but is stored as a new company
        // role. Asking again reuses it, and giving only a department stores post 0, so two new
        // rows are expected, not three.
        assertEquals("[]", roleAuth("departmentId=20&postId=4", cookie).getString("reports"));
        roleAuth("departmentId=20&postId=4", cookie);
        roleAuth("departmentId=10", cookie);
        assertEquals("[20/4, 10/0]", DAOHelper.query("SELECT departmentid, postid FROM fr_company_role WHERE id > 2 ORDER BY id",
                rs -> rs.getLong(1) + "/" + rs.getLong(2)).toString());
    }

    @Test
    public void entryUsersAreMergedOverRoles() throws Exception {
        String cookie = login("alice", "pw");
        // entryId 3105 lines up with the seeded rows' type 3 followed by entryid 105.
        JSONArray users = new JSONArray(get("cmd=auth_getEntryUsers&entryId=3105", cookie).substring(4));
        assertEquals(2, users.length());
        JSONObject alice = users.getJSONObject(0);
        assertEquals("alice", alice.getString("username"));
        assertEquals(1, alice.getLong("view"));
        assertEquals("kept from the company role", 1, alice.getLong("design"));
        // bob holds only custom role 5, whose row has 2 in view, authorized and edit. Yet only
        // view is expected to be set, and as 1.
        JSONObject bob = users.getJSONObject(1);
        assertEquals("2 means view only", 1, bob.getLong("view"));
        assertEquals(0, bob.getLong("design"));
        assertEquals(0, bob.getLong("edit"));

        // An empty entryId gives an empty array rather than an error.
        assertEquals("200 []", get("cmd=auth_getEntryUsers&entryId=", cookie));
    }

    @Test
    public void postsAreFilteredAndMarked() throws Exception {
        // With keyword a, Clerk is left out and Accountant and Manager stay. Only Manager is
        // marked, since company role 1 pairs department 10 with post 1.
        assertEquals("200 [{\"postname\":\"Accountant\",\"id\":3},{\"postname\":\"Manager\",\"id\":1,\"inDepart\":true}]",
                get("cmd=auth_getfilterposts&keyword=a&departid=10", login("alice", "pw")));
    }

    @Test
    public void usersWithoutTheModuleGetNoData() throws Exception {
        // carol holds no role, so the call fails with 500 and no privilege data.
        String answer = get("cmd=auth_getjroleauth&id=1", login("carol", "pw"));
        assertTrue(answer.startsWith("500 "));
        assertFalse(answer.contains("reports"));
        // Without a session cookie, the command is refused with 500.
        assertTrue(get("cmd=auth_getEntryUsers&entryId=3105", null).startsWith("500 "));
        assertTrue(get("cmd=unknown", null).startsWith("404 "));
    }
}
