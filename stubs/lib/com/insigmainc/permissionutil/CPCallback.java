/*
 * Stand-in for com.insigmainc.permissionutil.CPCallback, the answer interface of the
 * runtime-permission helper library, written from its callers.
 */
package com.insigmainc.permissionutil;

public interface CPCallback {

    /** Every permission asked for is granted. */
    void isGranted();

    /** A permission was refused; the screen cannot go on. */
    void onStopApp();
}
