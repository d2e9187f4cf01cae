/*
 * Tree cell that shows each LogItemSelectTreeValue by name, adding its count in parentheses when
 * one is present.
 */
package selnoro.fxcontroller;

import java.util.OptionalLong;

import javafx.scene.control.TreeCell;

/** TreeCell */
class ActionTreeCell extends TreeCell<LogItemSelectTreeValue> {
    /**
     * 項目を更新
     *
     * @param item 値
     * @param empty 空フラグ
     */
    @Override
    protected void updateItem(LogItemSelectTreeValue item, boolean empty) {
        super.updateItem(item, empty);
        if (empty) {
            // Clearing the text stops a reused empty cell from showing its previous item.
            setText(null);
            return;
        }

        OptionalLong count = item.getCount();
        if (count.isEmpty()) {
            setText(item.getName());
        } else {
            setText(item.getName() + "(" + count.getAsLong() + ")");
        }
    }
}
