/*
 * Immutable header of a log item: id, update time, title, category and tags, all required
 * non-null.
 */
package selnoro.model.base;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;

class LogItemHeader implements ReadOnlyLogItemHeader {
	private final LogItemId id;
	private final LocalDateTime updatedAt;
	private final String title;
	private final LogItemCategory category;
	private final List<LogItemTag> tags;
	
	
	LogItemHeader(LogItemId id, LocalDateTime updatedAt,
			String title, LogItemCategory category, List<LogItemTag> tags) {
		this.id = Objects.requireNonNull(id);
		this.updatedAt = Objects.requireNonNull(updatedAt);
		this.title = Objects.requireNonNull(title);
		this.category = Objects.requireNonNull(category);
		// The tag list is copied into an unmodifiable list, so later edits to the caller's list
		// leave the header unchanged, and null tags are rejected.
		this.tags = List.copyOf(Objects.requireNonNull(tags));
	}
	
	
	@Override
	public LogItemId getId() { return id; }
	
	@Override
	public LocalDateTime getUpdatedAt() { return updatedAt; }
	
	@Override
	public String getTitle() { return title; }
	
	@Override
	public LogItemCategory getCategory() { return category; }
	
	@Override
	public List<LogItemTag> getTagList() { return tags; }
}
