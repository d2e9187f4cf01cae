/*
 * Controls a modal dialog that displays the license text. create loads the FXML, sets the title,
 * scene and modality, and initialize stores the dependencies, applies the common style and
 * registers the controller as the stage-opened listener. When the stage opens, onStageOpened reads
 * the license file in a ProgressTaskBase shown through ProgressControllerHelper and puts the text
 * into textArea. Any failure during loading is shown and logged through ExceptionCareFunctions.
 */
package selnoro.fxcontroller;

import java.io.IOException;
import java.util.Objects;

import javafx.fxml.FXML;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.TextArea;
import javafx.stage.Modality;
import javafx.stage.Stage;

import selnoro.RS;
import selnoro.ResourceUrls;
import selnoro.app.AppPathsFiles;

/**
 * ライセンス情報を表示するためのダイアログを制御します。
 * 
 */
public class LicenseController implements StageUtil.OnStageOpenedListener {

    /**
     * IOException is declared because it appears in initialize's signature.
     */
    public static LicenseController create(
        Stage stage, CommonStyle commonStyle, AppPathsFiles appPathsFiles
    ) throws IOException {
        Objects.requireNonNull(stage);
        FxmlUtil.LoadedItem<LicenseController> fxml
            = FxmlUtil.load(ResourceUrls.Fxml.LICENSE_FXML);
        Parent root = fxml.getRootNode();
        stage.setTitle(RS.getCommonLicense());
        stage.setScene(new Scene(root));
        // Modality must be set before the stage is first shown.
        stage.initModality(Modality.APPLICATION_MODAL);

        LicenseController controller = fxml.getController();
        controller.initialize(stage, commonStyle, appPathsFiles);
        return controller;
    }

    @FXML public TextArea textArea;

    private Stage stage;
    private CommonStyle commonStyle;
    private AppPathsFiles appPathsFiles;

    private void initialize(
        Stage stage, CommonStyle commonStyle, AppPathsFiles appPathsFiles
    ) throws IOException {
        this.stage          = Objects.requireNonNull(stage);
        this.commonStyle    = Objects.requireNonNull(commonStyle);
        this.appPathsFiles  = Objects.requireNonNull(appPathsFiles);
        StageUtil.setCommonStyle(stage, commonStyle);
        // Reading the file is deferred until the stage opens, not done inside create.
        StageUtil.setOnStageOpenedListener(stage, this);
    }

    @Override
    public void onStageOpened() {

        ProgressController.InitParams<String> params = new ProgressController.InitParams<>(
            commonStyle,
            new ProgressTaskBase<String>() {
                @Override
                protected String callImpl() throws IOException {
                    String message = RS.getCommonLoading();
                    updateMessage(message);
                    return
                        appPathsFiles
                            .getFiles()
                            .readString(appPathsFiles.getPaths().getLicenseFile());
                }
            }
        );

        // A failure while loading is shown as an alert and logged; textArea then keeps whatever it
        // held before.
        ExceptionCareFunctions
            .run(
                new AppAlerts(commonStyle),
                () -> {
                    // Blocks until the progress task finishes and returns its result.
                    String license = ProgressControllerHelper.showAndWait(params, stage);
                    textArea.setText(license);
                }
            );
    }

    @FXML
    public void onCloseAction() { stage.close(); }
}
