/*
 * Lets the user rename one attached file in a modal dialog. `create` loads the layout and prefills
 * the text field with the target's current base name. `onOkAction` rejects empty input, base names
 * already used by another attached file, and names that `FileName.create` refuses. In each case it
 * shows an alert and leaves the dialog open. On success it keeps the target's extension and stores
 * the new `FileName`. After the dialog closes, callers check `isOk` and, only if it is true, read
 * `getResult`.
 */
package selnoro.fxcontroller;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javafx.fxml.FXML;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.TextField;
import javafx.stage.Modality;
import javafx.stage.Stage;

import selnoro.RS;
import selnoro.ResourceUrls;
import selnoro.common.FileName;
import selnoro.common.InvalidFileNameException;
import selnoro.common.LoggerMixin;
import selnoro.common.StringUtil;
import selnoro.model.base.DelayedAttachedFileUtil;
import selnoro.model.base.ReadOnlyDelayedAttachedFile;

import org.apache.commons.io.FilenameUtils;

public class RenameController implements LoggerMixin {
    @FXML
    public TextField textField;


    private Stage stage;
    private InitParams initParams;
    /**
     * Stays false unless OK passed every check, so Cancel and closing the window both leave it
     * false.
     */
    private boolean isOk;
    /**
     * Null until a valid name is built; it may also be left null by an OK press that failed the
     * name check.
     */
    private FileName result;


    public static RenameController create(Stage stage, InitParams initParams) {
        Objects.requireNonNull(stage);

        FxmlUtil.LoadedItem<RenameController> fxml = FxmlUtil.load(ResourceUrls.Fxml.RENAME_FXML);

        Parent root = fxml.getRootNode();

        stage.setTitle(RS.getSceneEditRenameAttachedFile());
        stage.setScene(new Scene(root));
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setMaximized(false);
        stage.setResizable(false);

        RenameController controller = fxml.getController();
        controller.initialize(stage, initParams);
        return controller;
    }

    boolean isOk() {
        return isOk;
    }

    FileName getResult() {
        // Throws if no valid name was produced, so call this only after `isOk` returns true.
        Objects.requireNonNull(result);
        return result;
    }


    record InitParams(AppAlerts appAlerts, CommonStyle commonStyle, ReadOnlyDelayedAttachedFile target,
                      List<ReadOnlyDelayedAttachedFile> attachedFiles) {
        InitParams {
            Objects.requireNonNull(appAlerts);
            Objects.requireNonNull(commonStyle);
            Objects.requireNonNull(target);
            Objects.requireNonNull(attachedFiles);
        }
    }

    private void initialize(Stage stage, InitParams initParams) {
        this.stage = Objects.requireNonNull(stage);
        this.initParams = Objects.requireNonNull(initParams);

        StageUtil.setCommonStyle(stage, initParams.commonStyle());

        // Only the base name is edited, for example "report" for "report.pdf"; the extension is
        // added back in `buildFileName`.
        textField.setText(getBaseName(initParams.target()));
        // Selects the whole prefilled name so typing replaces it.
        textField.selectAll();
    }


    @FXML
    public void onOkAction() {
        String text = textField.getText();

        // 入力チェック.
        if (StringUtil.isEmpty(text)) {
            Alert alert = initParams.appAlerts.getInputName();
            alert.showAndWait();
            return;
        }

        // The duplicate check runs before the name is built. Only the base name is compared, so
        // "report" clashes with an existing "report.txt" even when the target is "x.pdf".
        if (checkDuplicated(text)) {
            Alert alert = initParams.appAlerts.getRenameAttachedFileDuplicated();
            alert.showAndWait();
            return;
        }

        // A rejected name leaves `result` null and `isOk` false, so the user can correct the input
        // and press OK again.
        result = buildFileName(text).orElse(null);
        if (result == null) {
            Alert alert = initParams.appAlerts.getInvalidFileName();
            alert.showAndWait();
            return;
        }

        isOk = true;
        stage.close();
    }

    @FXML
    public void onCancelAction() {
        stage.close();
    }


    private boolean checkDuplicated(String name) {
        // - target と同じファイル（自分自身）の場合は問題なしとする.
        // - 同一の名前は許容しない.（拡張子なしでチェック）
        for (ReadOnlyDelayedAttachedFile attachedFile : initParams.attachedFiles()) {
            // Skipping the target itself lets the user confirm the unchanged name.
            if (attachedFile.equals(initParams.target)) {
                continue;
            }

            // The comparison is case-sensitive and uses `String.equals`.
            if (name.equals(getBaseName(attachedFile))) {
                return true;
            }
        }

        return false;
    }

    private Optional<FileName> buildFileName(String name) {
        try {
            // 拡張子は target のファイルのものを引き継ぐ.
            String ext = FilenameUtils.getExtension(initParams.target().getAttachedFile().getFile().toString());
            // Example: target "report.pdf" and input "summary" give "summary.pdf", target "README"
            // gives "summary".
            return Optional.of(FileName.create(ext.isEmpty() ? name : name + "." + ext));
        } catch (InvalidFileNameException e) {
            return Optional.empty();
        }
    }

    private String getBaseName(ReadOnlyDelayedAttachedFile attachedFile) {
        // Uses the computed display name of the attachment rather than the stored file path used
        // in `buildFileName`.
        FileName fileName = DelayedAttachedFileUtil.computeAttachedFileName(attachedFile);
        return FilenameUtils.getBaseName(fileName.getString());
    }
}
