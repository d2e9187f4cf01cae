/*
 * Copies the edit window's layout between UiSetting and the stage and split pane.
 * initializeByUiSetting applies the stored window size and divider position when they are present,
 * and updateUiSetting writes the current values back.
 */
package selnoro.fxcontroller;

import java.util.Objects;

import javafx.scene.control.SplitPane;
import javafx.stage.Stage;

import selnoro.app.UiSetting;

/**
 * {@link EditController}を補助するクラスです。
 * 
 */
class EditControllerHelper {

    /** UI設定をもとに編集画面領域を構成します。 */
    static void initializeByUiSetting(
        UiSetting uiSetting, Stage stage, SplitPane textAreaPreviewAreaSplitPane
    ) {
        Objects.requireNonNull(uiSetting);
        Objects.requireNonNull(stage);
        Objects.requireNonNull(textAreaPreviewAreaSplitPane);
        // The size is applied only if one was stored; otherwise the stage keeps the size it
        // already has.
        uiSetting.getEditSceneSize().ifPresent(size -> {
            stage.setWidth(size.getWidth());
            stage.setHeight(size.getHeight());
        });
        // The single stored value goes into the varargs setDividerPositions, so only the first
        // divider is positioned.
        uiSetting.getEditSceneDividerPosition()
            .ifPresent(textAreaPreviewAreaSplitPane::setDividerPositions);
    }

    /** 編集画面領域の情報を{@link UiSetting}へ返します。 */
    static void updateUiSetting(
        UiSetting uiSetting, Stage stage, SplitPane textAreaPreviewAreaSplitPane
    ) {
        Objects.requireNonNull(uiSetting);
        Objects.requireNonNull(stage);
        Objects.requireNonNull(textAreaPreviewAreaSplitPane);

        // The size is saved only while the window is not maximized, so maximized dimensions never
        // overwrite the last normal size.
        if (! stage.isMaximized()) {
            uiSetting.setEditSceneSize(
                new UiSetting.SceneSize(stage.getWidth(), stage.getHeight())
            );
        }
        // Reads index 0, so the split pane must have at least one divider, meaning two or more
        // items; otherwise the array access throws.
        uiSetting.setEditSceneDividerPosition(textAreaPreviewAreaSplitPane.getDividerPositions()[0]);
    }
}
