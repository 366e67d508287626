package jp.brinerix.couple.avatarmaker;

import android.content.Context;

/**
 * The launcher activity. It holds the ad bookkeeping that MainBaseActionActivity reads: the
 * shared ad timers and counters, and the ad times kept in the app's preferences.
 */
public class MainActivity extends MainBaseActionActivity
{
    public static long mShowAds = 0;
    public static int mClickNum = 0;
    public static long mPauseMs = 0;
    public static boolean mNPA = false;
    // A placeholder: the ad service here is the stand-in in stubs/.
    public static String myAdmobInterstitialid = "placeholder-interstitial-unit";

    public static void setPreIntAdsShowTime(Context context, long time) {
        SPUtils.putLong(context, "PreIntAdsShowTime", time);
    }

    public static long getPreIntAdsClickedTime(Context context) {
        return SPUtils.getLong(context, "PreIntAdsClickedTime");
    }

    public static void setPreIntAdsClickedTime(Context context, long time) {
        SPUtils.putLong(context, "PreIntAdsClickedTime", time);
    }

    public static void setPreRewardedAdsShowTime(Context context, long time) {
        SPUtils.putLong(context, "PreRewardedAdsShowTime", time);
    }

    public static void setPreRewardedAdsClickedTime(Context context, long time) {
        SPUtils.putLong(context, "PreRewardedAdsClickedTime", time);
    }
}
