/*
 * STAND-IN (stubs/): the app's decoder of its hidden strings is not part of this tree. This class
 * decodes nothing and holds none of those strings. decode(n) returns entry n of a table given as a
 * setting: the properties file named by the system property "jptv.strings" (key n, e.g. "12=/x").
 * Without the setting, or for an index the table lacks, it returns "". The stub server in
 * stubs/server writes such a table for its own endpoints on this machine.
 */
package app.session;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(int n) {
        String path = System.getProperty("jptv.strings");
        if (path == null || path.isEmpty()) {
            return "";
        }
        Properties table = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            table.load(in);
        } catch (IOException e) {
            return "";
        }
        return table.getProperty(String.valueOf(n), "");
    }
}
