// Stand-in for Play services' ConnectionResult (Play services is a host program of the device, not served here).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
