/* Stand-in for the Facebook Audience Network SDK 5.x: Ad, the interface of every ad object. Its
 * presence marks the network as available (AdPlatformChecker probes this name). */
package com.facebook.ads;

public interface Ad {
}
