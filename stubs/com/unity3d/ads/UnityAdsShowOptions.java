// Stand-in for the ad SDK's show options (ad services are not rebuilt here).
package com.unity3d.ads;

public class UnityAdsShowOptions {
}
