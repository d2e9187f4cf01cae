/*
 * Supplies the background loading work behind the headline list cells. The ListViewItemLoader base
 * obtains a Callable for each requested id from getCallable and runs it on a pool of five threads.
 * Each LoadCallable reads the item header, without tags and including trashed items, from the
 * index cache. It then tries to load a cover thumbnail from the user's paths. The result is a
 * LogHeadline, or null when the cache has no header for the id.
 */
package selnoro.fxcontroller;

import java.net.MalformedURLException;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import javafx.scene.control.ListView;
import javafx.scene.image.Image;

import selnoro.common.LoggerMixin;
import selnoro.common.SecurityFiles;
import selnoro.model.base.LogItemId;
import selnoro.model.base.ReadOnlyLogItemHeader;
import selnoro.model.context.UserLogContext;

class LogHeadlineLoader extends ListViewItemLoader<LogItemId, LogHeadline> {

    private final UserLogContext userLogContext;

    LogHeadlineLoader(ListView<LogItemId> listView, UserLogContext userLogContext) {
        // Five worker threads let several rows load at once while the list scrolls.
        super(listView, 100, Executors.newFixedThreadPool(5));
        this.userLogContext = Objects.requireNonNull(userLogContext);
    }

    @Override
    protected Callable<LogHeadline> getCallable(LogItemId key) {
        // A new callable is made for each request, capturing the context and the id it must load.
        return new LoadCallable(userLogContext, key);
    }

    private static class LoadCallable implements Callable<LogHeadline>, LoggerMixin {

        private final UserLogContext context;
        private final LogItemId id;

        LoadCallable(UserLogContext context, LogItemId id) {
            this.context = Objects.requireNonNull(context);
            this.id = Objects.requireNonNull(id);
        }

        @Override
        public LogHeadline call() throws SQLException {
            // Trashed items are looked up too, so headlines still render for rows in the trash
            // view.
            ReadOnlyLogItemHeader header = context.getCacheManager().getLogItemIndexCache()
                                                  .getLogItemHeaderWithoutTagsWithTrashed(id)
                                                  .orElse(null);
            // A null result reaches the cell as a value-less result, and the cell then draws
            // nothing for that id.
            if (header == null) {
                return null;
            }

            Image coverImage = createCoverImage().orElse(null);

            return new LogHeadline(header, coverImage);
        }

        private Optional<Image> createCoverImage() {
            // The thumbnail path is derived from the id, so each item has at most one cover file.
            Path file = context.getPathsFiles().getPaths().getCoverThumbnailImageFile(id);
            SecurityFiles files = context.getPathsFiles().getFiles();
            if (!files.exists(file)) {
                // カバー画像が存在しない場合は空。
                return Optional.empty();
            } else {
                try {
                    // This constructor loads synchronously on the worker thread, which is why
                    // isError can be checked right away. The image is scaled to fit the maximum
                    // bounds with its aspect ratio kept, and smoothing is on.
                    Image img = new Image(file.toUri().toURL().toString(), LogHeadline.IMAGE_WIDTH_MAX, LogHeadline.IMAGE_HEIGHT_MAX, true, true);
                    // A file that exists but cannot be decoded is logged and treated as having no
                    // cover, so the row shows the placeholder instead of failing.
                    if (img.isError()) {
                        logWarning(img.getException());
                        return Optional.empty();
                    }
                    return Optional.of(img);
                } catch (MalformedURLException e) {
                    // call() declares only SQLException, so a URL conversion failure is rethrown
                    // unchecked.
                    throw new RuntimeException(e);
                }
            }
        }
    }

}
