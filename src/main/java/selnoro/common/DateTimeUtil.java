/*
 * Converts between UTC timestamps and the compact ISO form without separators, and adds separators
 * to compact text to give the extended form.
 */
package selnoro.common;

import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Objects;
import java.util.Optional;

/**
 * 日付を取り扱うためのユーティリティー.
 */
public class DateTimeUtil {

	private DateTimeUtil() {}

	/**
	 * The trailing Z is a literal, so parsing never reads an offset; UTC is attached afterwards.
	 */
	private static final DateTimeFormatter ISO_BASIC_UTC_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'");

	public static Optional<ZonedDateTime> parseIsoBasicUtc(String text) {
		Objects.requireNonNull(text);
		try {
			final LocalDateTime localDateTime = LocalDateTime.parse(text, DateTimeUtil.ISO_BASIC_UTC_FORMATTER);
			return Optional.of(ZonedDateTime.of(localDateTime, ZoneOffset.UTC));
		} catch (DateTimeParseException e) {
			Logger.warning(e);
			return Optional.empty();
		}
	}

	/**
	 * Converting to an Instant first shifts any zone to UTC before formatting.
	 */
	public static String formatIsoBasicUtc(ZonedDateTime zonedDateTime) {
		return formatIsoBasicUtcFormat(zonedDateTime.toInstant());
	}

	public static String formatIsoBasicUtcFormat(Instant instant) {
		Objects.requireNonNull(instant);
		// Format failures are logged at severe and rethrown, unlike parse failures, which become
		// empty.
		try {
			return ZonedDateTime.ofInstant(instant, ZoneOffset.UTC).format(DateTimeUtil.ISO_BASIC_UTC_FORMATTER);
		} catch (DateTimeException e) {
			Logger.severe(e);
			throw e;
		}
	}

	public static String toIsoExtendedFormat(String isoBasicFormat) {
		Objects.requireNonNull(isoBasicFormat);
		// Only the length is checked, so any 16-character input gets separators at fixed
		// positions.
		if (isoBasicFormat.length() != "yyyyMMddTHHmmssZ".length()) return "";
		final StringBuilder sb = new StringBuilder(isoBasicFormat);
		// Each offset counts the separators already inserted: inserts at 4, 7, 13 and 16 turn
		// yyyyMMddTHHmmssZ into yyyy-MM-ddTHH:mm:ssZ.
		sb.insert("yyyy".length(), "-");
		sb.insert("yyyyMM".length() + 1, "-");
		sb.insert("yyyyMMddTHH".length() + 2, ":");
		sb.insert("yyyyMMddTHHmm".length() + 3, ":");
		return sb.toString();
	}

}
