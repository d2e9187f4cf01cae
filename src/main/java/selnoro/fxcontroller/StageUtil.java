/*
 * Helpers that prepare JavaFX stages for the dialogs. They create owned stages, block the window
 * close button, apply the app icon and font style, and turn changes of the stage's showing
 * property into opened and closed callbacks.
 */
package selnoro.fxcontroller;

import java.util.Objects;

import javafx.event.Event;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.Window;

import selnoro.ResourceUrls;

class StageUtil {
    /**
     * Loaded once when the class initializes and shared by every stage.
     */
    private static final Image APP_ICON = new Image(ResourceUrls.Image.APP_ICON.toString());


    static Stage createStage(Window owner) {
        Stage stage = new Stage();
        stage.initOwner(owner);
        return stage;
    }

    static void setOnStageClosedListener(Stage stage, OnStageClosedListener listener) {
        Objects.requireNonNull(stage);
        Objects.requireNonNull(listener);

        // この Stage が閉じるまで showing は true の状態なので、
        // true false に遷移した時に Stage が close された判断する.

        stage.showingProperty().addListener((observable, oldValue, newValue) -> {
            // Fires only on the true-to-false change, so a stage hidden before ever being shown
            // produces no callback.
            if (oldValue && !newValue) {
                listener.onStageClosed();
            }
        });
    }

    static void setOnStageOpenedListener(Stage stage, OnStageOpenedListener listener) {
        Objects.requireNonNull(stage);
        Objects.requireNonNull(listener);

        stage.showingProperty().addListener((observable, oldValue, newValue) -> {
            // Fires on each false-to-true change, so a stage shown again triggers the callback
            // again.
            if (!oldValue && newValue) {
                listener.onStageOpened();
            }
        });
    }

    static void setDisableClose(Stage stage) {
        Objects.requireNonNull(stage);

        // Consuming the close request keeps the window open; `Stage.close()` called from code
        // still works because it does not send this event.
        stage.setOnCloseRequest(Event::consume);
    }

    static void setCommonStyle(Stage stage, CommonStyle commonStyle) {
        Objects.requireNonNull(stage);
        Objects.requireNonNull(commonStyle);
        setAppIcon(stage);

        // Requires the stage to already have a scene, otherwise `getScene()` returns null.
        StyleUtil.setCommonStyle(commonStyle, stage.getScene().getRoot());
    }

    static void setAppIcon(Stage stage) {
        Objects.requireNonNull(stage);

        stage.getIcons().add(APP_ICON);
    }


    interface OnStageClosedListener {
        void onStageClosed();
    }

    interface OnStageOpenedListener {
        void onStageOpened();
    }
}
