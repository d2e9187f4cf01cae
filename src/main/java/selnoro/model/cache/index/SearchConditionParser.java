/*
 * Turns search text into a SearchCondition with a two-state machine. Pieces from
 * SearchConditionParserHelper.splitPhrase are fed in one at a time; each state adds conditions to
 * the shared builder and returns the state for the next piece. The words state records a phrase.
 * The operator state reads a lone "or" as OR and otherwise inserts an implicit AND before the
 * phrase. For the pieces a, b, or, c, the result is PHRASE a, AND, PHRASE b, OR, PHRASE c.
 */
package selnoro.model.cache.index;

/**
 * 検索フレーズから{@link SearchCondition}クラスのインスタンスを取得します。
 */
public class SearchConditionParser {

    /**
     * 検索フレーズから{@link SearchCondition}クラスのインスタンスを取得します。
     *
     * @param text 検索フレーズ
     * @return 検索フレーズから構築された{@link SearchCondition}クラスのインスタンス
     */
    public static SearchCondition parse(final String text) {
        final var builder = new SearchConditionImpl.Builder();
        State state = new WordsState(builder);

        for (var phrase : SearchConditionParserHelper.splitPhrase(text)) {
            state = state.handle(phrase);
        }

        // If splitPhrase yields no pieces, the condition list is empty.
        return builder.build();
    }

    /**
     * 状態クラス
     */
    /* package */ abstract static class State {

        /**
         * 検索条件ビルダー
         */
        protected final SearchConditionImpl.Builder builder;

        /* package */ State(final SearchConditionImpl.Builder builder) {
            super();

            this.builder = builder;
        }

        /**
         * このオブジェクトに与えられるフレーズを処理します。
         * <p>
         * 次の状態として、<code>this</code>を含むオブジェクトを返すことで状態遷移が行われます。
         *
         * @param phrase フレーズ
         * @return 次の状態
         */
        /* package */ abstract State handle(Phrase phrase);
    }

    /**
     * 単語を処理する状態
     */
    private static class WordsState extends State {

        /* package */ WordsState(final SearchConditionImpl.Builder builder) {
            super(builder);
        }

        @Override
        public State handle(final Phrase phrase) {
            builder.addWords(phrase.getWords());
            return new OperatorState(builder);
        }
    }

    /**
     * 演算子(AND/OR)を処理する状態
     */
    private static class OperatorState extends State {

        /* package */ OperatorState(final SearchConditionImpl.Builder builder) {
            super(builder);
        }

        @Override
        public State handle(final Phrase phrase) {
            if (isOrPhrase(phrase)) {
                builder.addOr();
                // After OR, the next piece is always taken as words, even if it is "or" itself;
                // text that ends in "or" leaves a trailing OR condition.
                return new WordsState(builder);
            } else {
                builder.addAnd();
                builder.addWords(phrase.getWords());
                // Staying in this state lets each further piece add another AND plus phrase pair.
                return this;
            }
        }
    }

    private static boolean isOrPhrase(final Phrase phrase) {
        // 単語数が1以外の場合はORとみなさない
        if (phrase.getWords().size() != 1) {
            return false;
        }

        var word = phrase.getWords().get(0);
        // Case is ignored, so "OR" and "Or" also count, while a multiword phrase that contains
        // "or" does not.
        return "or".equalsIgnoreCase(word);
    }
}
