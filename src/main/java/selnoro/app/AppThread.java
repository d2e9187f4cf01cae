/*
 * Rejects calls from app threads, as judged by the Func set through init. Calling throwIfAppThread
 * before init dereferences a null func.
 */
package selnoro.app;

import java.util.Objects;

public class AppThread {

    public interface Func {

        public boolean isAppThread();
    }

    private static Func func;

    private AppThread() {
    }

    public static void init(Func f) {
        AppThread.func = Objects.requireNonNull(f);
    }

    public static void throwIfAppThread() throws AppThreadException {
        if (func.isAppThread()) {
            throw new AppThreadException();
        }
    }
}
