/*
 * Small helpers for JavaFX controls: reading a combo box value as an `Optional`, showing or hiding
 * a node together with its layout space, and replacing a list element in place.
 */
package selnoro.fxcontroller;

import java.util.Objects;
import java.util.Optional;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;

class UiControlUtil {
    private UiControlUtil() {
    }

    static <T> Optional<T> getValue(ComboBox<T> comboBox) {
        Objects.requireNonNull(comboBox);

        return Optional.ofNullable(comboBox.getValue());
    }

    static void setVisible(Node node, boolean visible) {
        Objects.requireNonNull(node);

        if (visible) {
            node.setVisible(true);
            // Toggling `managed` together with `visible` makes a hidden node give up its layout
            // space instead of leaving a blank gap.
            node.setManaged(true);

        } else {
            node.setVisible(false);
            node.setManaged(false);
        }
    }

    static <T> void updateItem(ObservableList<T> list, T item) {
        Objects.requireNonNull(list);
        Objects.requireNonNull(item);

        int index = list.indexOf(item);
        // An item not in the list is ignored rather than added.
        if (index == -1) {
            return;
        }

        // Writing the element back at the index of an equal element replaces it, and list
        // listeners see a replacement at that index. This also refreshes the row when the instance
        // is the same one.
        list.set(index, item);
    }
}
