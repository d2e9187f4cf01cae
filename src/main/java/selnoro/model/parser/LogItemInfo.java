/*
 * Parsed content of the info div: either field may be null, meaning absent, and the getters expose
 * that as an empty OptionalLong or Optional.
 */
package selnoro.model.parser;

import java.time.LocalDateTime;
import java.util.Optional;
import java.util.OptionalLong;

class LogItemInfo {
	private final Long formatVersion;
	private final LocalDateTime trashedAt;

	LogItemInfo(Long formatVersion, LocalDateTime trashedAt) {
		this.formatVersion = formatVersion;
		this.trashedAt = trashedAt;
	}

	OptionalLong getFormatVersion() {
		return (formatVersion == null) ? OptionalLong.empty() : OptionalLong.of(formatVersion.longValue());
	}

	Optional<LocalDateTime> getTrashedAt() {
		return Optional.ofNullable(trashedAt);
	}
}
