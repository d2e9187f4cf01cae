/*
 * Pairs a log item header with an optional cover image as the data for one row of the log list.
 * The header is required and the image may be absent, in which case getCoverImage returns empty.
 */
package selnoro.fxcontroller;

import java.util.Objects;
import java.util.Optional;

import javafx.scene.image.Image;

import selnoro.model.base.ReadOnlyLogItemHeader;

/**
 * ログアイテム一覧を表示するためのデータを保持するクラスです。
 * 
 */
class LogHeadline {

    /**
     * Size limits for the cover image, 100 by 100.
     */
    static final int IMAGE_WIDTH_MAX  = 100;
    static final int IMAGE_HEIGHT_MAX = 100;

    private final ReadOnlyLogItemHeader logItemHeader;
    private final Image coverImage;

    /** {@code logItemHeader}は{@code null}が許されません。{@code coverImage}は{@code null}を指定できます。 */
    LogHeadline(ReadOnlyLogItemHeader logItemHeader, Image coverImage) {
        this.logItemHeader   = Objects.requireNonNull(logItemHeader);
        // Null is allowed here and means the item has no cover image.
        this.coverImage      = coverImage;
    }

    ReadOnlyLogItemHeader getLogItemHeader() { return logItemHeader; }
    /**
     * ログに表紙画像が設定されていない場合は、空を返します。
     */
    Optional<Image> getCoverImage()   { return Optional.ofNullable(coverImage); }
}
