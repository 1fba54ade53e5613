/*
 * Holds a custom permission name as a string constant.
 */
package com.zalrovik;

public final class Manifest {
    public static final class permission {
        public static final String INBILLING="com.tmoney.vending.INBILLING";
    }
}
