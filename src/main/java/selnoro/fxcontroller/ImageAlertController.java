/*
 * Controls a modal confirmation dialog that shows a message and an image. create loads the FXML,
 * sets the title, scene, modality and utility style on the given stage, and then calls initialize
 * to apply the common style, the label text and the image. The OK button sets isOk and closes the
 * stage; Cancel only closes it. The caller reads isOk after the dialog closes.
 */
package selnoro.fxcontroller;

import java.util.Objects;

import javafx.fxml.FXML;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import selnoro.RS;
import selnoro.ResourceUrls;

/**
 * 画像を表示して確認を求めるダイアログを制御します。
 * 
 */
public class ImageAlertController {

    /**
     * Dialog inputs, none of which may be null; url is passed directly to the Image constructor as
     * its location.
     */
    static class InitParams {
        final CommonStyle commonStyle;
        final String message;
        final String url;
        InitParams(CommonStyle commonStyle, String message, String url) {
            this.commonStyle = Objects.requireNonNull(commonStyle);
            this.message     = Objects.requireNonNull(message);
            this.url         = Objects.requireNonNull(url);
        }
    }

    public static ImageAlertController create(Stage stage, InitParams initParams) {
        Objects.requireNonNull(stage);
        FxmlUtil.LoadedItem<ImageAlertController> fxml
            = FxmlUtil.load(ResourceUrls.Fxml.IMAGE_ALERT_FXML);
        Parent root = fxml.getRootNode();
        stage.setTitle(RS.getCommonDelete());
        stage.setScene(new Scene(root));
        // JavaFX allows initModality and initStyle only before a stage is first shown, so the
        // stage passed in must not have been shown yet.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UTILITY);

        ImageAlertController controller = fxml.getController();
        // Called after the FXML is loaded because initialize needs the injected label, imageView
        // and imagePane.
        controller.initialize(stage, initParams);
        return controller;
    }

    /**
     * Injected by FXMLLoader by matching fx:id during load.
     */
    @FXML public Label     label;
    @FXML public ImageView imageView;
    @FXML public BorderPane imagePane;

    private Stage stage;
    private InitParams initParams;

    /**
     * Starts false and is set only by onOkAction, so closing the window any other way reads as not
     * confirmed.
     */
    private boolean isOk;

    private void initialize(Stage stage, InitParams initParams) {
        this.stage      = Objects.requireNonNull(stage);
        this.initParams = Objects.requireNonNull(initParams);
        StageUtil.setCommonStyle(stage, initParams.commonStyle);
        label.setText(initParams.message);

        // The second argument loads the image in the background, so the dialog can appear before
        // the image is ready.
        imageView.setImage(new Image(initParams.url, true));
        // The fit size follows the pane, so the image is rescaled as the dialog is resized.
        imageView.fitWidthProperty().bind(imagePane.widthProperty());
        imageView.fitHeightProperty().bind(imagePane.heightProperty());
    }

    boolean isOk() { return this.isOk; }

    @FXML
    public void onOkAction()     { this.isOk = true; stage.close(); }

    @FXML
    public void onCancelAction() { stage.close(); }
}
