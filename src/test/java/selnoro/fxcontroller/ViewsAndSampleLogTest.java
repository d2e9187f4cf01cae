/*
 * Drives the JavaFX views and the sample log against real files in temporary directories. The
 * toolkit is started once for the class. Every access to a control goes through onFx, which runs a
 * callable on the FX application thread and waits for its result. waitFor polls a condition
 * through onFx until it holds or sixty seconds pass. commit stores a draft item with a given time,
 * category and tags and registers it in the cache, so tests can prepare trees, searches and trash
 * without the UI. names renders one tree level as "name=count" strings, which keeps the
 * comparisons compact.
 */
package selnoro.fxcontroller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TreeItem;
import javafx.scene.text.Font;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import selnoro.RS;
import selnoro.app.AppPaths;
import selnoro.app.AppPathsFiles;
import selnoro.app.AppSetting;
import selnoro.app.AppThread;
import selnoro.app.AppThreadSecurityFiles;
import selnoro.app.UiSetting;
import selnoro.common.SecurityFiles;
import selnoro.common.SingleTaskExecutor;
import selnoro.model.base.AttachedFile;
import selnoro.model.base.DelayTaskManager;
import selnoro.model.base.DelayedAttachedFile;
import selnoro.model.base.DraftLogItem;
import selnoro.model.base.LogItemCategory;
import selnoro.model.base.LogItemId;
import selnoro.model.base.LogItemTag;
import selnoro.model.base.ReadOnlyLogItem;
import selnoro.model.base.UserLogPaths;
import selnoro.model.context.UserLogContext;
import selnoro.model.store.LogItemStoreFactory;
import selnoro.model.store.LogItemStoreUtil;

/**
 * Runs on a display (xvfb-run in CI): the views are loaded by the JavaFX toolkit.
 */
class ViewsAndSampleLogTest {

    @BeforeAll
    static void startToolkit() {
        // Platform.startup may run only once per JVM, which is why it sits in BeforeAll. The empty
        // runnable is all this startup needs.
        Platform.startup(() -> {
        });
        // Closing the main window of one test must not end the toolkit for the next.
        Platform.setImplicitExit(false);
        // AppThread gets its FX-thread check as a predicate before any controller is created.
        AppThread.init(Platform::isFxApplicationThread);
    }

    @Test
    void everyStringOfTheBundleIsThere() throws Exception {
        // Each public static String method of RS is invoked with no arguments and must return
        // non-empty text. The method name is the failure message.
        for (Method m : RS.class.getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) && m.getReturnType() == String.class) {
                assertFalse(((String) m.invoke(null)).isEmpty(), m.getName());
            }
        }
    }

    @Test
    void firstStartCreatesTheSampleAndShowsItInTheMainWindow(@TempDir Path base) throws Exception {
        AppPathsFiles appPathsFiles = appPathsFiles(base);
        Stage stage = onFx(Stage::new);
        MainController main = onFx(() -> MainController.create(stage,
                new MainController.InitParams(appPathsFiles, AppSetting.create(), new UiSetting())));
        onFx(() -> {
            stage.show();
            return null;
        });

        // The root may be set only after show returns, so it is polled instead of read at once.
        waitFor(() -> main.logItemSelectTreeView.getRoot() != null);
        // Child 0 is the recent-updates node. Its count of 1 is the sample created on this first
        // start.
        TreeItem<LogItemSelectTreeValue> recent = onFx(() -> main.logItemSelectTreeView.getRoot().getChildren().get(0));
        assertEquals(RS.getCommonRecentUpdate(), recent.getValue().getName());
        assertEquals(1, recent.getValue().getCount().orElseThrow());
        // Selecting the node lists the sample, and selecting the headline shows it as a live item.
        onFx(() -> {
            main.logItemSelectTreeView.getSelectionModel().select(recent);
            return null;
        });
        waitFor(() -> main.logHeadlineListView.getItems().size() == 1);
        onFx(() -> {
            main.logHeadlineListView.getSelectionModel().select(0);
            return null;
        });
        waitFor(() -> main.logItemEditButton.isVisible());
        assertTrue(onFx(() -> main.logItemTrashButton.isVisible() && !main.logItemRecoverButton.isVisible()));

        // A search lists the live sample with a trashed item. Going from one straight to the other
        // swaps the buttons.
        LogItemId trashed;
        // A second context on the same user log dir adds an item and trashes it without the
        // window's knowledge. The try closes that context before the search runs.
        try (UserLogContext context = UserLogContext.create(appPathsFiles.getPaths().getUserLogDir())) {
            context.getCacheManager().initialize();
            LogItemStoreFactory factory = new LogItemStoreFactory(context.getPathsFiles());
            // The new item carries the sample's first tag, so searching for that tag lists both
            // items.
            trashed = commit(context, factory, LocalDateTime.of(2023, 1, 1, 0, 0), "", RS.getSampleTag1());
            context.getCacheManager().updateLogItem(LogItemStoreUtil.updateAsTrashed(trashed, factory));
        }
        onFx(() -> {
            main.searchField.setText(RS.getSampleTag1());
            main.onSearchAction();
            return null;
        });
        // A loaded headline replaces its row, which drops the selection, so the live item is
        // selected again until the trashed headline is shown.
        waitFor(() -> {
            main.logHeadlineListView.getSelectionModel().select(0);
            // The loop ends once the edit button shows for the live item and some visible cell
            // holds the trashed id with a graphic, which means that headline has loaded.
            return main.logItemEditButton.isVisible() && main.logHeadlineListView.lookupAll(".list-cell").stream()
                    .map(cell -> (LogHeadlineListCell) cell)
                    .anyMatch(cell -> trashed.equals(cell.getItem()) && cell.getGraphic() != null);
        });
        onFx(() -> {
            // The list items are LogItemId values, so the trashed item is selected by its id.
            main.logHeadlineListView.getSelectionModel().select(trashed);
            return null;
        });
        waitFor(() -> main.logItemRecoverButton.isVisible());
        // For a trashed item only the recover button shows; edit and trash are both hidden.
        assertFalse(onFx(() -> main.logItemEditButton.isVisible() || main.logItemTrashButton.isVisible()));

        onFx(() -> {
            stage.close();
            return null;
        });
        // After the stage closes, the UI setting file must exist in the app's base dir.
        assertTrue(Files.isRegularFile(appPathsFiles.getPaths().getUiSettingFile()));
        // Files.walk is in try-with-resources because its stream keeps directory handles open
        // until it is closed.
        try (var html = Files.walk(UserLogPaths.create(appPathsFiles.getPaths().getUserLogDir()).getHtmlDir())) {
            // The sample and the trashed item.
            assertEquals(2, html.filter(file -> file.getFileName().toString().equals("index.html")).count());
        }
    }

    @Test
    void treeHasItsSectionsInOrderWithCountsAndSelectsTheirItems(@TempDir Path dir) throws Exception {
        try (UserLogContext context = UserLogContext.create(dir)) {
            context.getCacheManager().initialize();
            LogItemStoreFactory factory = new LogItemStoreFactory(context.getPathsFiles());
            LogItemId january = commit(context, factory, LocalDateTime.of(2023, 1, 10, 9, 0), "", "java");
            LogItemId february = commit(context, factory, LocalDateTime.of(2023, 2, 10, 9, 0), "work", "java", "db");
            LogItemId trashed = commit(context, factory, LocalDateTime.of(2022, 12, 10, 9, 0), "home");
            context.getCacheManager().updateLogItem(LogItemStoreUtil.updateAsTrashed(trashed, factory));

            BlockingQueue<List<LogItemId>> selected = new LinkedBlockingQueue<>();
            SingleTaskExecutor executor = new SingleTaskExecutor();
            TreeItem<LogItemSelectTreeValue> root = new LogItemSelectTreeItemBuilder(
                    new UiSetting().getMainSceneTreeViewSetting(), AppAlertsFactory.create(), context.getCacheManager(),
                    executor, selected::add).build();

            // The top level is ordered recent, trash, past, category, tag. Recent counts the two
            // live items and trash the one trashed item; the other three nodes show no count.
            assertEquals(List.of(RS.getCommonRecentUpdate() + "=2", RS.getCommonTrashBox() + "=1", RS.getCommonPastLog(),
                    RS.getCommonCategory(), RS.getCommonTag()), names(root));
            var past = root.getChildren().get(2);
            // The past log groups only live items by year and then by month, newest month first.
            // The trashed item adds no year node.
            assertEquals(List.of("2023=2"), names(past));
            assertEquals(List.of("2023/02=1", "2023/01=1"), names(past.getChildren().get(0)));
            // Categories list "work" and the empty category, which is shown under RS's nothing
            // text. The trashed item's category "home" is absent.
            assertEquals(List.of("work=1", RS.getCommonNothing() + "=1"), names(root.getChildren().get(3)));
            // java, used twice, comes before db, used once; the trashed item has no tags.
            assertEquals(List.of("java=2", "db=1"), names(root.getChildren().get(4)));

            // The trash node hands on its ids at once, a tag node queries them on the executor.
            root.getChildren().get(1).getValue().notifySelected();
            // poll without a timeout succeeds only if the ids were added during notifySelected
            // itself.
            assertEquals(List.of(trashed), selected.poll());
            root.getChildren().get(4).getChildren().get(0).getValue().notifySelected();
            // The tag node returns the newer item first. The timed poll leaves room for the query
            // on the executor's thread.
            assertEquals(List.of(february, january), selected.poll(30, TimeUnit.SECONDS));
            executor.shutdown();
        }
    }

    @Test
    void dialogsOpenThroughTheirCreate(@TempDir Path base) throws Exception {
        AppPathsFiles appPathsFiles = appPathsFiles(base);
        // The license file has to exist before the dialog is created and shown.
        Files.writeString(appPathsFiles.getPaths().getLicenseFile(), "license text");
        CommonStyle style = new CommonStyle(FontInfo.createDefault());
        Stage owner = onFx(Stage::new);

        // License reads its file once shown.
        Stage licenseStage = onFx(Stage::new);
        LicenseController license = onFx(() -> LicenseController.create(licenseStage, style, appPathsFiles));
        // Show and close run in one FX call, so the text is read after the load that showing
        // triggers.
        assertEquals("license text", onFx(() -> {
            licenseStage.show();
            licenseStage.close();
            return license.textArea.getText();
        }));

        AboutController about = onFx(() -> AboutController.create(new Stage(), style, appPathsFiles));
        // The about dialog holds exactly two library entries.
        assertEquals(2, onFx(() -> about.libsHBox.getChildren().size()));

        // An empty font setting falls back to the default family at 100%.
        AppSetting appSetting = AppSetting.create();
        SettingController setting = onFx(() -> {
            SettingController controller = SettingController.create(new Stage(),
                    new SettingController.InitParams(appSetting, AppAlertsFactory.create(), style));
            controller.onOkAction();
            return controller;
        });
        assertTrue(setting.isOk());
        // The default family is read on the FX thread as well, because Font is part of the
        // toolkit.
        assertEquals(onFx(() -> Font.getDefault().getFamily()), appSetting.getFontFamily());
        assertEquals("100%", appSetting.getFontSize());

        // Rename keeps the extension of the file.
        var target = DelayedAttachedFile.create(AttachedFile.create(base.resolve("report.png")));
        RenameController rename = onFx(() -> {
            RenameController controller = RenameController.create(new Stage(),
                    new RenameController.InitParams(AppAlertsFactory.create(), style, target, List.of(target)));
            // Before any edit, the field shows the file name without its extension.
            assertEquals("report", controller.textField.getText());
            controller.textField.setText("summary");
            controller.onOkAction();
            return controller;
        });
        assertEquals("summary.png", rename.getResult().getString());
        // A file without an extension gets none.
        var plain = DelayedAttachedFile.create(AttachedFile.create(base.resolve("README")));
        assertEquals("summary", onFx(() -> {
            RenameController controller = RenameController.create(new Stage(),
                    new RenameController.InitParams(AppAlertsFactory.create(), style, plain, List.of(plain)));
            controller.textField.setText("summary");
            controller.onOkAction();
            return controller.getResult().getString();
        }));

        // The image URI points to a file that is never created; only the label text is checked.
        ImageAlertController image = onFx(() -> ImageAlertController.create(new Stage(),
                new ImageAlertController.InitParams(style, "delete?", base.resolve("a.png").toUri().toString())));
        assertEquals("delete?", onFx(() -> image.label.getText()));

        // Progress hands back the task's result, or its failure.
        assertEquals("done", onFx(() -> ProgressControllerHelper.showAndWait(
                new ProgressController.InitParams<>(style, new ProgressTaskBase<String>() {
                    @Override
                    protected String callImpl() {
                        return "done";
                    }
                }), owner)));
        // A throwing task makes showAndWait throw ExecutionException. onFx rethrows that exception
        // as the cause it unwraps, so assertThrows sees ExecutionException itself.
        assertThrows(ExecutionException.class, () -> onFx(() -> ProgressControllerHelper.showAndWait(
                new ProgressController.InitParams<>(style, new ProgressTaskBase<String>() {
                    @Override
                    protected String callImpl() throws IOException {
                        throw new IOException("failed");
                    }
                }), owner)));
    }

    @Test
    void editWindowStoresTheTypedItem(@TempDir Path dir) throws Exception {
        try (UserLogContext context = UserLogContext.create(dir)) {
            context.getCacheManager().initialize();
            // The item must take this time from the init params as its updated-at, not the clock's
            // current time.
            LocalDateTime dateTime = LocalDateTime.of(2024, 3, 4, 5, 6, 0);
            var initParams = new EditController.InitParams(new CommonStyle(FontInfo.createDefault()), new UiSetting(),
                    context, DelayTaskManager.create(), new LogItemStoreFactory(context.getPathsFiles()).createLogItemStoreAsNew(),
                    List.of(), List.of(), dateTime);
            Stage stage = onFx(Stage::new);
            EditController edit = onFx(() -> {
                EditController controller = EditController.create(stage, initParams);
                stage.show();
                controller.titleTextField.setText("typed title");
                // The category is typed with surrounding spaces and must be stored trimmed as
                // "work".
                controller.categoryComboBox.setValue(" work ");
                controller.tag2ComboBox.setValue("tag");
                controller.textArea.setText("typed body");
                // A null event is enough for onStoreAction. The window must close, which isShowing
                // checks below.
                controller.onStoreAction(null);
                return controller;
            });

            ReadOnlyLogItem item = edit.getStoredLogItem().orElseThrow();
            assertFalse(onFx(stage::isShowing));
            assertEquals(dateTime, item.getLogItemHeader().getUpdatedAt());
            assertEquals("work", item.getLogItemHeader().getCategory().getName());
            // The item is read back through a new edit store, so the asserts check what was
            // written to disk, not the in-memory result.
            var read = new LogItemStoreFactory(context.getPathsFiles())
                    .createLogItemStoreAsEdit(item.getLogItemHeader().getId()).getSourceLogItem();
            assertEquals("typed title", read.getLogItemHeader().getTitle());
            assertEquals(List.of("tag"), read.getLogItemHeader().getTagList().stream().map(LogItemTag::getName).toList());
            assertEquals("typed body", read.getBody());
        }
        // A value set on a shown picker shows its own time, also when only the time changes.
        assertEquals("2024/03/04 05:06:07|2024/03/04 08:09:10", onFx(() -> {
            DatePicker picker = new DatePicker();
            // The picker is styled inside a scene, so it has its skin and editor before any value
            // is set.
            new Scene(picker).getRoot().applyCss();
            DateTimePicker dateTimePicker = new DateTimePicker(picker, null);
            dateTimePicker.setValue(LocalDateTime.of(2024, 3, 4, 5, 6, 7));
            String first = picker.getEditor().getText();
            // The date stays the same and only the time changes, yet the editor text must still
            // update.
            dateTimePicker.setValue(LocalDateTime.of(2024, 3, 4, 8, 9, 10));
            return first + "|" + picker.getEditor().getText();
        }));
    }

    @Test
    void clearSyncWaitsForARunningLoad() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        AtomicBoolean finished = new AtomicBoolean();
        ListViewItemLoader<String, String> loader = new ListViewItemLoader<>(new ListView<>(), 10,
                Executors.newSingleThreadExecutor()) {
            @Override
            protected Callable<String> getCallable(String key) {
                return () -> {
                    started.countDown();
                    // Busy like an image decode, which an interrupt does not stop.
                    long end = System.nanoTime() + 500_000_000L;
                    // Spins for half a second, and an interrupt does not stop it.
                    while (System.nanoTime() < end) {
                        Thread.onSpinWait();
                    }
                    finished.set(true);
                    return key;
                };
            }
        };
        loader.requestLoad("a", 0);
        started.await();
        // clearSync must return only after the running callable has finished, even though that
        // callable cannot be interrupted. finished is checked right after.
        loader.clearSync();
        assertTrue(finished.get());
        loader.close();
    }

    @Test
    void chosenFontFamilyWithASpaceIsApplied() throws Exception {
        // Picks any installed family whose name contains a space. The test is skipped when there
        // is none.
        String family = Font.getFamilies().stream().filter(f -> f.contains(" ")).findFirst().orElse(null);
        assumeTrue(family != null);
        assertEquals(family, onFx(() -> {
            Label label = new Label("a");
            new Scene(label);
            // Once set through the common style and CSS, the label must end up with exactly that
            // family, spaces and all.
            StyleUtil.setCommonStyle(new CommonStyle(FontInfo.create(family, "100%")), label);
            label.applyCss();
            return label.getFont().getFamily();
        }));
    }

    @Test
    void sampleLogIsStoredWithItsImagesAndCover(@TempDir Path dir) throws Exception {
        try (UserLogContext context = UserLogContext.create(dir)) {
            context.getCacheManager().initialize();
            // The style sheet is created before the sample. It must contain the category label
            // text.
            MainControllerHelper.createStyleCss(context.getPathsFiles());
            ReadOnlyLogItem item = MainControllerHelper.createSampleLog(AppAlertsFactory.create(),
                    context.getPathsFiles(), new LogItemStoreFactory(context.getPathsFiles())).orElseThrow();
            context.getCacheManager().updateLogItem(item);

            var id = item.getLogItemHeader().getId();
            var paths = context.getPathsFiles().getPaths();
            assertTrue(Files.readString(paths.getPrimaryCssFile()).contains(RS.getCommonCategory()));
            // The sample body has four image markup lines, matching the four attached files the
            // store reports.
            assertEquals(4, item.getBody().lines().filter(l -> l.startsWith("[image:")).count());
            assertEquals(List.of(RS.getSampleTag1(), RS.getSampleTag2()),
                    item.getLogItemHeader().getTagList().stream().map(LogItemTag::getName).toList());
            // The stored page reads back as the same item, with its four attached files.
            var store = new LogItemStoreFactory(context.getPathsFiles()).createLogItemStoreAsEdit(id);
            // Reading the stored page back gives the same body as the item returned at creation.
            assertEquals(item.getBody(), store.getSourceLogItem().getBody());
            assertEquals(4, store.getAttachedFiles().size());
            assertTrue(Files.isRegularFile(paths.getCoverThumbnailImageFile(id)));
            // Asked for up to ten recent ids, the cache holds only the sample.
            assertEquals(List.of(id), context.getCacheManager().getLogItemIndexCache().getRecentLogItemIds(10));
            // The edit store was opened only to read, and it is cancelled, not committed.
            store.cancel();
        }
    }

    /**
     * Runs the callable on the FX thread and blocks for up to sixty seconds. An Exception from the
     * callable is rethrown as itself, so assertThrows sees its real type; an Error stays wrapped
     * in ExecutionException. Calling this from the FX thread would block that thread until the
     * timeout, because the queued callable could not run.
     */
    private static <T> T onFx(Callable<T> callable) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(callable.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            return result.get(60, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /**
     * Checks every 100 ms, each time on the FX thread. The assert fails once sixty seconds have
     * passed without the condition holding.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (!onFx(condition)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(100);
        }
    }

    /**
     * The app paths and the file access share the same base dir, so every file the views touch
     * must lie under it.
     */
    private static AppPathsFiles appPathsFiles(Path base) {
        return new AppPathsFiles(AppPaths.create(base),
                AppThreadSecurityFiles.create(SecurityFiles.create(List.of(base))));
    }

    /**
     * Commits a new item with an empty title and body and the given time, category and tags, then
     * adds it to the cache. An empty category name must still give a category, or orElseThrow
     * would fail.
     */
    private static LogItemId commit(UserLogContext context, LogItemStoreFactory factory, LocalDateTime dateTime,
            String category, String... tags) throws Exception {
        ReadOnlyLogItem item = factory.createLogItemStoreAsNew().commit(DraftLogItem.create(dateTime, "",
                LogItemCategory.create(category).orElseThrow(),
                Stream.of(tags).map(tag -> LogItemTag.create(tag).orElseThrow()).toList(), "", null));
        context.getCacheManager().updateLogItem(item);
        return item.getLogItemHeader().getId();
    }

    private static List<String> names(TreeItem<LogItemSelectTreeValue> parent) {
        // Each child becomes its name, followed by "=count" only when a count is present.
        return parent.getChildren().stream().map(TreeItem::getValue).map(value -> value.getName()
                + (value.getCount().isPresent() ? "=" + value.getCount().getAsLong() : "")).toList();
    }
}
