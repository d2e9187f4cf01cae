/*
 * Builds the main screen's navigation tree from the log item index cache. The tree has a root with
 * an empty name and children for recent updates, trash, past logs grouped by year and month,
 * categories and tags. Each node carries a LogItemSelectTreeValue whose selected action either
 * passes a fixed id list to the Listener at once or submits a SelectedTask to the executor. That
 * task queries the cache and passes the resulting ids to the Listener when it completes. The
 * expansion state of the past-log, year, category and tag nodes is read from the tree view setting
 * when built and written back whenever the user expands or collapses them.
 */
package selnoro.fxcontroller;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.FutureTask;

import javafx.collections.ObservableList;
import javafx.scene.control.TreeItem;

import selnoro.RS;
import selnoro.app.UiSetting;
import selnoro.common.LoggerMixin;
import selnoro.common.SingleTaskExecutor;
import selnoro.model.base.LogItemCategory;
import selnoro.model.base.LogItemId;
import selnoro.model.base.LogItemTag;
import selnoro.model.cache.CacheManager;
import selnoro.model.cache.index.LogItemIndexCache;
import selnoro.model.cache.index.ValueAndCount;

/**
 * メイン画面のツリーの作成を担当します。
 */
class LogItemSelectTreeItemBuilder implements LoggerMixin {

    /**
     * For SelectedTask results, this is called on whichever thread completes the task, not
     * necessarily the JavaFX application thread.
     */
    @FunctionalInterface
    interface Listener {
        /**
         * ツリーを選択した際に、ツリーに対応する記事の取得が完了すると、通知されます。
         */
        void onLogItemIdsSelected(List<LogItemId> ids);
    }

    /**
     * Both source and target of expansion state: build reads it, and the expansion listeners write
     * it back.
     */
    private final UiSetting.MainSceneTreeViewSetting setting;

    private final AppAlerts appAlerts;

    private final CacheManager cacheManager;

    /**
     * Runs the cache queries for year, month, category and tag nodes, so selecting those nodes
     * does not block the caller.
     */
    private final SingleTaskExecutor executor;

    private final Listener listener;

    LogItemSelectTreeItemBuilder(UiSetting.MainSceneTreeViewSetting setting,
                                 AppAlerts appAlerts,
                                 CacheManager cacheManager,
                                 SingleTaskExecutor executor,
                                 Listener listener) {

        this.setting = Objects.requireNonNull(setting);
        this.appAlerts = Objects.requireNonNull(appAlerts);
        this.cacheManager = Objects.requireNonNull(cacheManager);
        this.executor = Objects.requireNonNull(executor);
        this.listener = Objects.requireNonNull(listener);
    }

    /**
     * Only the counts and the recent and trashed id lists are read here; per-node id lists are
     * queried later when a node is selected. Any SQLException from those reads aborts the whole
     * build.
     */
    TreeItem<LogItemSelectTreeValue> build() throws SQLException {

        LogItemIndexCache indexCache = cacheManager.getLogItemIndexCache();

        TreeItem<LogItemSelectTreeValue> parentTreeItem;
        { // <-- Root

            // ルートを創成する。
            TreeItem<LogItemSelectTreeValue> root = createSelectedTreeItem("", () -> {
                // Selecting the root reports an empty list, which clears whatever items were
                // shown.
                listener.onLogItemIdsSelected(Collections.emptyList());
            });

            // ルートの子を構築する。
            ObservableList<TreeItem<LogItemSelectTreeValue>> rootChildren = root.getChildren();

            root.setExpanded(true);

            // 最近の情報を構成する。
            rootChildren.add(createRecentUpdateTreeItem(indexCache));
            // ごみ箱を構成する。
            createTrashedTreeItem(indexCache).ifPresent(rootChildren::add);

            // 過去ログを構成する。
            createPastTreeItem(indexCache).ifPresent(rootChildren::add);

            // カテゴリを構成する。
            createCategoryTreeItem(indexCache).ifPresent(rootChildren::add);

            // タグを構成する。
            createTagTreeItem(indexCache).ifPresent(rootChildren::add);

            parentTreeItem = root;
        } // --> Root

        return parentTreeItem;
    }

    /**
     * 最新の更新を構成します。
     */
    private TreeItem<LogItemSelectTreeValue> createRecentUpdateTreeItem(LogItemIndexCache indexCache) throws SQLException {
        // 最新 100 件まで選択するものとする。
        List<LogItemId> ids = indexCache.getRecentLogItemIds(100);

        TreeItem<LogItemSelectTreeValue> recentTreeItem
                = createSelectedTreeItem(RS.getCommonRecentUpdate(), Long.valueOf(ids.size()), () -> listener.onLogItemIdsSelected(ids));

        return recentTreeItem;
    }

    /**
     * ごみ箱を構成します。
     */
    private Optional<TreeItem<LogItemSelectTreeValue>> createTrashedTreeItem(LogItemIndexCache indexCache) throws SQLException {
        List<LogItemId> ids = indexCache.getTrashedLogItemIds();

        // With nothing in the trash, the trash node is left out entirely rather than shown with a
        // zero count.
        if (ids.isEmpty()) {
            return Optional.empty();
        }

        TreeItem<LogItemSelectTreeValue> treeItem
                = createSelectedTreeItem(RS.getCommonTrashBox(), Long.valueOf(ids.size()), () -> listener.onLogItemIdsSelected(ids));

        return Optional.of(treeItem);
    }

    /**
     * 過去ログを構成します。
     */
    private Optional<TreeItem<LogItemSelectTreeValue>> createPastTreeItem(LogItemIndexCache indexCache) throws SQLException {

        List<ValueAndCount<String>> yearMonthCounts = indexCache.getYearMonthAndCounts();
        if (yearMonthCounts.isEmpty()) {
            return Optional.empty();
        }

        // Selecting the group node itself reports an empty list; only its year and month children
        // query ids.
        TreeItem<LogItemSelectTreeValue> parentTreeItem
                = createSelectedTreeItem(RS.getCommonPastLog(), () -> listener.onLogItemIdsSelected(Collections.emptyList()),
                                         setting.isPastRootExpanded(),
                                         setting::setPastRootExpanded);

        // A LinkedHashMap keeps years in the order the cache returned the year-month values.
        Map<String, List<ValueAndCount<String>>> yearMap = new LinkedHashMap<>();
        for (ValueAndCount<String> valueAndCount : yearMonthCounts) {
            // The grouping key is the first four characters of each value, which therefore must
            // start with a four-digit year. A value shorter than four characters throws
            // StringIndexOutOfBoundsException.
            String year = valueAndCount.getValue().substring(0, 4);
            List<ValueAndCount<String>> list = yearMap.computeIfAbsent(year, s -> new ArrayList<>());
            list.add(valueAndCount);
        }

        // Years that no longer have any items are dropped from the saved expanded set, so it does
        // not keep stale entries.
        setting.getPastYearExpandedSet().retainAll(yearMap.keySet());

        ObservableList<TreeItem<LogItemSelectTreeValue>> parentChildren = parentTreeItem.getChildren();
        for (Map.Entry<String, List<ValueAndCount<String>>> entry : yearMap.entrySet()) {

            String year = entry.getKey();

            // A year's count is the sum of its months' counts. For example, months with 3 and 5
            // items give a year node showing 8.
            TreeItem<LogItemSelectTreeValue> yearItem = createSelectedTreeItem(year, getTotalCount(entry.getValue()),
                                                                               () -> {
                                                                                   // The year query runs on the executor, and its ids
                                                                                   // reach the listener from SelectedTask.done.
                                                                                   executor.submit(new SelectedTask(() -> {
                                                                                       return indexCache.getLogItemIdsByYear(year);
                                                                                   }));
                                                                               },
                                                                               setting.getPastYearExpandedSet().contains(year),
                                                                               expanded -> {
                                                                                   if (expanded) {
                                                                                       setting.getPastYearExpandedSet().add(year);
                                                                                   } else {
                                                                                       setting.getPastYearExpandedSet().remove(
                                                                                               year);
                                                                                   }
                                                                               });
            parentChildren.add(yearItem);

            // 子要素を設定します。
            yearItem.getChildren().addAll(createYearMonthTreeItem(entry.getValue(), indexCache));
        }

        return Optional.of(parentTreeItem);
    }

    private List<TreeItem<LogItemSelectTreeValue>> createYearMonthTreeItem(
            List<ValueAndCount<String>> src, LogItemIndexCache indexCache) {

        List<TreeItem<LogItemSelectTreeValue>> treeItems = new ArrayList<>();
        for (ValueAndCount<String> yearMonthCount : src) {
            // Only the label swaps hyphens for slashes; the query below still uses the unmodified
            // value.
            String yearMonth = yearMonthCount.getValue().replace("-", "/");
            TreeItem<LogItemSelectTreeValue> treeItem = createSelectedTreeItem(yearMonth, yearMonthCount.getCount(),
                                                                               () -> {
                                                                                   executor.submit(new SelectedTask(() -> {
                                                                                       return indexCache.getLogItemIdsByYearMonth(
                                                                                               yearMonthCount.getValue());
                                                                                   }));
                                                                               });
            treeItems.add(treeItem);
        }

        return treeItems;
    }

    /**
     * カテゴリを構成します。
     */
    private Optional<TreeItem<LogItemSelectTreeValue>> createCategoryTreeItem(LogItemIndexCache indexCache)
            throws SQLException {

        List<ValueAndCount<LogItemCategory>> categoryCounts = indexCache.getAllLogItemCategoriesAndCounts();
        if (categoryCounts.isEmpty()) {
            return Optional.empty();
        }

        // ルートを創成する。
        TreeItem<LogItemSelectTreeValue> parentTreeItem
                = createSelectedTreeItem(RS.getCommonCategory(), () -> listener.onLogItemIdsSelected(Collections.emptyList()),
                                         setting.isCategoryExpanded(),
                                         setting::setCategoryExpanded);

        ObservableList<TreeItem<LogItemSelectTreeValue>> parentChildren = parentTreeItem.getChildren();
        for (ValueAndCount<LogItemCategory> categoryCount : categoryCounts) {
            String name = categoryCount.getValue().getName();
            // An empty category name is shown with the "nothing" label, but the query still uses
            // the original category object.
            if (name.isEmpty()) {
                name = RS.getCommonNothing();
            }
            TreeItem<LogItemSelectTreeValue> treeItem =
                    createSelectedTreeItem(name, categoryCount.getCount(),
                                           () -> {
                                               executor.submit(new SelectedTask(() -> {
                                                   return indexCache.getLogItemIds(categoryCount.getValue());
                                               }));
                                           });

            parentChildren.add(treeItem);
        }

        return Optional.of(parentTreeItem);
    }

    /**
     * タグを構成します。
     */
    private Optional<TreeItem<LogItemSelectTreeValue>> createTagTreeItem(LogItemIndexCache indexCache) throws SQLException {

        List<ValueAndCount<LogItemTag>> tagCounts = indexCache.getAllLogItemTagsAndCounts();
        if (tagCounts.isEmpty()) {
            return Optional.empty();
        }

        // ルートを創成する。
        TreeItem<LogItemSelectTreeValue> parentTreeItem
                = createSelectedTreeItem(RS.getCommonTag(), () -> {
            listener.onLogItemIdsSelected(Collections.emptyList());
        }, setting.isTagExpanded(), setting::setTagExpanded);

        ObservableList<TreeItem<LogItemSelectTreeValue>> parentChildren = parentTreeItem.getChildren();
        for (ValueAndCount<LogItemTag> tagCount : tagCounts) {
            // Tag names are shown as they are, with no substitute for an empty name, unlike
            // categories.
            TreeItem<LogItemSelectTreeValue> treeItem =
                    createSelectedTreeItem(tagCount.getValue().getName(), tagCount.getCount(),
                                           () -> {
                                               executor.submit(new SelectedTask(() -> {
                                                   return indexCache.getLogItemIds(tagCount.getValue());
                                               }));
                                           });

            parentChildren.add(treeItem);
        }

        return Optional.of(parentTreeItem);
    }

    /**
     * Passes a null count, so the node's getCount is empty and no number is shown for group
     * labels.
     */
    private TreeItem<LogItemSelectTreeValue> createSelectedTreeItem(
            String name, LogItemSelectTreeValue.SelectedListener selectedListener) {

        return createSelectedTreeItem(name, null, selectedListener);
    }

    /**
     * @param name             ツリーの文字列
     * @param selectedListener ユーザがtreeItemを選択すると、呼び出されます。
     */
    private TreeItem<LogItemSelectTreeValue> createSelectedTreeItem(
            String name,
            LogItemSelectTreeValue.SelectedListener selectedListener,
            boolean expanded,
            OnExpandedListener onExpandedListener) {

        return createSelectedTreeItem(name, null, selectedListener, expanded, onExpandedListener);
    }

    private TreeItem<LogItemSelectTreeValue> createSelectedTreeItem(
            String name, Long count, LogItemSelectTreeValue.SelectedListener selectedListener) {

        // Leaf nodes start collapsed and have no expansion listener, so their state is never
        // saved.
        return createSelectedTreeItem(name, count, selectedListener, false, null);
    }

    /**
     * @param name             ツリーの文字列
     * @param selectedListener ユーザがtreeItemを選択すると、呼び出されます。
     */
    private TreeItem<LogItemSelectTreeValue> createSelectedTreeItem(
            String name,
            Long count,
            LogItemSelectTreeValue.SelectedListener selectedListener,
            boolean expanded,
            OnExpandedListener onExpandedListener) {

        TreeItem<LogItemSelectTreeValue> treeItem =
                new TreeItem<>(new LogItemSelectTreeValue(name, count, selectedListener));

        // The initial state is applied before the listener is attached, so restoring saved state
        // does not write it straight back to the setting.
        treeItem.setExpanded(expanded);
        if (onExpandedListener != null) {
            treeItem.expandedProperty().addListener((observable, oldValue, newValue) -> {

                logFine("onExpanded : name = " + name + " : expanded = " + newValue);
                onExpandedListener.onExpanded(newValue);
            });
        }

        return treeItem;
    }

    @FunctionalInterface
    private interface OnExpandedListener {
        void onExpanded(boolean newValue);
    }

    /**
     * FutureTask calls done once the callable finishes, throws or is cancelled. get then either
     * returns the ids or rethrows, and a failure in the query arrives as ExecutionException, which
     * is handed to ExceptionCareFunctions together with appAlerts.
     */
    private class SelectedTask extends FutureTask<List<LogItemId>> {

        SelectedTask(Callable<List<LogItemId>> callable) {
            super(callable);
        }

        @Override
        protected void done() {
            super.done();

            ExceptionCareFunctions.run(appAlerts, () -> {
                try {
                    List<LogItemId> ids = get();
                    listener.onLogItemIdsSelected(ids);
                } catch (CancellationException | InterruptedException e) {
                    // 何もしません。
                }
            });
        }

    }

    /**
     * Returns 0 for an empty list; counts are added as longs.
     */
    private long getTotalCount(List<ValueAndCount<String>> list) {
        long totalCount = 0;
        for (ValueAndCount<String> value : list) {
            totalCount += value.getCount();
        }
        return totalCount;
    }
}
