// Stand-in for the Google Mobile Ads SDK, which is not served here: only the key under which the
// app passes its extras bundle ("npa") to the ad request.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
