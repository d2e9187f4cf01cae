/*
 * Holds the current `UserLogContext` and tells registered listeners whenever it is replaced.
 * `reset` closes the old context, stores the new one, then notifies each listener in the order it
 * was added. `getContext` returns null until the first `reset`.
 */
package selnoro.fxcontroller;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import selnoro.model.context.UserLogContext;

class UserLogContextNotificator{
    interface Listener{
        void onUserLogContextChanged(UserLogContext context);
    }

    private final List<Listener> listeners = new ArrayList<>();

    private UserLogContext context;

    UserLogContext getContext(){
        return context;
    }

    void addListener(Listener listener){
        Objects.requireNonNull(listener);

        listeners.add(listener);
    }

    void reset(UserLogContext context) throws SQLException {
        if(this.context != null){
            // If `close` throws `SQLException`, the new context is not stored and no listener is
            // notified.
            this.context.close();
        }

        this.context = Objects.requireNonNull(context);

        dispatch();
    }

    private void dispatch(){
        // Listeners are called synchronously on the thread that called `reset`.
        for(Listener listener : listeners){
            listener.onUserLogContextChanged(context);
        }
    }
}
