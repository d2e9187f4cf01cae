/*
 * Builds the application's dialogs. Each method creates a fresh Alert through AlertUtil with the
 * shared CommonStyle, picks its type and fills its text from RS, sometimes formatted with
 * arguments. The variants for exceptions put the exception's toString in expandable content, which
 * keeps the headline short while the details can still be opened. Nothing is shown here: the
 * caller displays the alert and reads its result. The three button-type constants are single
 * shared instances, so code that swaps an alert's buttons and code that checks getResult can
 * compare them by identity.
 */
package selnoro.fxcontroller;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Objects;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

import selnoro.RS;
import selnoro.common.StringUtil;

import org.xml.sax.SAXException;

/** アプリアラート */
public class AppAlerts {
    /** ボタンタイプ(中断) */
    public static final ButtonType BUTTON_TYPE_ABORT = new ButtonType(RS.getCommonAbort());
    /** ボタンタイプ(スキップ) */
    public static final ButtonType BUTTON_TYPE_SKIP = new ButtonType(RS.getCommonSkip());
    /** ボタンタイプ(復旧) */
    public static final ButtonType BUTTON_TYPE_RECOVERY = new ButtonType(RS.getCommonRecovery());

    /** 共通スタイル */
    private final CommonStyle commonStyle;

    /**
     * コンストラクタ
     *
     * @param commonStyle 共通スタイル
     */
    AppAlerts(CommonStyle commonStyle) {
        // Every alert produced here is styled with this object, so a null style is rejected once,
        // at construction, rather than on first use.
        this.commonStyle = Objects.requireNonNull(commonStyle);
    }

    /** システムがアプリフォルダを取得することができなかった場合のアラートを取得 */
    public Alert getSystemCouldNotAppDir() {
        return AlertUtil.createError(commonStyle, RS.getAlertCouldNotGetAppDir());
    }

    /** アプリの多重起動を試みた場合のアラートを取得 */
    public Alert getDuplicateLaunch() {
        return AlertUtil.createInfo(commonStyle, RS.getAlertDuplicateLaunch());
    }

    /**
     * ログ項目を破棄する場合の確認アラートを取得
     *
     * @param title ログ項目のタイトル
     * @return 確認アラート
     */
    Alert getLogItemTrashConfirmation(String title) {
        // When StringUtil reports the title as empty, the RS common-nothing text goes into the
        // format string instead, so the message never shows a blank gap.
        String text = String.format(RS.getAlertLogItemTrashConfirmation(), StringUtil.isEmpty(title) ? RS.getCommonNothing() : title);
        return AlertUtil.createConfirmation(commonStyle, text);
    }

    /**
     * ログ項目を削除する場合の確認アラートを取得
     *
     * @param title ログ項目のタイトル
     * @return 確認アラート
     */
    Alert getLogItemDeleteConfirmation(String title) {
        // This uses the same empty-title substitution as the trash confirmation, with the delete
        // message.
        String text = String.format(RS.getAlertLogItemDeleteConfirmation(), StringUtil.isEmpty(title) ? RS.getCommonNothing() : title);
        return AlertUtil.createConfirmation(commonStyle, text);
    }

    /**
     * 無効なカテゴリの場合のアラートを取得
     *
     * @return 情報アラート
     */
    Alert getInvalidCategory() {
        return AlertUtil.createInfo(commonStyle, RS.getAlertInvalidCategory());
    }

    /**
     * 無効な区切りタグの場合のアラートを取得
     *
     * @return 情報アラート
     */
    Alert getInvalidTag() {
        return AlertUtil.createInfo(commonStyle, RS.getAlertInvalidTag());
    }

    /**
     * 日時が正常に解析できなかった場合のアラートを取得
     *
     * @return 情報アラート
     */
    Alert getDateTimeParseError() {
        return AlertUtil.createInfo(commonStyle, RS.getAlertDateTimeParseError());
    }

    /**
     * 日時範囲エラーの場合のアラートを取得
     *
     * @param year 基準年
     * @return 情報アラート
     */
    Alert getDateTimeRangeError(int year) {
        // The year is passed twice so the format string can refer to it in up to two placeholders.
        return AlertUtil.createInfo(commonStyle, String.format(RS.getAlertDateTimeRangeError(), year, year));
    }

    /**
     * 重複するログ項目IDの場合のアラートを取得
     *
     * @return 情報アラート
     */
    Alert getLogItemIdDuplicate() {
        return AlertUtil.createInfo(commonStyle, RS.getAlertLogItemIdDuplicate());
    }

    /**
     * 編集を破棄する場合の確認アラートを取得
     *
     * @return 確認アラート
     */
    Alert getCancelEdit() {
        // This is a confirmation type, so the caller decides from OK versus Cancel whether to
        // throw the edit away.
        return AlertUtil.createConfirmation(commonStyle, RS.getAlertCancelEdit());
    }

    /**
     * 再作成の場合の確認アラートを取得
     *
     * @return 確認アラート
     */
    Alert getRecreateCache() {
        return AlertUtil.createConfirmation(commonStyle, RS.getAlertRecreateCacheComment());
    }

    /**
     * サンプルログの作成を行うかの確認アラートを取得
     *
     * @return 確認アラート
     */
    Alert getCreateSampleLog() {
        return AlertUtil.createConfirmation(commonStyle, RS.getAlertCreateSampleLog());
    }

    /**
     * サンプルログの作成に失敗した場合の警告アラートを取得
     *
     * @param e 例外
     * @return 警告展開可能アラート
     */
    Alert getCreateSampleLogFailed(Exception e) {
        // The expandable text is Throwable.toString: the exception's class name, followed by its
        // message when it has one.
        return AlertUtil.createWarningExpandableContent(commonStyle, RS.getAlertCreateSampleLogFailed(), e.toString());
    }

    /**
     * IO例外の場合の警告アラートを取得
     *
     * @param e IO例外
     * @return 警告展開可能アラート
     */
    Alert getForIOException(IOException e) {
        Objects.requireNonNull(e);
        return AlertUtil.createWarningExpandableContent(commonStyle, RS.getAlertIoException(), e.toString());
    }

    /**
     * SQL例外の場合の警告アラートを取得
     *
     * @param e SQL例外
     * @return 警告展開可能アラート
     */
    Alert getForSqlException(SQLException e) {
        Objects.requireNonNull(e);
        return AlertUtil.createWarningExpandableContent(commonStyle, RS.getAlertSqlException(), e.toString());
    }

    /**
     * SAX例外の場合の警告アラートを取得
     *
     * @param e SAX例外
     * @return 警告展開可能アラート
     */
    Alert getForSaxException(SAXException e) {
        Objects.requireNonNull(e);
        return AlertUtil.createWarningExpandableContent(commonStyle, RS.getAlertSaxException(), e.toString());
    }

    /**
     * ログ項目を解析できない例外の場合の確認アラートを取得
     *
     * @param e ログ項目解析例外
     * @return 確認展開可能アラート
     */
    Alert getForParseLogItemExceptionConfirm(ParseLogItemException e) {
        Objects.requireNonNull(e);
        // This is built as a confirmation so the caller can read OK or Cancel from the result,
        // with the parse failure details expandable.
        return AlertUtil.createConfirmationExpandableContent(commonStyle, RS.getAlertParseLogItemExceptionConfirm(), e.toString());
    }

    /**
     * 予期せぬ例外の場合のアラートを取得
     *
     * @param t スローワブル
     * @return 警告展開可能アラート
     */
    Alert getForUnknownException(Throwable t) {
        Objects.requireNonNull(t);
        return AlertUtil.createWarningExpandableContent(commonStyle, RS.getAlertUnknownException(), t.toString());
    }

    /**
     * ログ項目を解析できない例外の場合の継続確認アラートを取得
     *
     * @param alertContent アラート内容
     * @return 確認展開可能アラート
     */
    Alert getLogItemParseErrorContinueConfirm(String alertContent) {
        Objects.requireNonNull(alertContent);
        // Here the expandable text is content the caller has prepared, not an exception's text, so
        // it must be non-null.
        return AlertUtil.createConfirmationExpandableContent(commonStyle, RS.getAlertLogItemParseErrorContinueConfirm(), alertContent);
    }

    /**
     * 標準ブラウザ無し警告
     *
     * @return アラート
     */
    Alert getBrowserNotSupported() {
        return AlertUtil.createInfo(commonStyle, RS.getAlertBrowserNotSupported());
    }

    /**
     * キャッシュ作成失敗
     *
     * @param file ログファイル
     * @param reason 例外内容
     * @return アラート
     */
    Alert getCreateCacheFailed(Path file, String reason) {
        Objects.requireNonNull(file);
        Objects.requireNonNull(reason);
        // The file path goes into the main message through the format string, and the failure
        // reason goes into the expandable area.
        var alert = AlertUtil.createWarningExpandableContent(commonStyle, String.format(RS.getAlertCreateCacheFailed(), file.toString()), reason);
        // setAll replaces the default button with exactly these three, in this order. Because they
        // are the shared constants, the caller can tell which one was pressed by comparing
        // getResult against them.
        alert.getDialogPane().getButtonTypes().setAll(BUTTON_TYPE_RECOVERY, BUTTON_TYPE_SKIP, BUTTON_TYPE_ABORT);
        return alert;
    }

    /**
     * 名前を入力させる
     *
     * @return アラート
     */
    Alert getInputName() {
        return AlertUtil.createInfo(commonStyle, RS.getAlertInputName());
    }

    /**
     * 名前変更時の添付ファイル重複
     *
     * @return アラート
     */
    Alert getRenameAttachedFileDuplicated() {
        return AlertUtil.createInfo(commonStyle, RS.getAlertRenameAttachedFileDuplicated());
    }

    /**
     * 無効ファイル名
     *
     * @return アラート
     */
    Alert getInvalidFileName() {
        return AlertUtil.createInfo(commonStyle, RS.getAlertInvalidFileName());
    }
}
