/*
 * Adds suggestion ordering to a ComboBox. Whenever the popup opens, items that match the typed
 * text move to the front, and when it closes the original order comes back.
 */
package selnoro.fxcontroller;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import javafx.collections.FXCollections;
import javafx.scene.control.ComboBox;

import selnoro.common.Logger;
import selnoro.common.StringUtil;

/** 自動補完が機能するコンボボックス */
class AutoCompleteComboBox {
    /**
     * 自動補完を設定
     *
     * @param comboBox コンボボックス
     * @param items 選択肢テキスト
     */
    static void setAutoComplete(ComboBox<String> comboBox, List<String> items) {
        // The default match is a case-insensitive substring test, so typing ab matches Cabin.
        setAutoComplete(comboBox, items, (typedText, item) -> item.toLowerCase().contains(typedText.toLowerCase()));
    }

    /**
     * 自動補完を設定
     *
     * @param comboBox コンボボックス
     * @param items 選択肢
     * @param comparator 比較器
     * @param <T> 項目クラス
     */
    private static <T> void setAutoComplete(ComboBox<T> comboBox, List<T> items, Comparator<T> comparator) {
        Objects.requireNonNull(comboBox);
        Objects.requireNonNull(items);
        Objects.requireNonNull(comparator);

        // FXCollections.observableList wraps the caller's list rather than copying it, and that
        // same list is put back each time the popup hides.
        comboBox.setItems(FXCollections.observableList(items));

        comboBox.showingProperty().addListener((observable, oldValue, newValue) -> {
            Logger.fine("AutoCompleteComboBox : showing : newValue = " + newValue);
            if (newValue) {
                // 一致するものを前に
                String text = comboBox.getEditor().getText();
                // When nothing has been typed, the current order is kept as it is.
                if (!StringUtil.isEmpty(text)) {
                    var list = new LinkedList<T>();
                    for (T item : items) {
                        if (comparator.matches(text, item)) {
                            // addFirst reverses the matches: items a1, b, a2 with typed text a
                            // become a2, a1, b, while the items that don't match keep their order
                            // at the back.
                            list.addFirst(item);
                        } else {
                            list.addLast(item);
                        }
                    }
                    comboBox.setItems(FXCollections.observableList(list));
                }
            } else {
                // 元の順序に戻す
                comboBox.setItems(FXCollections.observableList(items));
            }
        });
    }

    /**
     * 文字列とアイテムの比較
     *
     * @param <T> アイテムクラス
     */
    interface Comparator<T> {
        /**
         * 一致?
         *
         * @param typedText 入力テキスト
         * @param item アイテム
         * @return {@code true} 一致(アイテムが表示されたときに前に)
         */
        boolean matches(String typedText, T item);
    }
}
