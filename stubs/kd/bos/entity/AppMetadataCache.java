/*
 * Stand-in for the host platform's app metadata: an app's info by its number, with the ids
 * declared in the stand-in's "metadata/apps.properties" (number = id); an undeclared app's id is
 * its number.
 */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class AppMetadataCache {

    private static final Properties APPS = new Properties();

    static {
        try (InputStream in = AppMetadataCache.class.getClassLoader().getResourceAsStream("metadata/apps.properties")) {
            if (in != null) {
                APPS.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private AppMetadataCache() {
    }

    public static AppInfo getAppInfo(String number) {
        return new AppInfo(APPS.getProperty(number, number), number);
    }

    /** An app: its id and number. */
    public static class AppInfo {
        private final String id;
        private final String number;

        AppInfo(String id, String number) {
            this.id = id;
            this.number = number;
        }

        public String getId() {
            return id;
        }

        public String getNumber() {
            return number;
        }
    }
}
