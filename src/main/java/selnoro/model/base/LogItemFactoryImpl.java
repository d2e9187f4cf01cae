/*
 * Builds package-private LogItem and LogItemHeader objects for callers outside the package, and
 * derives trashed or recovered copies that reuse the original header and body with only the trash
 * time replaced.
 */
package selnoro.model.base;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;

class LogItemFactoryImpl implements LogItemFactory {
	
	@Override
	public ReadOnlyLogItem createLogItem(ReadOnlyLogItemHeader logItemHeader, String body) {
		// The two-argument form delegates with a null trash time.
		return createLogItem(logItemHeader, body, null);
	}
	
	@Override
	public ReadOnlyLogItem createLogItem(ReadOnlyLogItemHeader logItemHeader,
			String body, LocalDateTime trashedAt) {
		return new LogItem(logItemHeader, body, trashedAt);
	}
	
	@Override
	public ReadOnlyLogItemHeader createLogItemHeader(LogItemId id, LocalDateTime updatedAt, String title,
			LogItemCategory category, List<LogItemTag> tags) {
		return new LogItemHeader(id, updatedAt, title, category, tags);
	}
	
	@Override
	public ReadOnlyLogItem cloneAsTrashed(ReadOnlyLogItem obj, LocalDateTime trashed) {
		Objects.requireNonNull(obj);
		Objects.requireNonNull(trashed);
		
		return new LogItem(obj.getLogItemHeader(), obj.getBody(), trashed);
	}
	
	@Override
	public ReadOnlyLogItem cloneAsRecovered(ReadOnlyLogItem obj) {
		Objects.requireNonNull(obj);
		
		// Recovery sets the trash time to null, so getTrashedAt on the copy is empty.
		return new LogItem(obj.getLogItemHeader(), obj.getBody(), null);
	}
}
