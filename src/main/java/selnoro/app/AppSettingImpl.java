/*
 * Holds the three application setting values in plain fields, with the default font on unless set
 * otherwise. The getters pass the stored font strings through StringUtil.toNoNull.
 */
package selnoro.app;

import selnoro.common.StringUtil;

class AppSettingImpl implements AppSetting {

    /**
     * Defaults to true, so a fresh setting, or one loaded without this key, uses the default font.
     */
    private boolean isDefaultFontUsed = true;

    private String fontFamily;

    private String fontSize;

    @Override
    public boolean isDefaultFontUsed() {
        return isDefaultFontUsed;
    }

    @Override
    public String getFontFamily() {
        return StringUtil.toNoNull(fontFamily);
    }

    @Override
    public String getFontSize() {
        return StringUtil.toNoNull(fontSize);
    }

    @Override
    public void setDefaultFontUsed(boolean isDefaultFontUsed) {
        this.isDefaultFontUsed = isDefaultFontUsed;
    }

    @Override
    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    @Override
    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * Reads src through its getters, so the font values copied here are the toNoNull results of
     * src, not its raw fields.
     */
    @Override
    public void copy(AppSetting src) {
        this.setDefaultFontUsed(src.isDefaultFontUsed());
        this.setFontFamily(src.getFontFamily());
        this.setFontSize(src.getFontSize());
    }

}
