package com.fr.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the report engine's configuration: read from config.properties in the env, with
 * serverCharset (UTF-8 when unset) and one mail.&lt;user name&gt;=&lt;address&gt; line a user.
 */
public class ConfigManager {
    private static final String MAIL_PREFIX = "mail.";
    private final Properties properties = new Properties();

    private ConfigManager() {
        Env env = FRContext.getCurrentEnv();
        File file = env == null ? null : new File(env.getPath(), "config.properties");
        if (file != null && file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static ConfigManager getProviderInstance() {
        return new ConfigManager();
    }

    public String getServerCharset() {
        return properties.getProperty("serverCharset", "UTF-8");
    }

    public EmailManager getEmailManager() {
        return new EmailManager();
    }

    public class EmailManager {
        /**
         * @return user name to mail address
         */
        public Map getAllUsersMap() {
            Map users = new HashMap();
            for (String key : properties.stringPropertyNames()) {
                if (key.startsWith(MAIL_PREFIX)) {
                    users.put(key.substring(MAIL_PREFIX.length()), properties.getProperty(key));
                }
            }
            return users;
        }

        public String getAddress(String userName) {
            return properties.getProperty(MAIL_PREFIX + userName);
        }
    }
}
