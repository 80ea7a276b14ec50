/*
 * Holds the network-state permission name as a string constant for code to reference.
 */
package com.belrevik.oao8.phpyun;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String
                ACCESS_NETWORK_STATE="android.permission.ACCESS_NETWORK_STATE";
    }
}
