// Stand-in for the ad configuration entry (com.dalnolin.soundkit.ad, from the ad SDK's switch
// service, not served): no ad is ever served, so it carries nothing.
package com.dalnolin.soundkit.ad;

public class AdInfo {
}
