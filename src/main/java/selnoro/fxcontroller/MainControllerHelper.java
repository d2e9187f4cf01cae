/*
 * Static helpers for the main screen. initializeByUiSetting and updateUiSetting are counterparts
 * that restore and save the window size and split pane divider positions through UiSetting.
 * createStyleCss writes the generated primary stylesheet and seeds the user stylesheet into the
 * user's CSS directory. createSampleLog builds and commits a demo log item whose body embeds four
 * attached sample images, showing an alert and returning empty on failure.
 */
package selnoro.fxcontroller;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javafx.scene.control.SplitPane;
import javafx.stage.Stage;

import selnoro.RS;
import selnoro.ResourceUrls;
import selnoro.app.UiSetting;
import selnoro.common.Logger;
import selnoro.common.SecurityFiles;
import selnoro.common.UrlUtil;
import selnoro.model.base.DelayedAttachedFileUtil;
import selnoro.model.base.DraftLogItem;
import selnoro.model.base.DuplicateLogItemIdException;
import selnoro.model.base.LogItemCategory;
import selnoro.model.base.LogItemIdUtil;
import selnoro.model.base.LogItemTag;
import selnoro.model.base.ReadOnlyDelayedAttachedFile;
import selnoro.model.base.ReadOnlyLogItem;
import selnoro.model.base.UserLogPaths;
import selnoro.model.base.UserLogPathsFiles;
import selnoro.model.parser.MarkupUtil;
import selnoro.model.store.LogItemStore;
import selnoro.model.store.LogItemStoreFactory;

class MainControllerHelper {

    /**
     * The private constructor means no instances are made; everything is reached through the
     * static methods.
     */
    private MainControllerHelper() {
    }

    static void initializeByUiSetting(
            UiSetting uiSetting, Stage stage, SplitPane splitPane) {

        Objects.requireNonNull(uiSetting);
        Objects.requireNonNull(stage);

        // The stage keeps its current size when no size has been saved.
        uiSetting.getMainSceneSize().ifPresent(sceneSize -> {
            stage.setWidth(sceneSize.getWidth());
            stage.setHeight(sceneSize.getHeight());
        });

        int i = 0;
        // Saved positions are applied by index, in the same order updateUiSetting stored them.
        for (Double value : uiSetting.getMainSceneDividerPositions()) {
            splitPane.setDividerPosition(i, value);
            ++i;
        }
    }

    static void updateUiSetting(
            UiSetting uiSetting, Stage stage, SplitPane splitPane) {

        // A maximized window's size is not stored, so the last unmaximized size is what gets
        // restored next time.
        if (!stage.isMaximized()) {
            uiSetting.setMainSceneSize(new UiSetting.SceneSize(stage.getWidth(), stage.getHeight()));
        }

        List<Double> values = new ArrayList<>();
        // getDividerPositions returns a primitive array, which is boxed into a list in divider
        // order.
        for (double d : splitPane.getDividerPositions()) {
            values.add(d);
        }

        uiSetting.setMainSceneDividerPositions(values);
    }

    /**
     * 必要なcssを作成します。
     */
    static void createStyleCss(UserLogPathsFiles userLogPathsFiles) throws IOException {
        Objects.requireNonNull(userLogPathsFiles);

        UserLogPaths paths = userLogPathsFiles.getPaths();
        SecurityFiles files = userLogPathsFiles.getFiles();
        // The directory must exist before either stylesheet is written below.
        files.createDirectories(paths.getCssDir());

        // primary.css
        Path primaryCss = paths.getPrimaryCssFile();
        // primary.css is overwritten on every call. Its template's three format placeholders are
        // filled, in order, with the localized update datetime, category and tag labels.
        files.writeString(primaryCss,
                          String.format(UrlUtil.readString(ResourceUrls.Css.PRIMARY_CSS),
                                        RS.getCommonUpdateDatetime(),
                                        RS.getCommonCategory(), RS.getCommonTag()));

        // user.css
        Path userCss = paths.getUserCssFile();
        // user.css is copied from the bundled default only when it does not exist yet, so the
        // user's edits to it are preserved.
        if (!files.exists(userCss)) {
            try (InputStream in = new BufferedInputStream(ResourceUrls.Css.USER_CSS.openStream())) {
                files.copy(in, userCss);
            }
        }
    }

    /**
     * サンプルのログデータを作成します。
     *
     * @return ログデータを返します。作成に失敗した場合は空を返します。
     */
    static Optional<ReadOnlyLogItem> createSampleLog(
            AppAlerts appAlerts, UserLogPathsFiles pathsFiles, LogItemStoreFactory logItemStoreFactory) {

        Objects.requireNonNull(appAlerts);
        Objects.requireNonNull(pathsFiles);
        Objects.requireNonNull(logItemStoreFactory);

        try {
            LogItemStore logItemStore = logItemStoreFactory.createLogItemStoreAsNew();

            // This datetime becomes the sample draft's creation time; a clash with an existing
            // item's id surfaces as the DuplicateLogItemIdException caught below.
            LocalDateTime creatorDateTime = LogItemIdUtil.createVerifiedLocalDateTime(pathsFiles);

            // The four images are attached in a fixed order, and that order must match the order
            // of their markup tags in the body format below.
            ReadOnlyDelayedAttachedFile readOnlyDelayedAttachedFile0 = logItemStore.addAttachedFile(ResourceUrls.Sample.NEW_IMG);
            ReadOnlyDelayedAttachedFile readOnlyDelayedAttachedFile1 = logItemStore.addAttachedFile(ResourceUrls.Sample.EDIT_IMG);
            ReadOnlyDelayedAttachedFile readOnlyDelayedAttachedFile2 = logItemStore.addAttachedFile(ResourceUrls.Sample.EDIT2_IMG);
            ReadOnlyDelayedAttachedFile readOnlyDelayedAttachedFile3 = logItemStore.addAttachedFile(ResourceUrls.Sample.MY_LOGS_IMG);

            String bodyFormat = UrlUtil.readString(ResourceUrls.Sample.BODY_TXT);

            // Each attached file's computed name is turned into markup that refers to it from the
            // body text.
            String attachedImage0Tag
                    = MarkupUtil.toSourceTextFromFile(
                    DelayedAttachedFileUtil.computeAttachedFileName(readOnlyDelayedAttachedFile0).getPath());

            String attachedImage1Tag
                    = MarkupUtil.toSourceTextFromFile(
                    DelayedAttachedFileUtil.computeAttachedFileName(readOnlyDelayedAttachedFile1).getPath());

            String attachedImage2Tag
                    = MarkupUtil.toSourceTextFromFile(
                    DelayedAttachedFileUtil.computeAttachedFileName(readOnlyDelayedAttachedFile2).getPath());

            String attachedImage3Tag
                    = MarkupUtil.toSourceTextFromFile(
                    DelayedAttachedFileUtil.computeAttachedFileName(readOnlyDelayedAttachedFile3).getPath());

            // The bundled body template is expected to hold four placeholders, filled with the
            // image tags 0 through 3 in order.
            String body = String.format(bodyFormat,
                                        attachedImage0Tag,
                                        attachedImage1Tag,
                                        attachedImage2Tag,
                                        attachedImage3Tag);

            // orElseThrow means an invalid sample category or tag throws NoSuchElementException,
            // which the catch below does not handle. The last argument is passed as null.
            DraftLogItem draft = DraftLogItem.create(creatorDateTime,
                                                     RS.getSampleTitle(),
                                                     LogItemCategory.create(RS.getSampleCategory()).orElseThrow(),
                                                     List.of(
                                                             LogItemTag.create(RS.getSampleTag1()).orElseThrow(),
                                                             LogItemTag.create(RS.getSampleTag2()).orElseThrow()
                                                     ),
                                                     body,
                                                     null);

            // The item is committed to the store only after the body is fully assembled.
            ReadOnlyLogItem logItem = logItemStore.commit(draft);
            return Optional.of(logItem);
        } catch (IOException | DuplicateLogItemIdException e) {
            Logger.warning(e);
            appAlerts.getCreateSampleLogFailed(e).showAndWait();
            return Optional.empty();
        }
    }

}
