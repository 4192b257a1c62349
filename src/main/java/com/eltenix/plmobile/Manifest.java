package com.eltenix.plmobile;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name for receiving GCM messages, scoped to this package.
         */
        public static final String C2D_MESSAGE="com.eltenix.plmobile.gcm.permission.C2D_MESSAGE";
    }
}
