/*
 * Opens a new JDBC connection on each call to an H2 database named "fs" in the current env folder,
 * and runs the classpath schema script the first time each URL is used. query maps every row
 * through a caller-given RowMapper, and insert returns the generated key. The privilege getters
 * run one SELECT on a privilege table, filtered by role kind and by a key column. RoleDAO uses
 * them with role ids and TableDataCustomRoleDAO with role names.
 */
package com.fr.fs.control.dao;

import com.fr.base.FRContext;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * JDBC over the H2 database in the env, and the privilege queries shared by the role DAOs.
 * A privilege row belongs to a role kind and a role, named by its id or, for custom roles at or
 * below -1000, by its name.
 */
public class DAOHelper {
    /**
     * These kind codes are stored in the roletype column of every privilege table; each caller
     * passes one of them.
     */
    public static final int COMPANY_ROLE = 1;
    public static final int CUSTOM_ROLE = 2;
    /**
     * Holds the URLs whose schema has already run in this JVM; a URL is added only after its whole
     * script has succeeded.
     */
    private static final Set<String> INITIALIZED = ConcurrentHashMap.newKeySet();

    public interface RowMapper<T> {
        T map(ResultSet rs) throws SQLException;
    }

    /**
     * The caller must close the returned connection. DB_CLOSE_DELAY=-1 keeps the H2 database open
     * after its last connection closes, so later connections in the same JVM see the tables
     * created here.
     */
    private static Connection getConnection() throws Exception {
        String url = "jdbc:h2:" + new File(FRContext.getCurrentEnv().getPath(), "fs").getAbsolutePath() + ";MODE=LEGACY;DB_CLOSE_DELAY=-1";
        Connection conn = DriverManager.getConnection(url, "sa", "");
        // The check and the script run under one lock, so two threads opening the same new URL run
        // the schema only once. If a statement fails, the URL stays unmarked and the next call
        // runs the script again.
        synchronized (INITIALIZED) {
            if (!INITIALIZED.contains(url)) {
                try (InputStream in = DAOHelper.class.getResourceAsStream("/schema.sql");
                     Statement st = conn.createStatement()) {
                    // With the \A delimiter, next() returns the whole script as one token.
                    String schema = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                    // Lines that start with -- are removed before the split on semicolons, and
                    // blank pieces, such as the one after the last semicolon, are skipped.
                    for (String sql : schema.replaceAll("(?m)^--.*$", "").split(";")) {
                        if (sql.trim().length() > 0) {
                            st.execute(sql);
                        }
                    }
                }
                //标记在建表之后, 其它线程不会用到还没有表的库
                INITIALIZED.add(url);
            }
        }
        return conn;
    }

    /**
     * Binds params to placeholders 1..n in array order; keys tells prepareStatement whether to
     * return generated keys.
     */
    private static PreparedStatement prepare(Connection conn, String sql, Object[] params, int keys) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql, keys);
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }

    /**
     * The result set, statement and connection are closed on return and on failure; with no
     * matching rows the list is empty, not null.
     */
    public static <T> List<T> query(String sql, RowMapper<T> mapper, Object... params) throws Exception {
        List<T> list = new ArrayList<T>();
        try (Connection conn = getConnection();
             PreparedStatement ps = prepare(conn, sql, params, Statement.NO_GENERATED_KEYS);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                list.add(mapper.map(rs));
            }
        }
        return list;
    }

    /**
     * @return the generated id of the inserted row
     */
    public static long insert(String sql, Object... params) throws Exception {
        try (Connection conn = getConnection();
             PreparedStatement ps = prepare(conn, sql, params, Statement.RETURN_GENERATED_KEYS)) {
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                // Returns the first generated key, or -1 when the driver returns none.
                return rs.next() ? rs.getLong(1) : -1;
            }
        }
    }

    //keyColumn为roleid或rolename
    private static <T> Set<T> privileges(String columns, String table, int roleType, String keyColumn, Object key,
                                         RowMapper<T> mapper) throws Exception {
        // Only key is bound as a parameter, while columns, table and keyColumn are written into
        // the SQL text. In the HashSet, rows whose entities are equal by equals and hashCode are
        // kept once.
        return new HashSet<T>(query("SELECT " + columns + " FROM " + table + " WHERE roletype = ? AND " + keyColumn + " = ?",
                mapper, roleType, key));
    }

    /**
     * Each getter names its own table and columns and passes them to its entity constructor in
     * SELECT order. Here type, entryid, view, authorized and edit fill RoleEntryPrivilege in that
     * order.
     */
    public static Set getEntryPrivileges(int roleType, String keyColumn, Object key) throws Exception {
        return privileges("type, entryid, view, authorized, edit", "fr_entry_privilege", roleType, keyColumn, key,
                rs -> new RoleEntryPrivilege(rs.getInt(1), rs.getLong(2), rs.getLong(3), rs.getLong(4), rs.getLong(5)));
    }

    public static Set getESPrivileges(int roleType, String keyColumn, Object key) throws Exception {
        return privileges("type, entryid", "fr_es_privilege", roleType, keyColumn, key,
                rs -> new RoleESPrivilege(rs.getInt(1), rs.getLong(2)));
    }

    public static Set getModulePrivileges(int roleType, String keyColumn, Object key) throws Exception {
        return privileges("moduleid", "fr_module_privilege", roleType, keyColumn, key,
                rs -> new RoleModulePrivilege(rs.getLong(1)));
    }

    public static Set getHomePagePrivileges(int roleType, String keyColumn, Object key) throws Exception {
        return privileges("homepageid, view", "fr_homepage_privilege", roleType, keyColumn, key,
                rs -> new RoleHomePagePrivilege(rs.getLong(1), rs.getLong(2)));
    }

    public static Set getDepAndCrolePrivileges(int roleType, String keyColumn, Object key) throws Exception {
        return privileges("type, deporcroleid", "fr_depandcrole_privilege", roleType, keyColumn, key,
                rs -> new RoleDepAndCRolePrivilege(rs.getInt(1), rs.getLong(2)));
    }

    public static Set getTemplatePrivileges(int roleType, String keyColumn, Object key) throws Exception {
        return privileges("path, page, write", "fr_template_privilege", roleType, keyColumn, key,
                rs -> new RoleTemplatePrivilege(rs.getString(1), rs.getLong(2), rs.getLong(3)));
    }

    public static Set getDataConnectionPrivileges(int roleType, String keyColumn, Object key) throws Exception {
        return privileges("name", "fr_dataconnection_privilege", roleType, keyColumn, key,
                rs -> new RoleDataConnectionPrivilege(rs.getString(1)));
    }

    /**
     * @return plate name to the role's privilege ids there, as text
     */
    static Map<String, Set<String>> getPlatePrivileges(int roleType, long roleID) throws Exception {
        // Groups rows by plate name, so rows ('bi', 7) and ('bi', 9) give {"bi": {"7", "9"}}. A
        // role with no rows gets an empty map. Unlike the getters above, the key column here is
        // always roleid.
        Map<String, Set<String>> plates = new HashMap<String, Set<String>>();
        for (String[] row : query("SELECT platename, privilegeid FROM fr_plate_privilege WHERE roletype = ? AND roleid = ?",
                rs -> new String[]{rs.getString(1), String.valueOf(rs.getLong(2))}, roleType, roleID)) {
            plates.computeIfAbsent(row[0], k -> new HashSet<String>()).add(row[1]);
        }
        return plates;
    }
}
