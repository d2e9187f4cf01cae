/*
 * Immutable ReadOnlyLogItem combining a header, a required body and an optional trash time, where
 * null means no trash time is set; LogItemFactoryImpl builds it.
 */
package selnoro.model.base;

import java.time.LocalDateTime;
import java.util.Objects;
import java.util.Optional;

class LogItem implements ReadOnlyLogItem {
	private final ReadOnlyLogItemHeader logItemHeader;
	private final String body;
	private final LocalDateTime trashedAt;  // nullable
	
	
	LogItem(ReadOnlyLogItemHeader logItemHeader, String body, LocalDateTime trashedAt) {
		this.logItemHeader = Objects.requireNonNull(logItemHeader);
		this.body = Objects.requireNonNull(body);
		this.trashedAt = trashedAt;
	}
	
	
	@Override
	public ReadOnlyLogItemHeader getLogItemHeader() { return logItemHeader; }
	
	@Override
	public String getBody() { return body; }
	
	@Override
	public Optional<LocalDateTime> getTrashedAt() { return Optional.ofNullable(trashedAt); }
}
