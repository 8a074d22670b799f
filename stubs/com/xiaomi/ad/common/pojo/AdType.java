// Stand-in for the ad SDK's ad types: only the type that the game asks for.
package com.xiaomi.ad.common.pojo;

public enum AdType {
    AD_INTERSTITIAL
}
