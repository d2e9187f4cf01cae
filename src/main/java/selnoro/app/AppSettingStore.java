/*
 * Converts AppSetting to and from SimpleSetting key/value data and leaves the actual reading and
 * writing to SimpleSettingStore. It works either on a path through SecurityFiles or on a Reader or
 * Writer the caller supplies. Loading starts from the AppSetting defaults and overwrites only the
 * keys that are present. Storing always writes all three keys.
 */
package selnoro.app;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Path;
import java.util.Objects;

import selnoro.common.SecurityFiles;
import selnoro.common.SimpleSetting;
import selnoro.common.SimpleSettingStore;

public class AppSettingStore {

    /**
     * These key strings are the persisted format; renaming one makes values saved earlier
     * unreadable as that setting.
     */
    private static final String IS_DEFAULT_FONT_USED_KEY = "isDefaultFontUsed";

    private static final String FONT_FAMILY_KEY = "fontFamily";

    private static final String FONT_SIZE_KEY = "fontSize";

    public static AppSetting load(Path path, SecurityFiles securityFiles) throws IOException {
        var simpleSetting = SimpleSettingStore.load(path, securityFiles);
        return load(simpleSetting);
    }

    public static AppSetting load(Reader reader) throws IOException {
        Objects.requireNonNull(reader);

        var simpleSetting = SimpleSettingStore.load(reader);
        return load(simpleSetting);
    }

    private static AppSetting load(SimpleSetting simpleSetting) {
        AppSetting setting = AppSetting.create();

        // Boolean.parseBoolean returns true only for "true", ignoring case, so any other stored
        // text, for example "yes", turns the default font off.
        simpleSetting.getString(IS_DEFAULT_FONT_USED_KEY)
                .ifPresent(v -> setting.setDefaultFontUsed(Boolean.parseBoolean(v)));

        simpleSetting.getString(FONT_FAMILY_KEY)
                .ifPresent(v -> setting.setFontFamily(v));

        simpleSetting.getString(FONT_SIZE_KEY)
                .ifPresent(v -> setting.setFontSize(v));

        return setting;
    }

    public static void store(Path path, AppSetting setting, SecurityFiles securityFiles) throws IOException {
        SimpleSettingStore.store(path, toSimpleSetting(setting), securityFiles);
    }

    public static void store(Writer writer, AppSetting setting) throws IOException {
        Objects.requireNonNull(writer);

        SimpleSettingStore.store(writer, toSimpleSetting(setting));
    }

    private static SimpleSetting toSimpleSetting(AppSetting setting) {
        SimpleSetting simpleSetting = SimpleSetting.create();
        // Stores the boolean as the text "true" or "false", which load reads back with
        // Boolean.parseBoolean.
        simpleSetting.putString(IS_DEFAULT_FONT_USED_KEY, String.valueOf(setting.isDefaultFontUsed()));
        simpleSetting.putString(FONT_FAMILY_KEY, setting.getFontFamily());
        simpleSetting.putString(FONT_SIZE_KEY, setting.getFontSize());

        return simpleSetting;
    }

}
