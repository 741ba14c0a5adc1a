/*
 * Holds only the two known web pay page versions, V3 and V4.
 */
package com.lormebex.sdk;

/**
 * Version of the web pay pages; its name is the first segment of their path.
 */
public enum PaymentVersion {
    V3, V4
}
