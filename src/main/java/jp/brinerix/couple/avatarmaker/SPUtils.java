package jp.brinerix.couple.avatarmaker;

import android.content.Context;

/**
 * Longs kept in the app's shared preferences; an unset key reads as 0.
 */
public class SPUtils
{
    private static final String FILE_NAME = "avatarmaker_config";

    public static long getLong(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getLong(key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}
