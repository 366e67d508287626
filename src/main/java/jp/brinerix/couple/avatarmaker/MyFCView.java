package jp.brinerix.couple.avatarmaker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Map;
import java.util.TreeMap;

/**
 * The avatar compositor: one layer per slot, drawn in slot order (slot 0, the background, at the
 * bottom), each through its colour matrix when it has one, into a width x height bitmap with the
 * layers scaled to size pixels wide. Draw hands the result to the listener.
 */
public class MyFCView
{
    public interface DrawListener
    {
        void onDraw(Bitmap bitmap);
    }

    private static class Sence
    {
        Bitmap bitmap;
        float[] colorMatrix;
    }

    private final int width;
    private final int height;
    private final int size;
    private final TreeMap<Integer, Sence> sences = new TreeMap<Integer, Sence>();
    private DrawListener drawListener;

    public MyFCView(int width, int height, int size) {
        this.width = width;
        this.height = height;
        this.size = size;
    }

    public void setDrawListener(DrawListener listener) {
        drawListener = listener;
    }

    public void addSenceNODraw(Bitmap bitmap, String fileName, float[] colorMatrix, int sencePos) {
        Sence sence = new Sence();
        sence.bitmap = bitmap;
        sence.colorMatrix = colorMatrix;
        sences.put(sencePos, sence);
    }

    public void deleteSence(int sencePos) {
        sences.remove(sencePos);
    }

    public void clear() {
        sences.clear();
    }

    public void Draw() {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        for (Map.Entry<Integer, Sence> entry : sences.entrySet()) {
            Sence sence = entry.getValue();
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            if (sence.colorMatrix != null) {
                paint.setColorFilter(new ColorMatrixColorFilter(sence.colorMatrix));
            }
            int h = size * sence.bitmap.getHeight() / sence.bitmap.getWidth();
            canvas.drawBitmap(sence.bitmap, null, new Rect(0, 0, size, h), paint);
        }
        if (drawListener != null) {
            drawListener.onDraw(result);
        }
    }
}
