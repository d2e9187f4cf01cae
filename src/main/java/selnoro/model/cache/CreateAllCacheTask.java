/*
 * Contract for a cancelable full cache rebuild whose run executes on a sub thread. The Callback
 * reports progress and chooses abort, skip or recovery for each file that fails.
 */
package selnoro.model.cache;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.SQLException;

import selnoro.common.Cancelable;
import selnoro.common.SubThread;

public interface CreateAllCacheTask extends Cancelable {
    @SubThread
    void run() throws IOException, SQLException;

    enum FailedResult {
        ABORT,
        SKIP,
        RECOVERY;
    }

    public interface Callback {
        void onStarted();
        void onProgressed(int current, int total);

        FailedResult onFailed(Path file, String message);
    }
}
