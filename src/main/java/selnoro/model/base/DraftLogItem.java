/*
 * Snapshot of a log item's date, title, category, tags, body and optional trash time; create
 * builds the implementation, which null-checks all but the trash time.
 */
package selnoro.model.base;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

/**
 * ログアイテムの一時的な情報を持つ。<br>
 * <br>
 * {@link ReadOnlyLogItem} から、 {@link DraftLogItem} へは {@link DraftLogItemUtil} により変換可能である。<br>
 */
public interface DraftLogItem {
	
	static DraftLogItem create(LocalDateTime dateTime, String title,
			LogItemCategory logItemCategory, List<LogItemTag> logItemTags,
			String body, LocalDateTime trashedAt) {
		return new DraftLogItemImpl(dateTime, title, logItemCategory, logItemTags, body, trashedAt);
	}
	
	
	LocalDateTime getDateTime();
	
	String getTitle();
	
	LogItemCategory getCategory();
	
	List<LogItemTag> getTags();
	
	String getBody();
	
	Optional<LocalDateTime> getTrashedAt();
}
