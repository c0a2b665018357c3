package binder;

import android.os.Binder;

import ignite.connection.IgniteConnection;

/**
 * The binder of an {@link IgniteConnection}: made by the connection for itself and keeps it.
 */
public final class ServiceBinder extends Binder {

    private final IgniteConnection connection;

    public ServiceBinder(IgniteConnection connection) {
        this.connection = connection;
    }

}
