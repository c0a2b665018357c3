/*
 * Provides static entry points for banner ad view events, each receiving a possibly null listener
 * plus the ad info; every body is empty, so no argument is used and a call has no effect.
 */
package app.ads.banner

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener

// No-op default handlers for banner listener callbacks
abstract class BannerAdEvents {
    companion object {
        @JvmStatic
        fun onAdLoaded(listener: LevelPlayBannerAdViewListener?, adInfo: LevelPlayAdInfo) {

        }
        @JvmStatic
        fun onAdClicked(listener: LevelPlayBannerAdViewListener?, adInfo: LevelPlayAdInfo) {

        }
        /**
         * The error is taken along with the ad info but is ignored like the other arguments.
         */
        @JvmStatic
        fun onAdLoadFailed(listener: LevelPlayBannerAdViewListener?, adInfo: LevelPlayAdInfo, error: LevelPlayAdError) {

        }
        @JvmStatic
        fun onAdExpanded(listener: LevelPlayBannerAdViewListener?, adInfo: LevelPlayAdInfo) {

        }

        @JvmStatic
        fun onAdCollapsed(listener: LevelPlayBannerAdViewListener?, adInfo: LevelPlayAdInfo) {

        }

        @JvmStatic
        fun onAdLeftApplication(
            listener: LevelPlayBannerAdViewListener?,
            adInfo: LevelPlayAdInfo
        ) {

        }
    }
}
