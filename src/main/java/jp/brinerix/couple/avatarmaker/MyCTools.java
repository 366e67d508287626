/*
 * Static helpers for the avatar's bitmaps: writing one to a file as JPEG, offering a file to share
 * targets, scaling, opening an asset, and decoding a stream into a bitmap of a given width while
 * keeping its aspect ratio.
 */
package jp.brinerix.couple.avatarmaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image helpers: saving, sharing, scaling and decoding the avatar's images.
 */
public class MyCTools
{
    public static void saveImage(Bitmap bitmap, String path) {
        // The stream is closed even when compressing fails. An IOException is only printed, so the
        // caller is not told that the save failed.
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality 100 is the highest JPEG setting; JPEG keeps no alpha channel.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void SharePhoto(String path, Activity activity) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        shareIntent.setType("image/jpeg");
        // The chooser lets the user pick the receiving app each time, with "Share to " as its
        // title.
        activity.startActivity(Intent.createChooser(shareIntent, "Share to "));
    }

    public static Bitmap ZoomBitmap(Bitmap bitmap, int w, int h) {
        // The final true turns on filtering, which smooths the scaled image.
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    public static InputStream getAssetInputStream(Context context, String name) throws IOException {
        return context.getAssets().open(name);
    }

    /** Decodes the stream and scales the image to width, keeping its aspect ratio; null if it isn't an image. */
    public static Bitmap decodeStream(InputStream is, int width) throws IOException {
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(is);
        } finally {
            // The stream is closed here even when decoding throws, so callers must not reuse it.
            is.close();
        }
        if (bitmap == null) {
            return null;
        }
        // The height keeps the aspect ratio: a 200 x 300 image at width 100 becomes 100 x
        // round(100 * 300 / 200) = 100 x 150.
        return ZoomBitmap(bitmap, width, Math.round(width * 1f * bitmap.getHeight() / bitmap.getWidth()));
    }
}
