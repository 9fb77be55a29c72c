/*
 * Stand-in for the device-id SDK's id supplier interface (the SDK is not served here).
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    boolean isLimited();

    String getOAID();

    String getVAID();

    String getAAID();
}
