package selnoro.model.base;

import java.time.LocalDateTime;
import java.util.Optional;

/**
 * ログエントリの情報を持つオブジェクトです。
 */
public interface ReadOnlyLogItem {
    /**
     * ログエントリのヘッダー情報を参照して返します。
     * @return  参照結果
     */
    ReadOnlyLogItemHeader getLogItemHeader();
    /**
     * ログエントリの本文を参照して返します。
     */
    String getBody();
    /**
     * ログエントリの廃棄日時を参照して返します。
     * @return  廃棄日時。廃棄ボックスに存在しない場合は空を返します。
     */
    Optional<LocalDateTime> getTrashedAt();
}
