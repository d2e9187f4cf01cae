package selnoro.fxcontroller;

import java.util.function.Consumer;

import javafx.scene.control.Alert;
import javafx.scene.control.TextArea;
import javafx.scene.layout.VBox;
import javafx.stage.StageStyle;

/** アラートUtil */
class AlertUtil {
    /**
     * エラーアラート作成
     *
     * @param commonStyle 共通スタイル
     * @param contentText コンテンツテキスト
     * @return エラーアラート
     */
    static Alert createError(CommonStyle commonStyle, String contentText) {
        return create(Alert.AlertType.ERROR, commonStyle, alert -> {
            alert.setContentText(contentText);
        });
    }

    /**
     * 警告アラート作成
     *
     * @param commonStyle 共通スタイル
     * @param contentText コンテンツテキスト
     * @return 警告アラート
     */
    static Alert createWarning(CommonStyle commonStyle, String contentText) {
        return create(Alert.AlertType.WARNING, commonStyle, alert -> {
            alert.setContentText(contentText);
        });
    }

    /**
     * 情報アラート作成
     *
     * @param commonStyle 共通スタイル
     * @param contentText コンテンツテキスト
     * @return 情報アラート
     */
    static Alert createInfo(CommonStyle commonStyle, String contentText) {
        return create(Alert.AlertType.INFORMATION, commonStyle, alert -> {
            alert.setContentText(contentText);
        });
    }

    /**
     * 確認アラート作成
     *
     * @param commonStyle 共通スタイル
     * @param contentText コンテンツテキスト
     * @return 確認アラート
     */
    static Alert createConfirmation(CommonStyle commonStyle, String contentText) {
        return create(Alert.AlertType.CONFIRMATION, commonStyle, alert -> {
            alert.setContentText(contentText);
        });
    }

    /**
     * 警告アラート作成(展開可能コンテント付き)
     *
     * @param commonStyle 共通スタイル
     * @param contentText コンテンツテキスト
     * @param expandableText 展開可能テキスト
     * @return 警告展開可能アラート
     */
    static Alert createWarningExpandableContent(CommonStyle commonStyle, String contentText, String expandableText) {
        return create(Alert.AlertType.WARNING, commonStyle, alert -> {
            alert.setContentText(contentText);
            setExpandableContent(alert, expandableText);
        });
    }

    /**
     * 確認アラート作成(展開可能コンテント付き)
     *
     * @param commonStyle 共通スタイル
     * @param contentText コンテンツテキスト
     * @param expandableText 展開可能テキスト
     * @return 確認展開可能アラート
     */
    static Alert createConfirmationExpandableContent(CommonStyle commonStyle, String contentText, String expandableText) {
        return create(Alert.AlertType.CONFIRMATION, commonStyle, alert -> {
            alert.setContentText(contentText);
            setExpandableContent(alert, expandableText);
        });
    }

    /**
     * 基本アラート作成
     *
     * @param alertType アラートタイプ
     * @param commonStyle 共通スタイル
     * @param consumer アラート設定処理
     * @return 基本アラート
     */
    private static Alert create(Alert.AlertType alertType, CommonStyle commonStyle, Consumer<Alert> consumer) {
        // Shared base for every alert. The alert has no header, a utility window style and the
        // common font, and it is returned unshown.
        var alert = new Alert(alertType);
        // A null header removes the header area, leaving only the content text.
        alert.setHeaderText(null);
        // The window style can only be set before the dialog is shown, so it is set here at
        // creation.
        alert.initStyle(StageStyle.UTILITY);
        StyleUtil.setCommonStyle(commonStyle, alert.getDialogPane());

        // This runs after the shared settings, so each caller's content is applied last.
        consumer.accept(alert);

        return alert;
    }

    /**
     * 展開可能コンテントを設定
     *
     * @param alert アラート
     * @param expandableText 展開可能テキスト
     */
    private static void setExpandableContent(Alert alert, String expandableText) {
        // 例外表示TextArea
        var textArea = new TextArea(expandableText);
        // The text is read-only and wrapped, so long exception text can be copied but not changed
        // and needs no horizontal scrolling.
        textArea.setEditable(false);
        textArea.setWrapText(true);

        // 例外表示VBox
        var vBox = new VBox(10);
        // The preferred height of 150 keeps long text scrolling inside the area rather than
        // stretching the dialog.
        vBox.setPrefHeight(150);

        // 要素追加
        vBox.getChildren().add(textArea);

        alert.getDialogPane().setExpandableContent(vBox);
    }
}
