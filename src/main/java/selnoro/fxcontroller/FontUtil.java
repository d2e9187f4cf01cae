/*
 * Font helpers for the package: builds a FontInfo from the application settings, lists the size
 * choices as percent strings, and converts one of them to an int.
 */
package selnoro.fxcontroller;

import java.util.List;
import java.util.Objects;

import selnoro.app.ReadOnlyAppSetting;
import selnoro.common.StringUtil;

/**
 * フォント関連の機能を提供します。
 * <ul>
 * <li>パッケージ内専用です。</li>
 * </ul>
 * 
 */
class FontUtil {

    /**
     * Matches the "100%" entry in FONT_SIZES.
     */
    static final String DEFAULT_FONT_SIZE = "100%";
    static final List<String> FONT_SIZES
        = List.of("60%", "80%", "100%", "120%", "140%", "160%");

    static FontInfo createFontInfo(ReadOnlyAppSetting setting) {
        Objects.requireNonNull(setting);
        // When the default-font flag is set, the stored family and size are ignored.
        if (setting.isDefaultFontUsed()) {
            return FontInfo.createDefault();
        }
        return FontInfo.create(setting.getFontFamily(), setting.getFontSize());
    }

    /**
     * パーセント記号付きの文字列をint値へ変換します。
     * @param fontSize 本クラスで定義された定数のいずれか
     */
    static int toPercentValue(String fontSize) {
        StringUtil.requireNonEmpty(fontSize);
        // Removes every "%" and parses the rest, so "120%" gives 120; non-numeric text throws
        // NumberFormatException.
        String s = fontSize.replace("%", "");
        return Integer.parseInt(s);
    }
}
