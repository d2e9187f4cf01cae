/*
 * Runs a background task behind an undecorated, application-modal window that shows the task's
 * progress message and closes itself when the task ends. `create` loads the layout, sets up the
 * stage, wires the controller and submits the task to a single-thread executor before the stage is
 * shown. When the task's `call` finishes, `onCallFinally` closes the stage on the FX thread. The
 * resulting showing-to-hidden change triggers `onStageClosed`, which shuts the executor down.
 * Callers read the outcome afterwards through `getResult`.
 */
package selnoro.fxcontroller;

import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import selnoro.ResourceUrls;
import selnoro.common.LoggerMixin;

public class ProgressController<T> implements StageUtil.OnStageOpenedListener, StageUtil.OnStageClosedListener, ProgressTaskBase.OnCallFinallyListener, LoggerMixin {
    static class InitParams<T> {
        private final CommonStyle commonStyle;
        private final ProgressTaskBase<T> task;

        InitParams(CommonStyle commonStyle, ProgressTaskBase<T> task) {
            this.commonStyle = Objects.requireNonNull(commonStyle);
            this.task = Objects.requireNonNull(task);
        }

        CommonStyle getCommonStyle() {
            return commonStyle;
        }

        ProgressTaskBase<T> getTask() {
            return task;
        }
    }


    /**
     * Each controller owns its own single worker thread, so the task runs off the FX thread and
     * tasks from different windows do not queue behind each other.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();


    @FXML
    public Label label;

    @FXML
    public Button cancelButton;

    private Stage stage;
    private InitParams<T> initParams;


    public static <T> ProgressController<T> create(Stage stage, InitParams<T> initParams, boolean cancelButtonEnabled) {
        Objects.requireNonNull(stage);
        Objects.requireNonNull(initParams);

        // The controller instance comes from the FXML loader, so the `@FXML` fields are injected
        // before `initialize` runs.
        FxmlUtil.LoadedItem<ProgressController<T>> fxml = FxmlUtil.load(ResourceUrls.Fxml.PROGRESS_FXML);

        Scene root = new Scene(fxml.getRootNode());
        stage.setScene(root);
        // `initStyle` and `initModality` must be called before the stage is first shown.
        stage.initStyle(StageStyle.UNDECORATED);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setMaximized(false);
        stage.setResizable(false);

        ProgressController<T> controller = fxml.getController();
        controller.initialize(stage, initParams, cancelButtonEnabled);

        // The window cannot be closed by the user, so the stage closes only through
        // `onCallFinally`.
        StageUtil.setDisableClose(stage);
        StageUtil.setOnStageOpenedListener(stage, controller);
        StageUtil.setOnStageClosedListener(stage, controller);

        return controller;
    }

    /**
     * The scene must already be set, because `setCommonStyle` styles the scene's root node.
     */
    private void initialize(Stage stage, InitParams<T> initParams, boolean cancelButtonEnabled) {
        this.stage = Objects.requireNonNull(stage);
        this.initParams = Objects.requireNonNull(initParams);

        StageUtil.setCommonStyle(stage, initParams.getCommonStyle());

        ProgressTaskBase<T> task = initParams.getTask();
        // The listener is registered before submission, so the close callback cannot be missed by
        // a task that finishes quickly.
        task.addOnCallFinallyListener(this);
        // The label follows the task's message property, which the task updates from its worker
        // thread.
        label.textProperty().bind(task.messageProperty());
        if (cancelButtonEnabled) {
            UiControlUtil.setVisible(cancelButton, true);
        }

        // Submitting here means the task may start before the stage is shown.
        executor.submit(task);
    }

    public void cancel() {
        // Passing true lets a running task be interrupted, for example during the minimum-duration
        // sleep in `ProgressTaskBase.call`.
        initParams.getTask().cancel(true);
    }

    /**
     * Blocks until the task completes. If `callImpl` threw, the exception is wrapped in an
     * `ExecutionException`.
     */
    public T getResult() throws ExecutionException, InterruptedException {
        return initParams.getTask().get();
    }


    @FXML
    public void onCancelAction() {
        cancel();
    }


    @Override
    public void onStageOpened() {

    }

    @Override
    public void onStageClosed() {
        logFine("onStageClosed : start");

        // Lets the worker thread end once the stage is hidden; the finished task is not affected.
        executor.shutdown();

        logFine("onStageClosed : end");
    }


    @Override
    public void onCallFinally() {
        // Invoked through `Platform.runLater`, so closing the stage happens on the FX thread.
        stage.close();
    }
}
