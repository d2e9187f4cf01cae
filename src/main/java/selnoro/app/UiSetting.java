/*
 * Mutable holder of persisted UI layout state for the main and edit screens: window sizes, divider
 * positions and tree expansion flags. Sizes and the edit divider stay null until set and are
 * exposed as Optional. The main divider list and the tree-view setting always exist and are owned
 * by this object.
 */
package selnoro.app;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * UIのデータ永続化対象の設定を提供します。
 */
public class UiSetting {

    /**
     * Immutable width and height pair with no range check, so zero or negative values are kept as
     * given.
     */
    public static class SceneSize {

        private final double width;

        private final double height;

        public SceneSize(double width, double height) {
            this.width = width;
            this.height = height;
        }

        public double getWidth() {
            return width;
        }

        public double getHeight() {
            return height;
        }
    }

    public static class MainSceneTreeViewSetting {
        /**
         * The getter returns this set itself, so callers add and remove entries in place, and
         * UiSettingStore fills it on load this way.
         */
        private final Set<String> pastYearExpandedSet = new HashSet<>();

        private boolean isPastRootExpanded;

        private boolean isCategoryExpanded;

        private boolean isTagExpanded;

        public Set<String> getPastYearExpandedSet() {
            return pastYearExpandedSet;
        }

        public boolean isPastRootExpanded() {
            return isPastRootExpanded;
        }

        public void setPastRootExpanded(boolean expanded) {
            this.isPastRootExpanded = expanded;
        }

        public boolean isCategoryExpanded() {
            return isCategoryExpanded;
        }

        public void setCategoryExpanded(boolean expanded) {
            this.isCategoryExpanded = expanded;
        }

        public boolean isTagExpanded() {
            return isTagExpanded;
        }

        public void setTagExpanded(boolean expanded) {
            this.isTagExpanded = expanded;
        }

    }

    /* メイン画面用の設定開始 */
    private SceneSize mainSceneSize;

    /**
     * The getter hands out an unmodifiable view that reflects later set calls.
     */
    private final List<Double> mainSceneDividerPositions = new ArrayList<>();

    private final MainSceneTreeViewSetting mainSceneTreeViewSetting = new MainSceneTreeViewSetting();

    public Optional<SceneSize> getMainSceneSize() {
        return Optional.ofNullable(mainSceneSize);
    }

    public void setMainSceneSize(SceneSize size) {
        this.mainSceneSize = size;
    }

    public List<Double> getMainSceneDividerPositions() {
        return Collections.unmodifiableList(mainSceneDividerPositions);
    }

    /**
     * Replaces the contents rather than the list, so views handed out earlier show the new values;
     * null elements are copied in as they are.
     */
    public void setMainSceneDividerPositions(List<Double> dividerPositions) {
        Objects.requireNonNull(dividerPositions);

        this.mainSceneDividerPositions.clear();
        this.mainSceneDividerPositions.addAll(dividerPositions);
    }

    public MainSceneTreeViewSetting getMainSceneTreeViewSetting() {
        return mainSceneTreeViewSetting;
    }

    /* メイン画面用の設定終了 */

    /* 編集画面用の設定開始 */
    private SceneSize editSceneSize;

    private Double editSceneDividerPosition;

    public Optional<SceneSize> getEditSceneSize() {
        return Optional.ofNullable(editSceneSize);
    }

    public void setEditSceneSize(SceneSize size) {
        this.editSceneSize = size;
    }

    public Optional<Double> getEditSceneDividerPosition() {
        return Optional.ofNullable(editSceneDividerPosition);
    }

    /**
     * Takes a primitive that is autoboxed into the Double field, so once set it cannot be cleared
     * back to empty.
     */
    public void setEditSceneDividerPosition(double position) {
        this.editSceneDividerPosition = position;
    }

    /* 編集画面用の設定終了 */
}
