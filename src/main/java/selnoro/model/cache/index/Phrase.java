package selnoro.model.cache.index;

import java.util.List;
import java.util.Objects;

/**
 * フレーズを表します。
 */
class Phrase {

    /**
     * 単語リスト
     */
    private final List<String> words;

    /**
     * 単語リストを指定して{@link Phrase}クラスの新しいインスタンスを構築します。
     *
     * @param words 単語リスト
     */
    Phrase(final List<String> words) {
        // The list is stored as passed, not copied.
        this.words = Objects.requireNonNull(words);
    }

    /**
     * 単語を指定して{@link Phrase}クラスの新しいインスタンスを構築します。
     *
     * @param word 単語
     */
    Phrase(final String word) {
        // List.of rejects a null word with NullPointerException.
        this(List.of(word));
    }

    /**
     * 単語リストを取得します。
     *
     * @return 単語リスト
     */
    List<String> getWords() {
        return words;
    }
}
