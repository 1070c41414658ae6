// Stand-in for Google Play services' ConnectionResult: the reason a client failed to connect.
package com.google.android.gms.common;

public class ConnectionResult {
}
