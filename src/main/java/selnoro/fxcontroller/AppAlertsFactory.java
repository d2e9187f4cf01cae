/*
 * Creates AppAlerts styled with the default font information.
 */
package selnoro.fxcontroller;

/** アプリアラートファクトリ */
public class AppAlertsFactory {
    /** アプリアラート作成 */
    public static AppAlerts create() {
        return new AppAlerts(new CommonStyle(FontInfo.createDefault()));
    }
}
