/*
 * Edits the application's font settings in a modal dialog. `initialize` fills the default-font
 * checkbox and the family and size combo boxes from `AppSetting`, substituting the platform
 * default family and "100%" when a value is empty. Ticking the checkbox disables the font grid. OK
 * copies the three control values back into the same `AppSetting` object and sets `isOk`. Cancel
 * closes the dialog without touching the settings. Applying or saving the changed settings is left
 * to the caller after it checks `isOk`.
 */
package selnoro.fxcontroller;

import java.util.Objects;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Font;
import javafx.stage.Modality;
import javafx.stage.Stage;

import selnoro.RS;
import selnoro.ResourceUrls;
import selnoro.app.AppSetting;
import selnoro.common.LoggerMixin;
import selnoro.common.StringUtil;

public class SettingController implements LoggerMixin {
    @FXML
    public CheckBox defaultFontUsedCheckBox;

    @FXML
    public GridPane fontGridPane;

    @FXML
    public ComboBox<String> fontFamilyComboBox;

    @FXML
    public ComboBox<String> fontSizeComboBox;


    private Stage stage;
    private InitParams initParams;
    /**
     * Becomes true only after OK, at which point the shared `AppSetting` has already been
     * modified.
     */
    private boolean isOk;


    public static SettingController create(Stage stage, InitParams initParams) {
        Objects.requireNonNull(stage);

        FxmlUtil.LoadedItem<SettingController> fxml = FxmlUtil.load(ResourceUrls.Fxml.SETTING_FXML);

        Parent root = fxml.getRootNode();

        stage.setTitle(RS.getCommonSetting());
        stage.setScene(new Scene(root));
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setMaximized(false);
        stage.setResizable(false);

        SettingController controller = fxml.getController();
        controller.initialize(stage, initParams);
        return controller;
    }

    boolean isOk() {
        return isOk;
    }


    static class InitParams {
        public final AppSetting appSetting;
        public final AppAlerts appAlerts;
        public final CommonStyle commonStyle;

        InitParams(AppSetting appSetting, AppAlerts appAlerts, CommonStyle commonStyle) {
            this.appSetting = Objects.requireNonNull(appSetting);
            this.appAlerts = Objects.requireNonNull(appAlerts);
            this.commonStyle = Objects.requireNonNull(commonStyle);
        }
    }

    private void initialize(Stage stage, InitParams initParams) {
        this.stage = Objects.requireNonNull(stage);
        this.initParams = Objects.requireNonNull(initParams);

        StageUtil.setCommonStyle(stage, initParams.commonStyle);


        // initialize fields with app setting.
        AppSetting appSetting = initParams.appSetting;

        // defaultFontUsed.
        defaultFontUsedCheckBox.selectedProperty().addListener((observable, oldValue, newValue) -> fontGridPane.setDisable(newValue));
        defaultFontUsedCheckBox.setSelected(appSetting.isDefaultFontUsed());

        // font family
        fontFamilyComboBox.getItems().addAll(FXCollections.observableArrayList(Font.getFamilies()));
        if (StringUtil.isEmpty(appSetting.getFontFamily())) {
            fontFamilyComboBox.getSelectionModel().select(Font.getDefault().getFamily());
        } else {
            // If the stored family is not in the list, the selection model is given an item that
            // is not in the list.
            fontFamilyComboBox.getSelectionModel().select(appSetting.getFontFamily());
        }


        // font size.
        fontSizeComboBox.getItems().addAll(FXCollections.observableArrayList(FontUtil.FONT_SIZES));
        if (StringUtil.isEmpty(appSetting.getFontSize())) {
            // "100%" is used as the default size, in the same percent form that
            // `StyleUtil.buildFontSize(int)` produces.
            fontSizeComboBox.getSelectionModel().select("100%");
        } else {
            fontSizeComboBox.getSelectionModel().select(appSetting.getFontSize());
        }
    }


    @FXML
    public void onOkAction() {
        // app setting に現時点のユーザー入力を反映させる.

        updateAppSettingByUiControl();
        // The settings are written before the flag is set, so a caller seeing true also sees the
        // new values.
        isOk = true;
        stage.close();
    }

    @FXML
    public void onCancelAction() {
        stage.close();
    }


    /**
     * Family and size are stored even when the default-font box is ticked, so they are kept for
     * later.
     */
    private void updateAppSettingByUiControl() {
        initParams.appSetting.setDefaultFontUsed(defaultFontUsedCheckBox.isSelected());
        initParams.appSetting.setFontFamily(fontFamilyComboBox.getSelectionModel().getSelectedItem());
        initParams.appSetting.setFontSize(fontSizeComboBox.getSelectionModel().getSelectedItem());
    }
}
