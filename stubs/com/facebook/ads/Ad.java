// Stand-in for the Facebook Audience Network SDK: its ads come only from its own servers, which are not here.
package com.facebook.ads;

public interface Ad {
}
