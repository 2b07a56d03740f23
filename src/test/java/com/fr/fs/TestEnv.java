package com.fr.fs;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.control.dao.DAOHelper;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * A new env folder for a test: the current env, its database with the given SQL, empty caches.
 */
public class TestEnv {
    //held, so that the handlers stay on the logger the platform logs to
    private static final Logger LOGGER = Logger.getLogger("com.fr");
    /**
     * Each test gets its own folder and so its own H2 database URL.
     */
    public final File dir;

    public TestEnv(File dir, String... sql) throws Exception {
        this.dir = dir;
        // The env must be set first, because getConnection builds its URL from the current env
        // path.
        FRContext.setCurrentEnv(new Env(dir.getAbsolutePath()));
        // The caches are emptied so that roles loaded from an earlier test's database are not
        // served.
        CompanyRoleCache.clearCache();
        CustomRoleCache.clearCache();
        // This query opens the first connection, which runs schema.sql, so the inserts below find
        // their tables.
        DAOHelper.query("SELECT 1", rs -> 1);
        execute(sql);
    }

    public void execute(String... sql) throws Exception {
        // The URL must stay the same as DAOHelper's to reach the same database. DB_CLOSE_DELAY=-1
        // keeps the rows after this connection closes.
        try (Connection conn = DriverManager.getConnection("jdbc:h2:" + new File(dir, "fs").getAbsolutePath()
                + ";MODE=LEGACY;DB_CLOSE_DELAY=-1", "sa", "");
             Statement st = conn.createStatement()) {
            for (String s : sql) {
                // The statements run in the given order, each committed on its own.
                st.execute(s);
            }
        }
    }

    public File write(String path, String text) throws Exception {
        File file = new File(dir, path);
        // path is relative to dir, and any missing parent folders are created.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    /**
     * @return the messages the platform logs from now on
     */
    public static List<String> captureLog() {
        // Logging threads may add messages while the test reads them, so a copy-on-write list is
        // used.
        final List<String> messages = new CopyOnWriteArrayList<String>();
        LOGGER.addHandler(new Handler() {
            public void publish(LogRecord record) {
                messages.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        return messages;
    }
}
