/*
 * Puts five items into a fresh cache before each test and checks every listing against them, where
 * each list is ordered newest first by update time. Item 5 is trashed, so it must be missing from
 * the category, tag, year-month and recent lists, yet it still appears in the trash list, in a
 * direct read and in searches that include trash. Items 1 to 4 span December 2022 to February
 * 2023, which gives the year and month counts their numbers.
 */
package selnoro.model.cache.index;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import selnoro.app.AppThread;
import selnoro.model.base.LogItemCategory;
import selnoro.model.base.LogItemFactory;
import selnoro.model.base.LogItemId;
import selnoro.model.base.LogItemTag;

/**
 * Runs the index cache on an in-memory SQLite database through the SQL of DatabaseConstants.
 */
class LogItemIndexCacheImplTest {
	/**
	 * Builds the headers and items that put writes into the cache.
	 */
	private final LogItemFactory factory = LogItemFactory.create();
	private LogItemIndexCache cache;

	@BeforeAll
	static void initAppThread() {
		// Runs once for the whole class, before any test opens a cache.
		AppThread.init(() -> false);
	}

	@BeforeEach
	void open() throws SQLException {
		// Each test gets a new in-memory database at version 1, so no test sees another test's
		// rows, and the version check in the last test expects this 1.
		cache = LogItemIndexCacheFactory.create().openInMemory(1).get();
		put(1, "2022-12-31T23:00", "home", "apple pie recipe", null, "cook");
		put(2, "2023-01-10T09:00", "work", "meeting with bob about sqlite", null, "java", "db");
		put(3, "2023-01-20T12:00", "work", "apple and banana", null, "cook", "java");
		put(4, "2023-02-01T08:00", "work", "sqlite index design", null, "db", "java");
		// Only item 5 has a trash time, and it is the only item tagged old.
		put(5, "2023-02-15T18:00", "misc", "banana meeting", "2023-02-16T00:00", "java", "old");
	}

	@AfterEach
	void close() throws SQLException {
		cache.close();
	}

	@Test
	void categoriesWithCountsNewestFirstWithoutTrash() throws SQLException {
		// work holds items 2, 3 and 4, giving 3, and home holds item 1. misc holds only trashed
		// item 5, so it appears in neither the counts nor the id list. work comes first because
		// its newest item, 4, is newer than item 1.
		assertEquals(List.of("work=3", "home=1"), cache.getAllLogItemCategoriesAndCounts().stream()
				.map(c -> c.getValue().getName() + "=" + c.getCount()).collect(Collectors.toList()));
		assertEquals(List.of(4L, 3L, 2L), ids(cache.getLogItemIds(LogItemCategory.create("work").orElseThrow())));
		assertEquals(List.of(), ids(cache.getLogItemIds(LogItemCategory.create("misc").orElseThrow())));
	}

	@Test
	void tagsWithCountsNewestFirstWithoutTrash() throws SQLException {
		// db and java share the newest item 4, where db was added before java.
		assertEquals(List.of("db=2", "java=3", "cook=2"), cache.getAllLogItemTagsAndCounts().stream()
				.map(t -> t.getValue().getName() + "=" + t.getCount()).collect(Collectors.toList()));
		// java is on items 2, 3, 4 and 5, and dropping trashed item 5 leaves 4, 3, 2.
		assertEquals(List.of(4L, 3L, 2L), ids(cache.getLogItemIds(LogItemTag.create("java").orElseThrow())));
	}

	@Test
	void yearMonthCountsAndIds() throws SQLException {
		// February has items 4 and 5, but 5 is trashed, so its count is 1. The year 2023 gives 4,
		// 3, 2, leaving out item 1 from December 2022.
		assertEquals(List.of("2023-02=1", "2023-01=2", "2022-12=1"), cache.getYearMonthAndCounts().stream()
				.map(ym -> ym.getValue() + "=" + ym.getCount()).collect(Collectors.toList()));
		assertEquals(List.of(4L, 3L, 2L), ids(cache.getLogItemIdsByYear("2023")));
		assertEquals(List.of(3L, 2L), ids(cache.getLogItemIdsByYearMonth("2023-01")));
	}

	@Test
	void recentNewestFirstWithLimit() throws SQLException {
		// A limit of 2 cuts the list to the two newest items, and a limit of 100, above the four
		// live items, returns all of them.
		assertEquals(List.of(4L, 3L), ids(cache.getRecentLogItemIds(2)));
		assertEquals(List.of(4L, 3L, 2L, 1L), ids(cache.getRecentLogItemIds(100)));
	}

	@Test
	void trashedItemOnlyUnderTrashButStillReadable() throws SQLException {
		assertEquals(List.of(5L), ids(cache.getTrashedLogItemIds()));

		// A read that includes trash returns the item with its trash time, and its tags in the
		// order they were written.
		var item = cache.getLogItemWithTrashed(id(5)).orElseThrow();
		assertEquals(LocalDateTime.parse("2023-02-16T00:00"), item.getTrashedAt().orElseThrow());
		assertEquals(List.of("java", "old"), item.getLogItemHeader().getTagList().stream()
				.map(LogItemTag::getName).collect(Collectors.toList()));
	}

	@Test
	void searchAndOrPhraseIncludingTrash() throws SQLException {
		// Plain words must all match, so only item 3 has both apple and banana. With or, any word
		// is enough: items 1, 3 and trashed 5, newest first.
		assertEquals(List.of(3L), search("apple banana"));
		assertEquals(List.of(5L, 3L, 1L), search("apple or banana"));
		assertEquals(List.of(2L), search("bob meeting"));
		// Item 2 holds both words but as "meeting with bob", so the quoted phrase, which needs
		// them together in this order, matches nothing.
		assertEquals(List.of(), search("\"bob meeting\""));
	}

	@Test
	void creatingTheTablesAgainKeepsTheVersionAndTheItems() throws SQLException {
		((LogItemIndexCacheImpl) cache).createTableIfNotExists(2);
		assertEquals(1, cache.getVersion());
		assertEquals(List.of(4L, 3L, 2L, 1L), ids(cache.getRecentLogItemIds(100)));
	}

	private List<Long> search(String text) throws SQLException {
		return ids(cache.getLogItemIdsBySearchConditionWithTrashed(SearchConditionParser.parse(text)));
	}

	/**
	 * A null trashedAt writes a live item, and the title is always "title " followed by the id.
	 */
	private void put(long id, String updatedAt, String category, String body, String trashedAt, String... tags)
			throws SQLException {
		var header = factory.createLogItemHeader(id(id), LocalDateTime.parse(updatedAt), "title " + id,
				LogItemCategory.create(category).orElseThrow(),
				Arrays.stream(tags).map(tag -> LogItemTag.create(tag).orElseThrow()).collect(Collectors.toList()));
		cache.updateLogItem(factory.createLogItem(header, body, trashedAt == null ? null : LocalDateTime.parse(trashedAt)));
	}

	private static LogItemId id(long id) {
		return LogItemId.create(id).orElseThrow();
	}

	private static List<Long> ids(List<LogItemId> ids) {
		return ids.stream().map(LogItemId::get).collect(Collectors.toList());
	}
}
