/*
 * Checks three base rules: LogItemId values act as set keys by their numeric value, category and
 * tag names refuse a comma while only a tag refuses an empty name, and a DelayTaskManager task
 * that throws is logged through java.util.logging without stopping the task submitted after it.
 */
package selnoro.model.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class LogItemBaseTest {

	@Test
	void idsWithTheSameValueAreEqualInHashSet() {
		Set<LogItemId> set = new HashSet<>();
		// The same value is added twice, and the set keeps a single entry, so equality and hash
		// code follow the number and not the instance.
		set.add(LogItemId.create(1_700_000_000L).orElseThrow());
		set.add(LogItemId.create(1_700_000_000L).orElseThrow());

		assertEquals(1, set.size());
		assertTrue(set.contains(LogItemId.create(1_700_000_000L).orElseThrow()));
		assertFalse(set.contains(LogItemId.create(1_700_000_001L).orElseThrow()));
	}

	@Test
	void commaIsRefusedInCategoryAndTagAndEmptyOnlyInTag() {
		assertEquals(Optional.empty(), LogItemCategory.create("a,b"));
		assertEquals(Optional.empty(), LogItemTag.create("a,b"));
		assertEquals(Optional.empty(), LogItemTag.create(""));
		// An empty category is accepted and keeps the empty name, unlike the empty tag refused
		// just above.
		assertEquals("", LogItemCategory.create("").orElseThrow().getName());
	}

	@Test
	void failingDelayedTaskIsLoggedAndTheNextStillRuns() throws Exception {
		// The list lets one thread add records while another reads them, which a plain ArrayList
		// does not promise.
		List<LogRecord> records = new CopyOnWriteArrayList<>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				records.add(record);
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		// The handler goes on the root logger so that records from any named logger reach it, and
		// the finally block removes it again so later tests do not collect records.
		Logger root = Logger.getLogger("");
		root.addHandler(handler);
		try {
			DelayTaskManager manager = DelayTaskManager.create();
			CountDownLatch next = new CountDownLatch(1);
			manager.submit(() -> {
				throw new IllegalStateException("failed");
			});
			manager.submit(next::countDown);
			// The latch can only open if the second task ran after the first one threw, and the
			// ten-second bound keeps a stalled manager from hanging the test.
			assertTrue(next.await(10, TimeUnit.SECONDS));
			manager.shutdown();
			// The record is matched by the type of its thrown exception, not by its message text.
			assertTrue(records.stream().anyMatch(record -> record.getThrown() instanceof IllegalStateException));
		} finally {
			root.removeHandler(handler);
		}
	}

}
