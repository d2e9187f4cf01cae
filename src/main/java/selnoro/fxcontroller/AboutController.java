package selnoro.fxcontroller;

import java.util.Objects;

import javafx.fxml.FXML;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

import selnoro.BuildConfig;
import selnoro.RS;
import selnoro.ResourceUrls;
import selnoro.app.AppPathsFiles;

public class AboutController implements StageUtil.OnStageOpenedListener {
    /** アプリ著作権Label */
    @FXML public Label appCopyrightLabel;
    /** ライブラリHBox */
    @FXML public HBox libsHBox;

    /** 自身のStage */
    private Stage stage;
    /** 共通スタイル */
    private CommonStyle commonStyle;
    /** アプリのパスファイル */
    private AppPathsFiles appPathsFiles;

    /** アラート */
    private AppAlerts appAlerts;

    /** 作成 */
    public static AboutController create(Stage stage, CommonStyle commonStyle, AppPathsFiles appPathsFiles) {
        Objects.requireNonNull(stage);
        FxmlUtil.LoadedItem<AboutController> fxml = FxmlUtil.load(ResourceUrls.Fxml.ABOUT_FXML);
        Parent root = fxml.getRootNode();
        stage.setTitle(RS.getCommonAboutApp());
        stage.setScene(new Scene(root));
        stage.setResizable(false);
        // Modality has to be set before the stage is first shown, so it is set here rather than
        // left to the caller.
        stage.initModality(Modality.APPLICATION_MODAL);
        var controller = fxml.getController();
        // initialize writes to the @FXML fields, so it may run only after the FXML has been
        // loaded, as it is here.
        controller.initialize(stage, commonStyle, appPathsFiles);
        StageUtil.setOnStageOpenedListener(stage, controller);
        return controller;
    }

    /** コンストラクタ代わり */
    private void initialize(Stage stage, CommonStyle commonStyle, AppPathsFiles appPathsFiles) {
        this.stage = Objects.requireNonNull(stage);
        this.commonStyle = Objects.requireNonNull(commonStyle);
        this.appPathsFiles = Objects.requireNonNull(appPathsFiles);

        StageUtil.setCommonStyle(stage, commonStyle);

        appAlerts = new AppAlerts(commonStyle);

        // アプリ著作権Labelのテキストを設定
        String appCopyright = String.format(RS.getAppCopyright(), BuildConfig.VERSION);
        appCopyrightLabel.setText(appCopyright);

        // ライブラリのバージョンを表示
        var libNameVBox = new VBox();
        var libVersionVBox = new VBox();
        // Each library adds one label to each column in the same order, so row n of the names
        // lines up with row n of the versions.
        for (var lib : BuildConfig.LIBS) {
            libNameVBox.getChildren().add(new Label(lib.getName()));
            libVersionVBox.getChildren().add(new Label(lib.getVersion()));
        }
        libsHBox.getChildren().add(libNameVBox);
        libsHBox.getChildren().add(libVersionVBox);
    }

    /** @implSpec StageUtil.OnStageOpenedListenerの実装 */
    @Override
    public void onStageOpened() {}

    /** ＜詳細＞ボタン・アクション */
    @FXML
    public void onDetailAction() {
        ExceptionCareFunctions.run(appAlerts, () -> {
            // Stage作成
            Stage stage = StageUtil.createStage(this.stage);

            // ライセンス画面のコントローラを作成
            LicenseController.create(stage, commonStyle, appPathsFiles);

            // Stageを表示
            stage.showAndWait();
        });
    }

    /** ＜閉じる＞ボタン・アクション */
    @FXML
    public void onCloseAction() {
        stage.close();
    }
}
