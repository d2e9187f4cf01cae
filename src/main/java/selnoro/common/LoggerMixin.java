/*
 * Default methods that prefix each log entry with the simple name of the implementing object's
 * runtime class, then delegate to Logger.
 */
package selnoro.common;

/**
 * ロガーの関数継承用.
 * 継承先でこのインターフェースがもつフォールバック処理を上書きして使用を推奨.
 */
public interface LoggerMixin {

	default void logFiner(String msg) {
		Logger.finer(LoggerMixin.getClassName(this.getClass()) + " : " + msg);
	}

	default void logFine(String msg) {
		Logger.fine(LoggerMixin.getClassName(this.getClass()) + " : " + msg);
	}

	default void logFine(Throwable thrown) {
		Logger.fine(LoggerMixin.getClassName(this.getClass()), thrown);
	}

	default void logWarning(String msg) {
		Logger.warning(LoggerMixin.getClassName(this.getClass()) + " : " + msg);
	}

	default void logWarning(Throwable thrown) {
		Logger.warning(LoggerMixin.getClassName(this.getClass()), thrown);
	}

	default void logSevere(String msg) {
		Logger.severe(LoggerMixin.getClassName(this.getClass()) + " : " + msg);
	}

	default void logSevere(Throwable thrown) {
		Logger.severe(LoggerMixin.getClassName(this.getClass()), thrown);
	}

	/**
	 * Anonymous classes have an empty simple name, so the superclass name is used instead, such as
	 * Object for an anonymous class that only implements an interface.
	 */
	private static String getClassName(Class<?> c) {
		final String name = c.getSimpleName();
		if (!StringUtil.isEmpty(name)) return name;
		final Class<?> s = c.getSuperclass();
		if (s != null) return s.getSimpleName();
		return "";
	}
}
