/*
 * Mutable, persisted application settings. create returns a fresh AppSettingImpl with its
 * defaults, and copy overwrites all three values from another setting.
 */
package selnoro.app;

/**
 * アプリのデータ永続化対象の設定を提供します。
 */
public interface AppSetting extends ReadOnlyAppSetting {

    public static AppSetting create() {
        return new AppSettingImpl();
    }

    public void setDefaultFontUsed(boolean isDefaultFontUsed);

    public void setFontFamily(String fontFamily);

    public void setFontSize(String fontSize);

    public void copy(AppSetting src);
}
