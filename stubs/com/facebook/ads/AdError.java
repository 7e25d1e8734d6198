// Stand-in for the Facebook Audience Network SDK: its ads come only from its own servers, which are not here.
package com.facebook.ads;

public class AdError {
    /**
     * Carries no code or message here; the SDK's error reports them through getErrorCode and
     * getErrorMessage.
     */
    public static final AdError NETWORK_ERROR = new AdError();
}
