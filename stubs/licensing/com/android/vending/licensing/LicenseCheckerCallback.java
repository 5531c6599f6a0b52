/*
 * Stand-in for Android Market's licensing library, which no registry serves: only the answers
 * that this app's LicenseCallback takes.
 */
package com.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow();

    void dontAllow();
}
