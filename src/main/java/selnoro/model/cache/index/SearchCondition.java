package selnoro.model.cache.index;

import java.util.List;

/**
 * 検索条件を表します。
 */
interface SearchCondition {

    /**
     * 検索項目の種別を表します。
     */
    enum Type {
        /**
         * フレーズ
         */
        PHRASE,
        /**
         * AND
         */
        AND,
        /**
         * OR
         */
        OR
    }

    /**
     * 検索項目を表します。
     */
    interface Condition {

        /**
         * 検索項目の種別を取得します。
         *
         * @return 検索項目の種類
         */
        Type getType();

        /**
         * 検索項目の単語リストを取得します。
         *
         * @return フレーズ。単語リスト
         * @throws UnsupportedOperationException 検索項目が{@link Type#PHRASE}の場合以外はスローされます。
         */
        Phrase getPhrase();
    }

    /**
     * 検索項目リストを取得します。
     *
     * @return 検索項目リスト
     */
    List<Condition> getConditions();
}
