/*
 * Holds version numbers for the log item file format and the index database, plus debug switches,
 * as constants in a class that cannot be instantiated.
 */
package selnoro;

import java.nio.file.Path;

public class Config {

    public static final int LOG_ITEM_FILE_FORMAT_VERSION = 1;

    public static final int INDEX_DB_VERSION = 1;

    private Config() {
        super();
    }

    public static class Debug {

        // ログユーザーフォルダ

        public static final Path DEBUG_USER_LOG_DIR = null;

        public static final boolean FOR_MONKEY_TEST = false;

    }

}
