/*
 * Drives each LogItemStore job inside a UserLogContext built under a temporary directory, with its
 * cache manager initialised before the index cache is taken. Each change goes through commit,
 * which writes the item with the store first and only then passes the returned item to the cache
 * manager, so searches and lists see only committed items. The tests cover new and edited items,
 * pending attachment changes, trash, recovery and deletion, a full cache rebuild with one broken
 * file, and how ids are chosen. Images are PNGs written into the temporary directory and added by
 * URL.
 */
package selnoro.model.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import selnoro.app.AppThread;
import selnoro.common.FileName;
import selnoro.model.base.DelayedAttachedFileUtil;
import selnoro.model.base.DraftLogItem;
import selnoro.model.base.DuplicateLogItemIdException;
import selnoro.model.base.LogItemCategory;
import selnoro.model.base.LogItemId;
import selnoro.model.base.LogItemIdUtil;
import selnoro.model.base.LogItemTag;
import selnoro.model.base.ReadOnlyDelayedAttachedFile;
import selnoro.model.base.ReadOnlyLogItem;
import selnoro.model.cache.CreateAllCacheTask;
import selnoro.model.cache.index.LogItemIndexCache;
import selnoro.model.cache.index.SearchConditionParser;
import selnoro.model.context.UserLogContext;
import selnoro.model.parser.MarkupUtil;

/**
 * The item jobs as the main and edit windows join them: a store commits, then the cache manager
 * takes the committed item.
 */
class LogItemStoreTest {
	private static final LocalDateTime DATE_TIME = LocalDateTime.of(2024, 5, 6, 7, 8, 9);

	@TempDir
	Path base;

	private UserLogContext context;
	private LogItemStoreFactory factory;
	private LogItemIndexCache cache;

	@BeforeEach
	void open() throws Exception {
		// Runs before each test, and the cache manager must be initialised before
		// getLogItemIndexCache is called.
		AppThread.init(() -> false);
		context = UserLogContext.create(base.resolve("my-logs"));
		context.getCacheManager().initialize();
		factory = new LogItemStoreFactory(context.getPathsFiles());
		cache = context.getCacheManager().getLogItemIndexCache();
	}

	@AfterEach
	void close() throws Exception {
		context.close();
	}

	// ------------------------
	// New / edit
	// ------------------------

	@Test
	void newItemWithImageIsCachedAndReadsBackFromItsIndexHtml() throws Exception {
		LogItemStore store = factory.createLogItemStoreAsNew();
		// Only an image wider than the thumbnail size gets a thumbnail.
		ReadOnlyDelayedAttachedFile image = store.addAttachedFile(png("photo.png", 1300).toUri().toURL());
		String body = "first apple\n" + markup(image);

		ReadOnlyLogItem item = commit(store, draft(DATE_TIME, "Title", "Work", body, "t1", "t2"));

		LogItemId id = item.getLogItemHeader().getId();
		// The new id comes from the draft's date and time, so turning it back gives DATE_TIME.
		assertEquals(DATE_TIME, LogItemIdUtil.toLocalDateTime(id));
		assertEquals(List.of(id), search("apple"));
		assertEquals("Title", cache.getLogItemWithTrashed(id).orElseThrow().getLogItemHeader().getTitle());
		// The committed image also yields a cover thumbnail file stored under the item id.
		assertTrue(Files.isRegularFile(context.getPathsFiles().getPaths().getCoverThumbnailImageFile(id)));

		LogItemStore edit = factory.createLogItemStoreAsEdit(id);
		ReadOnlyLogItem read = edit.getSourceLogItem();
		assertEquals(body, read.getBody());
		assertEquals("Work", read.getLogItemHeader().getCategory().getName());
		assertEquals(List.of("t1", "t2"), tagNames(read));
		// The source name photo.png is not kept, and the attachment is stored under a number,
		// 1.png.
		assertEquals(List.of("1.png"), fileNames(edit));
		assertTrue(edit.getAttachedFiles().get(0).getAttachedFile().getThumbnailFile().isPresent());
		// The edit store is closed without committing anything.
		edit.cancel();
	}

	@Test
	void editedValuesReadBackAndOldOnesLeaveTheCache() throws Exception {
		LogItemId id = commit(factory.createLogItemStoreAsNew(), draft(DATE_TIME, "Old", "Work", "apple", "old"))
				.getLogItemHeader().getId();

		LogItemStore edit = factory.createLogItemStoreAsEdit(id);
		// A new date time keeps the id.
		commit(edit, draft(DATE_TIME.plusDays(1), "New", "Home", "banana", "new", "second"));

		ReadOnlyLogItem read = factory.createLogItemStoreAsEdit(id).getSourceLogItem();
		assertEquals("New", read.getLogItemHeader().getTitle());
		assertEquals("banana", read.getBody());
		assertEquals(List.of("new", "second"), tagNames(read));
		// The old body, tag and category are all gone from the cache, not only replaced for this
		// item.
		assertEquals(List.of(), search("apple"));
		assertEquals(List.of(id), search("banana"));
		assertEquals(List.of("new", "second"), cache.getAllLogItemTagsAndCounts().stream()
				.map(tag -> tag.getValue().getName()).sorted().collect(Collectors.toList()));
		assertEquals(List.of(), cache.getLogItemIds(LogItemCategory.create("Work").orElseThrow()));
	}

	@Test
	void attachedFilesAreAddedRenamedAndDeletedInTheDraftUntilCommit() throws Exception {
		LogItemStore store = factory.createLogItemStoreAsNew();
		// a.png and b.png are stored as 1.png and 2.png, the names the edit below works on.
		ReadOnlyDelayedAttachedFile first = store.addAttachedFile(png("a.png").toUri().toURL());
		ReadOnlyDelayedAttachedFile second = store.addAttachedFile(png("b.png").toUri().toURL());
		LogItemId id = commit(store, draft(DATE_TIME, "t", "", markup(first) + "\n" + markup(second))).getLogItemHeader().getId();

		LogItemStore edit = factory.createLogItemStoreAsEdit(id);
		List<ReadOnlyDelayedAttachedFile> files = edit.getAttachedFiles();
		edit.renameAttachedFile(files.get(0), FileName.create("cover.png"));
		edit.removeAttachedFile(files.get(1));
		ReadOnlyDelayedAttachedFile third = edit.addAttachedFile(png("c.png").toUri().toURL());
		// Numbers still held by a renamed or deleted file are not handed out again.
		assertEquals("3.png", third.getAttachedFile().getFile().getFileName().toString());
		// cover.png is already taken by the renamed first file, so a second rename to that name is
		// refused.
		assertThrows(IllegalArgumentException.class, () -> edit.renameAttachedFile(third, FileName.create("cover.png")));
		assertEquals(List.of("3.png", "cover.png"), fileNames(edit));
		// Nothing reaches the committed item before commit.
		assertEquals(List.of("1.png", "2.png"), fileNames(factory.createLogItemStoreAsEdit(id)));

		// The body must name the renamed file by its new name, because the HTML written at commit
		// refers to stored file names.
		String body = markup("cover.png") + "\n" + markup(third);
		commit(edit, draft(DATE_TIME, "t", "", body));

		LogItemStore read = factory.createLogItemStoreAsEdit(id);
		assertEquals(List.of("3.png", "cover.png"), fileNames(read));
		// The sorted list puts 3.png first, and at the default width of 400 it gets no thumbnail.
		assertEquals(Optional.empty(), read.getAttachedFiles().get(0).getAttachedFile().getThumbnailFile());
		assertEquals(body, read.getSourceLogItem().getBody());
		String html = Files.readString(context.getPathsFiles().getPaths().getLogItemPaths(id).getIndexFile());
		assertTrue(html.contains("attached/cover.png"));
		assertFalse(html.contains("1.png") || html.contains("2.png"));
	}

	// ------------------------
	// Trash / recover / delete
	// ------------------------

	@Test
	void trashRecoverAndDelete() throws Exception {
		LogItemStore store = factory.createLogItemStoreAsNew();
		ReadOnlyDelayedAttachedFile image = store.addAttachedFile(png("a.png").toUri().toURL());
		LogItemId id = commit(store, draft(DATE_TIME, "t", "Work", markup(image), "tag")).getLogItemHeader().getId();

		// updateAsTrashed rewrites the stored item with a trash time, and the cache manager then
		// drops it from the recent list and the tag counts.
		context.getCacheManager().updateLogItem(LogItemStoreUtil.updateAsTrashed(id, factory));
		assertEquals(List.of(id), cache.getTrashedLogItemIds());
		assertEquals(List.of(), cache.getRecentLogItemIds(10));
		assertEquals(List.of(), cache.getAllLogItemTagsAndCounts());
		assertTrue(factory.createLogItemStoreAsEdit(id).getSourceLogItem().getTrashedAt().isPresent());

		// Recovery clears the trash time but keeps the tags, so the item shows again in the recent
		// list.
		context.getCacheManager().updateLogItem(LogItemStoreUtil.updateAsRecovered(id, factory));
		assertEquals(List.of(), cache.getTrashedLogItemIds());
		assertEquals(List.of(id), cache.getRecentLogItemIds(10));
		ReadOnlyLogItem recovered = factory.createLogItemStoreAsEdit(id).getSourceLogItem();
		assertEquals(Optional.empty(), recovered.getTrashedAt());
		assertEquals(List.of("tag"), tagNames(recovered));

		// Deleting removes the cached entry and the cover thumbnail.
		context.getCacheManager().deleteLogItem(id);
		assertEquals(Optional.empty(), cache.getLogItemWithTrashed(id));
		assertFalse(Files.exists(context.getPathsFiles().getPaths().getCoverThumbnailImageFile(id)));
	}

	// ------------------------
	// Recreate cache
	// ------------------------

	@Test
	void recreateCacheRebuildsTheIndexAndRecoversAnUnparsableItem() throws Exception {
		LogItemId good = commit(factory.createLogItemStoreAsNew(), draft(DATE_TIME, "good", "", "apple")).getLogItemHeader().getId();
		LogItemId bad = commit(factory.createLogItemStoreAsNew(), draft(DATE_TIME, "bad", "", "x")).getLogItemHeader().getId();
		Path badFile = context.getPathsFiles().getPaths().getLogItemPaths(bad).getIndexFile();
		// Overwriting the committed index.html with an unclosed body makes this one item
		// unparsable, while the cache still holds its old entry until the rebuild.
		Files.writeString(badFile, "<html><body>broken banana");

		List<Path> failed = new ArrayList<>();
		// The rebuild reports each file it cannot parse through onFailed, and answering RECOVERY
		// asks it to rebuild that item from its files instead of skipping it.
		context.getCacheManager().createCreateAllCacheTask(new CreateAllCacheTask.Callback() {
			@Override
			public void onStarted() {
			}

			@Override
			public void onProgressed(int current, int total) {
			}

			@Override
			public CreateAllCacheTask.FailedResult onFailed(Path file, String message) {
				failed.add(file);
				return CreateAllCacheTask.FailedResult.RECOVERY;
			}
		}).run();

		// Reassigned so that the checks below read the index cache the manager holds after the
		// rebuild.
		cache = context.getCacheManager().getLogItemIndexCache();
		assertEquals(List.of(badFile), failed);
		assertEquals(List.of(good), search("apple"));
		assertEquals(List.of(bad), search("banana"));
		// The broken HTML is kept beside the new index as index.html.old.
		assertTrue(Files.readString(badFile.resolveSibling("index.html.old")).contains("broken"));
		// The recovered body is the text of the broken HTML, and the stored item now reads back
		// with it.
		assertEquals("broken banana", factory.createLogItemStoreAsEdit(bad).getSourceLogItem().getBody());
	}

	// ------------------------
	// Id rules
	// ------------------------

	@Test
	void idIsTheNextFreeSecondWithinTenAndNeverBelowTheFloor() throws Exception {
		var pathsFiles = context.getPathsFiles();
		LogItemId first = commit(factory.createLogItemStoreAsNew(), draft(DATE_TIME, "1", "", "")).getLogItemHeader().getId();
		LogItemId second = commit(factory.createLogItemStoreAsNew(), draft(DATE_TIME, "2", "", "")).getLogItemHeader().getId();
		// Both drafts have the same date and time, so the second id is the next free second after
		// the first.
		assertEquals(first.get() + 1, second.get());

		// Directories for first + 2 up to first + 9, together with the two committed items, fill
		// all ten seconds from first. A third new item at DATE_TIME therefore finds no free id and
		// throws.
		for (int i = 2; i < 10; i++) {
			Files.createDirectories(pathsFiles.getPaths().getLogItemDir(LogItemId.create(first.get() + i).orElseThrow()));
		}
		assertThrows(DuplicateLogItemIdException.class,
				() -> factory.createLogItemStoreAsNew().commit(draft(DATE_TIME, "11", "", "")));

		// A date in 1900 is not used as it is: the verified id is raised to the floor, which reads
		// back as 1972-01-01 00:00.
		LogItemId floor = LogItemIdUtil.createVerifiedLogItemId(pathsFiles, LocalDateTime.of(1900, 1, 1, 0, 0)).orElseThrow();
		assertEquals(LocalDateTime.of(1972, 1, 1, 0, 0), LogItemIdUtil.toZonedDateTime(floor).toLocalDateTime());
	}

	/**
	 * The store commits first and the cache manager takes the returned item second. Without that
	 * second step, searches would not see the item.
	 */
	private ReadOnlyLogItem commit(LogItemStore store, DraftLogItem draft) throws Exception {
		ReadOnlyLogItem item = store.commit(draft);
		context.getCacheManager().updateLogItem(item);
		return item;
	}

	/**
	 * Every draft is live, with a null trash time. The category string may be empty, while each
	 * tag must be a valid name.
	 */
	private static DraftLogItem draft(LocalDateTime dateTime, String title, String category, String body, String... tags) {
		return DraftLogItem.create(dateTime, title, LogItemCategory.create(category).orElseThrow(),
				List.of(tags).stream().map(tag -> LogItemTag.create(tag).orElseThrow()).collect(Collectors.toList()),
				body, null);
	}

	private Path png(String name) throws IOException {
		return png(name, 400);
	}

	/**
	 * Writes a black RGB image of the given width and a height of 300 into the temporary
	 * directory, outside the user log directory my-logs.
	 */
	private Path png(String name, int width) throws IOException {
		Path file = base.resolve(name);
		ImageIO.write(new BufferedImage(width, 300, BufferedImage.TYPE_INT_RGB), "png", file.toFile());
		return file;
	}

	/**
	 * Uses the stored name, such as 1.png, not the source file name, because that is what the
	 * committed body refers to.
	 */
	private static String markup(ReadOnlyDelayedAttachedFile file) {
		return MarkupUtil.toSourceTextFromFile(file.getAttachedFile().getFile().getFileName());
	}

	private static String markup(String fileName) {
		return MarkupUtil.toSourceTextFromFile(Path.of(fileName));
	}

	private List<LogItemId> search(String text) throws Exception {
		return cache.getLogItemIdsBySearchConditionWithTrashed(SearchConditionParser.parse(text));
	}

	private static List<String> tagNames(ReadOnlyLogItem item) {
		return item.getLogItemHeader().getTagList().stream().map(LogItemTag::getName).collect(Collectors.toList());
	}

	/**
	 * Names include renames that are still pending in the store, and sorting makes the list
	 * independent of the store's own order.
	 */
	private static List<String> fileNames(LogItemStore store) {
		return store.getAttachedFiles().stream()
				.map(file -> DelayedAttachedFileUtil.computeAttachedFileName(file).getString()).sorted()
				.collect(Collectors.toList());
	}
}
