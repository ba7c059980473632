// Stand-in for the AdMob ad SDK (an ad service, not rebuilt): a request for a banner.
package com.google.ads;

public class AdRequest {
}
