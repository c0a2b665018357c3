/*
 * Bundles the service API handle, the listener to notify and a ServiceBinder built around this
 * connection, all in public fields.
 */
package ignite.connection;

import com.digitalturbine.ignite.cl.aidl.IIgniteServiceAPI;

import binder.ServiceBinder;

import listener.ServiceListener;

public final class IgniteConnection {

    public ServiceListener callback;

    public IIgniteServiceAPI service;

    public ServiceBinder binder;

    public IgniteConnection(IIgniteServiceAPI service, ServiceListener callback) {
        super();
        this.callback = callback;
        // The binder receives this before service is assigned, so anything it reads from the
        // connection during its own construction sees service as null.
        this.binder = new ServiceBinder(this);
        this.service = service;
    }
}
