/*
 * Derives log item IDs from epoch seconds and converts between IDs, directory names and
 * date-times. A new ID comes from scanning up to RETRY_COUNT consecutive seconds from a start time
 * and taking the first whose log item directory, located through UserLogPaths and checked through
 * SecurityFiles, does not exist.
 */
package selnoro.model.base;

import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Objects;
import java.util.Optional;

import selnoro.common.DateTimeUtil;
import selnoro.common.Logger;
import selnoro.common.SecurityFiles;

public class LogItemIdUtil {
	
	//
	// field
	//
	public static final LocalDateTime MIN_DATE_TIME = LocalDateTime.of(1971, 1, 1, 0, 0, 0);
	
	/**
	 * The lower bound is MIN_DATE_TIME plus one year taken as UTC; earlier start times are raised
	 * to it.
	 */
	static final long MIN_EPOCH_SECOND = MIN_DATE_TIME.plusYears(1).toEpochSecond(ZoneOffset.UTC);
	
	private static final int RETRY_COUNT = 10;
	
	
	//
	// create / convert logItemId
	//
	private LogItemIdUtil() { }
	
	//
	// 未使用の logItemId に対応する日時を返す。
	// 見つからない場合は現在時刻をそのまま返す。
	//
	public static LocalDateTime createVerifiedLocalDateTime(UserLogPathsFiles pathsFiles) {
		Objects.requireNonNull(pathsFiles);
		
		final LocalDateTime now = LocalDateTime.now();
		
		// Falls back to the current time when all candidate seconds are taken, so the result may
		// match an existing directory.
		LogItemId id = createVerifiedLogItemId(pathsFiles, now).orElse(null);
		if (id != null) {
			// Converting the found ID back in the system zone can yield a time a few seconds after
			// now.
			return LogItemIdUtil.toLocalDateTime(id);
		} else {
			return now;
		}
	}
	
	//
	// dateTime から RETRY_COUNT 秒先までの範囲で、未使用の logItemId を探す。
	//
	public static Optional<LogItemId> createVerifiedLogItemId(UserLogPathsFiles pathsFiles, LocalDateTime dateTime) {
		// The local date-time is read in the system zone, so e.g. 12:00:00 at UTC+9 yields the
		// epoch second of 03:00:00 UTC.
		long work = dateTime.atZone(ZoneId.systemDefault()).toEpochSecond();
		if (work < MIN_EPOCH_SECOND) {
			Logger.warning("createVerifiedLogItemId : " + "illegal epoch second : " + work);
			work = MIN_EPOCH_SECOND;
		}
		
		// Tries work, work+1, up to work+9, and returns the first free one.
		for (int i = 0; i < RETRY_COUNT; i++) {
			LogItemId id = createVerifiedLogItemId(pathsFiles, work + i).orElse(null);
			if (id != null) {
				return Optional.of(id);
			}
		}
		return Optional.empty();
	}
	
	public static Optional<LogItemId> toLogItemId(Path logItemBaseDir) {
		Objects.requireNonNull(logItemBaseDir);
		
		final String dirName = logItemBaseDir.getFileName().toString();
		
		// The directory name must be parsed by DateTimeUtil.parseIsoBasicUtc; a parse failure or a
		// non-positive second gives empty.
		return DateTimeUtil.parseIsoBasicUtc(dirName).flatMap(zonedDateTime -> LogItemId.create(zonedDateTime.toEpochSecond()));
	}
	
	public static ZonedDateTime toZonedDateTime(LogItemId id) {
		Objects.requireNonNull(id);
		return ZonedDateTime.ofInstant(Instant.ofEpochSecond(id.get()), ZoneOffset.UTC);
	}
	
	public static LocalDateTime toLocalDateTime(LogItemId id) {
		Objects.requireNonNull(id);
		return LocalDateTime.ofInstant(Instant.ofEpochSecond(id.get()), ZoneId.systemDefault());
	}
	
	private static LogItemId createFromNow() {
		final long epochSecond = Instant.now().getEpochSecond();
		LogItemId id = LogItemId.create(epochSecond).orElse(null);
		if (id != null) {
			return id;
		} else {
			Logger.warning("createFromNow epochSecond ：" + epochSecond);
			return LogItemId.create(MIN_EPOCH_SECOND).orElseThrow();
		}
	}
	
	//
	// LogItem ディレクトリーの存在をチェックし、存在しないIDのみを返す。
	//
	// LogItem が保存されるディレクトリパスは、UserLogPaths から取得する。
	//
	private static Optional<LogItemId> createVerifiedLogItemId(UserLogPathsFiles pathsFiles, long epochSecond) {
		LogItemId id = LogItemId.create(epochSecond).orElse(null);
		if (id == null) {
			return Optional.empty();
		}
		
		final SecurityFiles files = pathsFiles.getFiles();
		final UserLogPaths paths = pathsFiles.getPaths();
		
		if (files.exists(paths.getLogItemDir(id))) {
			return Optional.empty();
		}
		return Optional.of(id);
	}
}
