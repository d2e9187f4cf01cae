/*
 * Immutable holder for the draft fields; every field except trashedAt must be non-null, and the
 * tag list is copied so later changes to the caller's list do not show through.
 */
package selnoro.model.base;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class DraftLogItemImpl implements DraftLogItem {
	private final LocalDateTime dateTime;
	private final String title;
	private final LogItemCategory logItemCategory;
	private final List<LogItemTag> logItemTags;
	private final String body;
	private final LocalDateTime trashedAt;  // nullable
	
	
	DraftLogItemImpl(LocalDateTime dateTime, String title,
			LogItemCategory logItemCategory, List<LogItemTag> logItemTags,
			String body, LocalDateTime trashedAt) {
		
		this.dateTime = Objects.requireNonNull(dateTime);
		this.title = Objects.requireNonNull(title);
		this.logItemCategory = Objects.requireNonNull(logItemCategory);
		// List.copyOf also rejects null tags and returns an unmodifiable list, so getTags callers
		// cannot alter it.
		this.logItemTags = List.copyOf(Objects.requireNonNull(logItemTags));
		this.body = Objects.requireNonNull(body);
		this.trashedAt = trashedAt;
	}
	
	
	@Override
	public LocalDateTime getDateTime() { return dateTime; }
	
	@Override
	public String getTitle() { return title; }
	
	@Override
	public LogItemCategory getCategory() { return logItemCategory; }
	
	@Override
	public List<LogItemTag> getTags() { return logItemTags; }
	
	@Override
	public String getBody() { return body; }
	
	@Override
	public Optional<LocalDateTime> getTrashedAt() { return Optional.ofNullable(trashedAt); }
}
