package selnoro.model.base;

import java.time.LocalDateTime;
import java.util.List;

/**
 * ログエントリのヘッダー情報を保持します。
 */
public interface ReadOnlyLogItemHeader {
    /**
     * ログエントリIDを参照して返します。
     */
    LogItemId getId();
    /**
     * 更新日時を参照して返します。
     */
    LocalDateTime getUpdatedAt();
    /**
     * タイトルを参照して返します。
     */
    String getTitle();
    /**
     * カテゴリーを参照して返します。
     */
    LogItemCategory getCategory();
    /**
     * タグリストを参照して返します。
     */
    List<LogItemTag> getTagList();
}
