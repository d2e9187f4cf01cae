/*
 * Moves a stored log item into or out of the trash. Each method opens an edit store through
 * LogItemStoreFactory and clones the store's source item as trashed or recovered. It then commits
 * that clone as a draft, returning what commit returns. The overloads taking an id re-read the
 * item's index file, so they can also throw SAXException. The overloads taking an item use it as
 * given.
 */
package selnoro.model.store;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.Objects;

import selnoro.model.base.DraftLogItemUtil;
import selnoro.model.base.DuplicateLogItemIdException;
import selnoro.model.base.LogItemFactory;
import selnoro.model.base.LogItemId;
import selnoro.model.base.ReadOnlyLogItem;

import org.xml.sax.SAXException;

public class LogItemStoreUtil {
    /**
     * A null id reaches the factory's requireNonNull and a null factory fails on the first call,
     * so both end in NullPointerException.
     */
    public static ReadOnlyLogItem updateAsTrashed(
            LogItemId id, LogItemStoreFactory factory
    ) throws IOException, SAXException {
        LogItemStore store = factory.createLogItemStoreAsEdit(id);
        ReadOnlyLogItem sourceLogItem = store.getSourceLogItem();
        ReadOnlyLogItem trashedLogItem = LogItemFactory.create()
                .cloneAsTrashed(sourceLogItem, LocalDateTime.now());
        try {
            return store.commit(DraftLogItemUtil.create(trashedLogItem));
        } catch (DuplicateLogItemIdException e) {
            throw new RuntimeException(e);
        }
    }

    public static ReadOnlyLogItem updateAsTrashed(
            ReadOnlyLogItem logItem, LogItemStoreFactory factory
    ) throws IOException {
        LogItemStore store = factory.createLogItemStoreAsEdit(logItem);
        ReadOnlyLogItem sourceLogItem = store.getSourceLogItem();
        ReadOnlyLogItem trashedLogItem = LogItemFactory.create()
                .cloneAsTrashed(sourceLogItem, LocalDateTime.now());
        try {
            return store.commit(DraftLogItemUtil.create(trashedLogItem));
        } catch (DuplicateLogItemIdException e) {
            throw new RuntimeException(e);
        }
    }

    public static ReadOnlyLogItem updateAsRecovered(
            LogItemId id, LogItemStoreFactory factory
    ) throws IOException, SAXException {
        LogItemStore store = factory.createLogItemStoreAsEdit(id);
        ReadOnlyLogItem sourceLogItem = store.getSourceLogItem();
        // Unlike trashing, recovery takes no time value.
        ReadOnlyLogItem recovered = LogItemFactory.create().cloneAsRecovered(sourceLogItem);
        try {
            return store.commit(DraftLogItemUtil.create(recovered));
        } catch (DuplicateLogItemIdException e) {
            throw new RuntimeException(e);
        }
    }

    public static ReadOnlyLogItem updateAsRecovered(
            ReadOnlyLogItem logItem, LogItemStoreFactory factory
    ) throws IOException {
        // Only this overload checks its arguments up front; the others fail later with the same
        // NullPointerException.
        Objects.requireNonNull(logItem);
        Objects.requireNonNull(factory);

        LogItemStore store = factory.createLogItemStoreAsEdit(logItem);
        ReadOnlyLogItem sourceLogItem = store.getSourceLogItem();
        ReadOnlyLogItem recovered = LogItemFactory.create().cloneAsRecovered(sourceLogItem);
        try {
            return store.commit(DraftLogItemUtil.create(recovered));
        } catch (DuplicateLogItemIdException e) {
            throw new RuntimeException(e);
        }
    }
}
