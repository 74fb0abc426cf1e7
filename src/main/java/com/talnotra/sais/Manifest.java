/*
 * Holds the name of the app's custom push-message permission as a string constant.
 */
package com.talnotra.sais;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.talnotra.sais.permission.JPUSH_MESSAGE";
    }
}
