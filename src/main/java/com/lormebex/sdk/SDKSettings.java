/*
 * Holds the SDK options: a debug flag, a debug-toast flag, the payment page version (V3 unless
 * changed) and a bit mask of third-party support flags. requestThirdSupport sets a provider's bit
 * and removeThirdSupport clears it. The deprecated per-provider setters and the is...Enable
 * getters are thin wrappers over that mask.
 */
package com.lormebex.sdk;

import com.lormebex.sdk.util.Logger;

public class SDKSettings {

    /**
     * The flags occupy bits 0, 3 and 4 (values 1, 8 and 16), so they can be combined with OR into
     * one mask.
     */
    public static final int THIRD_SUPPORT_FB = 1;
    public static final int THIRD_SUPPORT_GOOGLE = 1 << 3;
    public static final int THIRD_SUPPORT_LINE = 1 << 4;
    boolean isDebug = false;
    int thirdSupportSpec = 0;
    PaymentVersion paymentVersion = PaymentVersion.V3;
    boolean debugToast = false;

    /**
     * Enables or disables the SDK's debug logging.
     */
    public static void enableDebugLogging(boolean enable) {
        // Static, so it changes the shared Logger level for the whole SDK, whichever settings
        // object is in use.
        Logger.logLevel = enable ? Logger.LEVEL_DEBUG : Logger.LEVEL_NONE;
    }

    @Deprecated
    public void setFBEnable(boolean enable) {
        if (enable) {
            requestThirdSupport(THIRD_SUPPORT_FB);
        } else {
            removeThirdSupport(THIRD_SUPPORT_FB);
        }
    }

    @Deprecated
    public void setGoogleEnable(boolean enable) {
        if (enable) {
            requestThirdSupport(THIRD_SUPPORT_GOOGLE);
        } else {
            removeThirdSupport(THIRD_SUPPORT_GOOGLE);
        }
    }

    @Deprecated
    public void setLineEnable(boolean enable) {
        if (enable) {
            requestThirdSupport(THIRD_SUPPORT_LINE);
        } else {
            removeThirdSupport(THIRD_SUPPORT_LINE);
        }
    }

    /**
     * Sets the payment page version to use. Default is V3.
     */
    public void setPaymentVersion(PaymentVersion version) {
        paymentVersion = version;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isFbEnable() {
        return (thirdSupportSpec & THIRD_SUPPORT_FB) != 0;
    }

    public boolean isGoogleEnable() {
        return (thirdSupportSpec & THIRD_SUPPORT_GOOGLE) != 0;
    }

    public boolean isLineEnable() {
        return (thirdSupportSpec & THIRD_SUPPORT_LINE) != 0;
    }

    public boolean isDebugToast() {
        return debugToast;
    }

    public void requestThirdSupport(int support) {
        thirdSupportSpec |= support;
    }

    public void removeThirdSupport(int support) {
        // Clearing a bit that is not set leaves the mask unchanged. For example, 9 & ~8 gives 1,
        // and 1 & ~8 stays 1.
        thirdSupportSpec &= ~support;
    }

    public int getThirdSupportSpec() {
        return thirdSupportSpec;
    }

    // Counts the set bits of the support mask.
    public int getThirdSupportSum() {
        int i = 0;
        int spec = thirdSupportSpec;
        // Each pass clears the lowest set bit. For example, a mask of 9 (FB plus Google) becomes 8
        // and then 0, giving 2. A mask with the sign bit set fails spec > 0 and counts as 0.
        while (spec > 0) {
            spec &= spec -1;
            i++;
        }
        return i;
    }

    public void setDebugToast(boolean debugToast) {
        this.debugToast = debugToast;
    }

    /**
     * Sets the debug mode for the SDK.
     */
    public void setDebug(boolean debug) {
        this.isDebug = debug;
    }

    public PaymentVersion getPaymentVersion() {
        return paymentVersion;
    }
}
