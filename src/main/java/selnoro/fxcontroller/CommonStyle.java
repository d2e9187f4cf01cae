package selnoro.fxcontroller;

import java.util.Objects;

/** 共通スタイル */
class CommonStyle {
    /** フォント情報 */
    private final FontInfo fontInfo;

    /**
     * コンストラクタ
     *
     * @param fontInfo フォント情報
     */
    CommonStyle(FontInfo fontInfo) {
        // Holds the font info shared by the windows and alerts of this package. It must not be
        // null.
        this.fontInfo = Objects.requireNonNull(fontInfo);
    }

    /**
     * フォント情報を取得
     *
     * @return フォント情報
     */
    FontInfo getFontInfo() {
        return fontInfo;
    }
}
