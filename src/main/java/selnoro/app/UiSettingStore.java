/*
 * Saves UiSetting to a file and reads it back by flattening it into SimpleSetting string and
 * string-list entries, with SimpleSettingStore doing the file I/O through SecurityFiles. Store
 * writes a key only when its value exists: sizes and the edit divider when set, tree flags only
 * when true, and the past-year list only when non-empty. The main divider list is written in every
 * case. Load mirrors this: absent keys leave the UiSetting defaults, and unparsable numbers are
 * logged and treated as absent.
 */
package selnoro.app;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import selnoro.app.UiSetting.MainSceneTreeViewSetting;
import selnoro.app.UiSetting.SceneSize;
import selnoro.common.Logger;
import selnoro.common.SecurityFiles;
import selnoro.common.SimpleSetting;
import selnoro.common.SimpleSettingStore;

public class UiSettingStore {

    /* メイン画面に関する定数開始 */
    private static final String MAIN_SCENE_WIDTH = "mainSceneWidth";

    private static final String MAIN_SCENE_HEIGHT = "mainSceneHeight";

    private static final String MAIN_SCENE_DIVIDER_POSITIONS = "mainSceneDividerPositions";

    private static final String MAIN_SCENE_TREE_VIEW_PAST_ROOT_EXPANDED = "mainSceneTreeViewPastRootExpanded";

    private static final String MAIN_SCENE_TREE_VIEW_PAST_YEAR_EXPANDED_ITEMS = "mainSceneTreeViewPastYearExpandedItems";

    private static final String MAIN_SCENE_TREE_VIEW_CATEGORY_EXPANDED = "mainSceneTreeViewCategoryExpanded";

    private static final String MAIN_SCENE_TREE_VIEW_TAG_EXPANDED = "mainSceneTreeViewTagExpanded";
    /* メイン画面に関する定数終了 */

    /* 編集画面に関する定数開始 */
    private static final String EDIT_SCENE_WIDTH = "editSceneWidth";

    private static final String EDIT_SCENE_HEIGHT = "editSceneHeight";

    private static final String EDIT_SCENE_DIVIDER_POSITION = "editSceneDividerPosition";
    /* 編集画面に関する定数終了 */

    private UiSettingStore() {
    }

    /**
     * All entries are collected first and written in one SimpleSettingStore.store call at the end.
     */
    public static void store(UiSetting setting, Path path, SecurityFiles securityFiles)
            throws IOException {
        var simpleSetting = SimpleSetting.create();

        /* メイン画面関連の設定 開始 */
        setting.getMainSceneSize()
                .ifPresent(s -> putSceneSize(simpleSetting, MAIN_SCENE_WIDTH, MAIN_SCENE_HEIGHT, s));

        // Unlike the other entries, this is written even when the list is empty.
        putDoubleList(simpleSetting, MAIN_SCENE_DIVIDER_POSITIONS, setting.getMainSceneDividerPositions());

        putMainTreeView(simpleSetting, setting.getMainSceneTreeViewSetting());
        /* メイン画面関連の設定 終了 */

        /* 編集画面関連の設定 開始 */
        setting.getEditSceneSize()
                .ifPresent(s -> putSceneSize(simpleSetting, EDIT_SCENE_WIDTH, EDIT_SCENE_HEIGHT, s));

        // String.valueOf on the Double gives text such as 0.35, which getDouble parses back with
        // Double.parseDouble.
        setting.getEditSceneDividerPosition()
                .ifPresent(pos -> simpleSetting.putString(EDIT_SCENE_DIVIDER_POSITION, String.valueOf(pos)));
        /* 編集画面関連の設定 終了 */

        SimpleSettingStore.store(path, simpleSetting, securityFiles);
    }

    public static UiSetting load(Path path, SecurityFiles securityFiles) throws IOException {
        SimpleSetting simpleSetting = SimpleSettingStore.load(path, securityFiles);
        return load(simpleSetting);
    }

    private static void putMainTreeView(SimpleSetting simpleSetting, MainSceneTreeViewSetting setting) {
        // Only true is written. A false flag leaves the key absent, which load reads as false
        // because it checks only whether the key is present.
        if (setting.isPastRootExpanded()) {
            simpleSetting.putString(MAIN_SCENE_TREE_VIEW_PAST_ROOT_EXPANDED, "true");
        }

        if (setting.isCategoryExpanded()) {
            simpleSetting.putString(MAIN_SCENE_TREE_VIEW_CATEGORY_EXPANDED, "true");
        }

        if (setting.isTagExpanded()) {
            simpleSetting.putString(MAIN_SCENE_TREE_VIEW_TAG_EXPANDED, "true");
        }

        Set<String> set = setting.getPastYearExpandedSet();

        if (set.isEmpty()) {
            return;
        }

        // Copies the set into a list. HashSet order is not defined, so the order in the file may
        // differ between saves.
        simpleSetting.putStringList(MAIN_SCENE_TREE_VIEW_PAST_YEAR_EXPANDED_ITEMS, new ArrayList<>(set));
    }

    private static void putSceneSize(SimpleSetting setting, String widthKey, String heightKey, SceneSize size) {
        setting.putString(widthKey, Double.toString(size.getWidth()));
        setting.putString(heightKey, Double.toString(size.getHeight()));
    }

    private static void putDoubleList(SimpleSetting setting, String key, List<Double> values) {
        setting.putStringList(key, values.stream()
                .map(String::valueOf)
                .collect(Collectors.toList()));
    }

    /**
     * Starts from a fresh UiSetting, so every key missing from the file keeps its empty or false
     * default.
     */
    private static UiSetting load(SimpleSetting simpleSetting) {
        var setting = new UiSetting();

        /* メイン画面関連の設定 開始 */
        getSceneSize(simpleSetting, MAIN_SCENE_WIDTH, MAIN_SCENE_HEIGHT)
                .ifPresent(setting::setMainSceneSize);

        setting.setMainSceneDividerPositions(getDoubleList(simpleSetting, MAIN_SCENE_DIVIDER_POSITIONS));

        getMainTreeView(simpleSetting, setting.getMainSceneTreeViewSetting());
        /* メイン画面関連の設定 終了 */

        /* 編集画面関連の設定 開始 */
        getSceneSize(simpleSetting, EDIT_SCENE_WIDTH, EDIT_SCENE_HEIGHT)
                .ifPresent(setting::setEditSceneSize);

        getDouble(simpleSetting, EDIT_SCENE_DIVIDER_POSITION)
                .ifPresent(setting::setEditSceneDividerPosition);
        /* 編集画面関連の設定 終了 */

        return setting;
    }

    private static void getMainTreeView(SimpleSetting simpleSetting, MainSceneTreeViewSetting setting) {
        // Presence alone sets the flag, so a stored value of "false" still expands the node.
        simpleSetting.getString(MAIN_SCENE_TREE_VIEW_PAST_ROOT_EXPANDED)
                .ifPresent(v -> setting.setPastRootExpanded(true));

        simpleSetting.getString(MAIN_SCENE_TREE_VIEW_CATEGORY_EXPANDED)
                .ifPresent(v -> setting.setCategoryExpanded(true));

        simpleSetting.getString(MAIN_SCENE_TREE_VIEW_TAG_EXPANDED)
                .ifPresent(v -> setting.setTagExpanded(true));

        // Adds to the existing set, so duplicates in the file collapse into one entry.
        simpleSetting.getStringList(MAIN_SCENE_TREE_VIEW_PAST_YEAR_EXPANDED_ITEMS)
                .ifPresent(v -> setting.getPastYearExpandedSet().addAll(v));
    }

    /**
     * Both keys must parse, or the size is dropped. Width 800.0 with no height gives empty, not
     * half a size. If the width is missing or bad, the height is never read or logged.
     */
    private static Optional<SceneSize> getSceneSize(SimpleSetting setting, String widthKey, String heightKey) {
        Double width = getDouble(setting, widthKey).orElse(null);
        if (width == null) {
            return Optional.empty();
        }

        Double height = getDouble(setting, heightKey).orElse(null);
        if (height == null) {
            return Optional.empty();
        }

        return Optional.of(new SceneSize(width, height));
    }

    /**
     * A missing key gives empty without logging. Unparsable text such as "12px" is logged through
     * Logger.severe and also gives empty, so one bad value does not fail the whole load.
     */
    private static Optional<Double> getDouble(SimpleSetting setting, String key) {
        try {
            String value = setting.getString(key).orElse(null);

            if (value == null) {
                return Optional.empty();
            }

            return Optional.of(Double.parseDouble(value));
        } catch (NumberFormatException e) {
            Logger.severe(e);
            return Optional.empty();
        }
    }

    /**
     * All or nothing: one bad element, as in ["0.3", "x"], is logged and the result is an empty
     * list, dropping 0.3 too. A missing key returns an empty ArrayList.
     */
    private static List<Double> getDoubleList(SimpleSetting setting, String key) {
        var result = new ArrayList<Double>();

        List<String> values = setting.getStringList(key).orElse(null);

        if (values == null) {
            return result;
        }

        for (String v : values) {
            try {
                result.add(Double.valueOf(Double.parseDouble(v)));
            } catch (NumberFormatException e) {
                Logger.severe(e);
                // An immutable empty list works here because the only caller copies the elements
                // into UiSetting's own list.
                return Collections.emptyList();
            }
        }

        return result;
    }

}
