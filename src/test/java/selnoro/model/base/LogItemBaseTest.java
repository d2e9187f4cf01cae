package selnoro.model.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;

class LogItemBaseTest {

	@Test
	void idsWithTheSameValueAreEqualInHashSet() {
		Set<LogItemId> set = new HashSet<>();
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
		assertEquals("", LogItemCategory.create("").orElseThrow().getName());
	}

}
