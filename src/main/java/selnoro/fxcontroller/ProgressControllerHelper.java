/*
 * Opens a progress window for a task as a child of an owner stage, blocks until the window closes,
 * then returns the task's result. The two-argument form omits the cancel button.
 */
package selnoro.fxcontroller;

import java.util.Objects;
import java.util.concurrent.ExecutionException;

import javafx.stage.Stage;

class ProgressControllerHelper {
    static <T> T showAndWait(ProgressController.InitParams<T> initParams, Stage owner) throws ExecutionException {
        try {
            // Without a cancel button the task is never cancelled, so `InterruptedException` is
            // not expected here and is rethrown unchecked.
            return showAndWait(initParams, owner, false);
        } catch (InterruptedException e) {
            // showAndWait() は cancel 状態無しで処理は終了するはずなのでここに到達しないはず.
            throw new RuntimeException(e);
        }
    }

    static <T> T showAndWait(ProgressController.InitParams<T> initParams, Stage owner, boolean cancelButtonEnabled) throws ExecutionException, InterruptedException {
        Objects.requireNonNull(initParams);
        Objects.requireNonNull(owner);

        Stage stage = StageUtil.createStage(owner);
        ProgressController<T> controller = ProgressController.create(stage, initParams, cancelButtonEnabled);
        // Returns only after the task's finally callback has closed the stage, so `getResult`
        // normally does not block.
        stage.showAndWait();
        return controller.getResult();
    }
}
