/*
 * Holds the ordered condition list that a parsed search produces: phrase entries carrying word
 * lists, separated by AND or OR operator entries. The Builder appends entries in the order its add
 * methods are called. build() wraps the builder's own list, so the built condition sees any
 * entries added to the builder afterwards. Operator entries throw from getPhrase, so readers must
 * check getType first, as the full-text query code does when binding phrase parameters.
 */
package selnoro.model.cache.index;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 検索条件を表します。
 */
class SearchConditionImpl implements SearchCondition {

    /**
     * 検索項目リスト
     */
    private final List<Condition> conditions;

    @Override
    public List<Condition> getConditions() {
        // Returns the stored list itself, in exactly the order the builder's add calls were made.
        return conditions;
    }

    /* package */ SearchConditionImpl(final List<Condition> conditions) {
        super();

        this.conditions = Objects.requireNonNull(conditions);
    }

    /**
     * ビルダー
     */
    /* package */ static class Builder {

        /**
         * 検索項目リスト
         */
        private final List<Condition> conditions = new ArrayList<>();

        /**
         * このインスタンスを元に{@link SearchConditionImpl}クラスの新しいインスタンスを構築します。
         *
         * @return このインスタンスの内容を持つ{@link SearchConditionImpl}クラスの新しいインスタンス
         */
        /* package */ SearchConditionImpl build() {
            // Several builds from one builder share the same list.
            return new SearchConditionImpl(conditions);
        }

        /**
         * AND検索項目を追加します。
         */
        /* package */ void addAnd() {
            conditions.add(
                    new Condition() {

                        @Override
                        public Type getType() {
                            return Type.AND;
                        }

                        @Override
                        public Phrase getPhrase() {
                            // Operators carry no words; only PHRASE entries may be asked for a
                            // phrase.
                            throw new UnsupportedOperationException();
                        }
                    }
            );
        }

        /**
         * OR検索項目を追加します。
         */
        /* package */ void addOr() {
            conditions.add(
                    new Condition() {

                        @Override
                        public Type getType() {
                            return Type.OR;
                        }

                        @Override
                        public Phrase getPhrase() {
                            // Same rule as AND: OR entries have no phrase.
                            throw new UnsupportedOperationException();
                        }
                    }
            );
        }

        /**
         * フレーズ検索項目を追加します。
         *
         * @param words 単語リスト
         */
        /* package */ void addWords(final List<String> words) {
            conditions.add(
                    new Condition() {

                        @Override
                        public Type getType() {
                            return Type.PHRASE;
                        }

                        @Override
                        public Phrase getPhrase() {
                            // A new Phrase wrapping the same words list is created on every call.
                            return new Phrase(words);
                        }
                    }
            );
        }
    }
}
