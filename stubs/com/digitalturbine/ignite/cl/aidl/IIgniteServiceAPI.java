package com.digitalturbine.ignite.cl.aidl;

import android.os.IInterface;

/**
 * Stand-in for Digital Turbine Ignite's AIDL service API (not served by any registry): the bound
 * service's interface. No member of it is called here.
 */
public interface IIgniteServiceAPI extends IInterface {
}
