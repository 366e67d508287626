/* Stand-in for the AdMob mediation adapter: only passed as the class of the network extras. */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
