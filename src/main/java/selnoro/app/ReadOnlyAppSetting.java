/*
 * Read-only view of the application settings, which AppSetting extends with setters.
 */
package selnoro.app;

public interface ReadOnlyAppSetting {

    public boolean isDefaultFontUsed();

    public String getFontFamily();

    public String getFontSize();

}
