/*
 * Stand-in for the device-id SDK's listener interface (the SDK is not served here).
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
