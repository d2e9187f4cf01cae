/*
 * Holds what each tree node shows and does: a required name, an optional item count and a required
 * action run when the node is selected.
 */
package selnoro.fxcontroller;

import java.util.Objects;
import java.util.OptionalLong;

class LogItemSelectTreeValue {

    @FunctionalInterface
    interface SelectedListener {
        void onSelected();
    }

    private final String name;

    /**
     * Null for group nodes that show no count; non-null for nodes that list items.
     */
    private final Long count;

    private final SelectedListener selectedListener;

    LogItemSelectTreeValue(String name, Long count, SelectedListener selectedListener) {
        this.name = Objects.requireNonNull(name);
        this.count = count;
        this.selectedListener = Objects.requireNonNull(selectedListener);
    }

    String getName() {
        return name;
    }

    OptionalLong getCount() {
        // Turns the nullable count into an OptionalLong, so callers can tell "no count" apart from
        // a count of zero.
        return count == null ? OptionalLong.empty() : OptionalLong.of(count);
    }

    void notifySelected() {
        selectedListener.onSelected();
    }

}
