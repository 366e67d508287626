package jp.brinerix.couple.avatarmaker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

/** Starts MainActivity as the app joins itself and taps through its views. */
@RunWith(RobolectricTestRunner.class)
public abstract class AvatarTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void resetSharedState() {
        MobileAds.testFill = false;
        MainActivity.mShowAds = 0;
    }

    @After
    public void fillOff() {
        MobileAds.testFill = false;
    }

    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected void recreate() {
        controller.recreate();
        activity = controller.get();
        idle();
    }

    /**
     * Runs the main looper for a second: broadcasts, dialogs and animations. Robolectric draws no
     * frames, so a smooth scroll of the pager (the jump of refreshTabAndPage) is then run to its
     * end as drawing would.
     */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        if (activity != null) {
            activity.pager.computeScroll();
            activity.pager.computeScroll();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected void click(int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    /** Shows the tab's page and gives its fragment. */
    protected GridViewFragment page(int tab) {
        activity.pager.setCurrentItem(tab, false);
        idle();
        return (GridViewFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
    }

    /** Taps a cell of a tab's grid, as the user does. */
    protected GridViewFragment tap(int tab, int cell) {
        GridViewFragment fragment = page(tab);
        findGrid(fragment).performItemClick(null, cell, cell);
        idle();
        return fragment;
    }

    protected static GridView findGrid(GridViewFragment fragment) {
        return (GridView) ((android.view.ViewGroup) fragment.getView()).getChildAt(0);
    }

    /** The broadcast a grid tap sends. */
    protected void sendCell(int tab, int cell, String name) {
        Intent intent = new Intent("TAB_IMG_CLICKED_ACTION_NAME");
        intent.putExtra("TAB_IMG_CLICKED_ACTION_NAME_EXTRA_TAB_POSITION", tab);
        intent.putExtra("TAB_IMG_CLICKED_ACTION_NAME_EXTRA_GRID_POSITION", cell);
        intent.putExtra("TAB_IMG_CLICKED_ACTION_NAME_EXTRA_GRID_SELECTED_CELL_NAME", name);
        activity.sendBroadcast(intent);
        idle();
    }

    @SuppressWarnings("unchecked")
    protected static List<MyImageInfo> layers() throws Exception {
        Field field = MainBaseActionActivity.class.getDeclaredField("mMyList");
        field.setAccessible(true);
        return (List<MyImageInfo>) field.get(null);
    }

    protected static MyImageInfo layer(int slot) throws Exception {
        for (MyImageInfo info : layers()) {
            if (info.getSencePos() == slot) {
                return info;
            }
        }
        return null;
    }

    protected static float[] tint(int slot) throws Exception {
        Field field = MyImageInfo.class.getDeclaredField("color");
        field.setAccessible(true);
        return (float[]) field.get(layer(slot));
    }

    /** The composed avatar on screen. */
    protected Bitmap avatar() {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable()).getBitmap();
    }

    protected int color(int colorId) {
        return activity.getResources().getColor(colorId);
    }

    protected File photoFolder() {
        return new File(activity.getExternalFilesDir(null), "game2016avatar");
    }

    /** Drops the loaded MyPropertiesConfig instances, so the next read comes from the file, as after a restart. */
    protected static void forgetLoadedConfigs() throws Exception {
        Field field = MyPropertiesConfig.class.getDeclaredField("sInstances");
        field.setAccessible(true);
        ((java.util.Map<?, ?>) field.get(null)).clear();
    }

    /** Taps Save and waits for the save thread; gives the photo's path. */
    protected String save() throws Exception {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        click(R.id.downloadBtnId3);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                thread.join(10000);
            }
        }
        File[] photos = photoFolder().listFiles();
        Arrays.sort(photos);
        return photos[photos.length - 1].getPath();
    }

    /** A stored ad record. */
    protected static void adRecord(int type, long showTime, long firstClickedTime, int clicks) {
        AdsDataSupport record = new AdsDataSupport();
        record.setmAdtype(type);
        record.setmAdShowTime(showTime);
        record.setmAdFirstClickedTime(firstClickedTime);
        record.setmAdClickedNum(clicks);
        record.save();
    }
}
