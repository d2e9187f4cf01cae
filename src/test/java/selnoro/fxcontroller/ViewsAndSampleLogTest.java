package selnoro.fxcontroller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.text.Font;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import selnoro.RS;
import selnoro.ResourceUrls;
import selnoro.app.AppThread;
import selnoro.model.base.LogItemTag;
import selnoro.model.base.ReadOnlyLogItem;
import selnoro.model.context.UserLogContext;
import selnoro.model.store.LogItemStoreFactory;

/**
 * Runs on a display (xvfb-run in CI): the views are loaded by the JavaFX toolkit.
 */
class ViewsAndSampleLogTest {

    @BeforeAll
    static void startToolkit() {
        Platform.startup(() -> {
        });
        AppThread.init(Platform::isFxApplicationThread);
    }

    @Test
    void everyStringOfTheBundleIsThere() throws Exception {
        for (Method m : RS.class.getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) && m.getReturnType() == String.class) {
                assertFalse(((String) m.invoke(null)).isEmpty(), m.getName());
            }
        }
    }

    @Test
    void everyViewLoadsWithItsController() throws Exception {
        List<URL> urls = List.of(ResourceUrls.Fxml.MAIN_FXML, ResourceUrls.Fxml.EDIT_FXML,
                ResourceUrls.Fxml.SETTING_FXML, ResourceUrls.Fxml.ABOUT_FXML, ResourceUrls.Fxml.LICENSE_FXML,
                ResourceUrls.Fxml.RENAME_FXML, ResourceUrls.Fxml.IMAGE_ALERT_FXML, ResourceUrls.Fxml.PROGRESS_FXML);
        for (URL url : urls) {
            CompletableFuture<Object> loaded = new CompletableFuture<>();
            Platform.runLater(() -> {
                try {
                    loaded.complete(FxmlUtil.load(url).getController());
                } catch (Throwable t) {
                    loaded.completeExceptionally(t);
                }
            });
            assertTrue(loaded.get(30, TimeUnit.SECONDS).getClass().getSimpleName().endsWith("Controller"));
        }
    }

    @Test
    void chosenFontFamilyWithASpaceIsApplied() throws Exception {
        String family = Font.getFamilies().stream().filter(f -> f.contains(" ")).findFirst().orElse(null);
        assumeTrue(family != null);
        CompletableFuture<String> applied = new CompletableFuture<>();
        Platform.runLater(() -> {
            Label label = new Label("a");
            new Scene(label);
            StyleUtil.setCommonStyle(new CommonStyle(FontInfo.create(family, "100%")), label);
            label.applyCss();
            applied.complete(label.getFont().getFamily());
        });
        assertEquals(family, applied.get(30, TimeUnit.SECONDS));
    }

    @Test
    void sampleLogIsStoredWithItsImagesAndCover(@TempDir Path dir) throws Exception {
        try (UserLogContext context = UserLogContext.create(dir)) {
            context.getCacheManager().initialize();
            MainControllerHelper.createStyleCss(context.getPathsFiles());
            ReadOnlyLogItem item = MainControllerHelper.createSampleLog(AppAlertsFactory.create(),
                    context.getPathsFiles(), new LogItemStoreFactory(context.getPathsFiles())).orElseThrow();
            context.getCacheManager().updateLogItem(item);

            var id = item.getLogItemHeader().getId();
            var paths = context.getPathsFiles().getPaths();
            assertTrue(Files.readString(paths.getPrimaryCssFile()).contains(RS.getCommonCategory()));
            assertEquals(4, item.getBody().lines().filter(l -> l.startsWith("[image:")).count());
            assertEquals(List.of(RS.getSampleTag1(), RS.getSampleTag2()),
                    item.getLogItemHeader().getTagList().stream().map(LogItemTag::getName).toList());
            // The stored page reads back as the same item, with its four attached files.
            var store = new LogItemStoreFactory(context.getPathsFiles()).createLogItemStoreAsEdit(id);
            assertEquals(item.getBody(), store.getSourceLogItem().getBody());
            assertEquals(4, store.getAttachedFiles().size());
            assertTrue(Files.isRegularFile(paths.getCoverThumbnailImageFile(id)));
            assertEquals(List.of(id), context.getCacheManager().getLogItemIndexCache().getRecentLogItemIds(10));
            store.cancel();
        }
    }
}
