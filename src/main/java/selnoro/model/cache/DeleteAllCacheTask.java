/*
 * Contract for a cancelable task run on a sub thread that reports progress as current and total
 * counts through its Callback.
 */
package selnoro.model.cache;

import java.io.IOException;

import selnoro.common.Cancelable;
import selnoro.common.SubThread;

public interface DeleteAllCacheTask extends Cancelable {
    @SubThread
    void run() throws IOException;

    public interface Callback {
        void onProgressed(int current, int total);
    }
}
