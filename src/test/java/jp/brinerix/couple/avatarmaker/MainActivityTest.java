/*
 * Drives the main avatar screen under Robolectric with one user action per test. Each test calls
 * start(), acts through taps, clicks or direct ad-listener calls, and lets the main looper run. It
 * then checks the layer slots, the drawn avatar bitmap, the tab strip, dialogs, toasts, started
 * intents and the LitePal ad rows. Several checks read static arrays on MainBaseActionActivity, so
 * they see whatever state the last action left there. Ad loads are filled only when a test sets
 * MobileAds.testFill, so tests that need an ad set it before start().
 */
package jp.brinerix.couple.avatarmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** One test for each thing the user does on the main screen, from the app's start. */
public class MainActivityTest extends AvatarTestBase {

    /**
     * Child 0 of the tab strip is the row that holds one tab view per pager page, so its children
     * are the tabs in page order.
     */
    private ViewGroup tabStrip() {
        return (ViewGroup) activity.tabs.getChildAt(0);
    }

    /**
     * Returns the resource id the tab's drawable was created from, which tells the normal icon
     * apart from the _down icon shown on the current page.
     */
    private int tabIcon(int tab) {
        return shadowOf(((ImageView) tabStrip().getChildAt(tab)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Title of the most recently shown AlertDialog, which tells which step of a dialog flow was
     * reached.
     */
    private static CharSequence latestDialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
    }

    /**
     * Counts AdsDataSupport rows whose mAdtype equals the given text, with the value bound as a
     * query parameter.
     */
    private static int adRecords(String type) {
        return LitePal.where("mAdtype = ?", type).count(AdsDataSupport.class);
    }

    @Test
    public void startShowsTheDefaultAvatarTabsAndFirstGrid() throws Exception {
        start();
        // Expected file for each of the 20 layer slots right after start, in slot order: slot 0 is
        // the background, slots 8 and 9 the left face, and slot 19 the effect.
        String[] files = {"background30000.jpeg", "lhair30000b.png", "rhair30000b.png", "lbody30000b.png",
            "lbody30000f.png", "rbody30000b.png", "lhair30000m.png", "rhair30000m.png", "face30000b.png",
            "face30000f.png", "lfeature30000.png", "leye30000b.png", "leye30000f.png", "lhair30000f.png",
            "rbody30000f.png", "rfeature30000.png", "reye30000b.png", "reye30000f.png", "rhair30000f.png",
            "effect30000.png"};
        for (int slot = 0; slot < files.length; slot++) {
            assertEquals(files[slot], layer(slot).Filename);
        }
        Bitmap avatar = avatar();
        // The avatar is as wide as the width the ads helper reports, so probe points are scaled
        // from it in 160ths; for w = 320 the face point is (100, 140).
        int w = activity.ads.getW();
        assertEquals(w, avatar.getWidth());
        // the left face (slot 8) is drawn over the background (slot 0)
        assertTrue(avatar.getPixel(w * 50 / 160, w * 70 / 160) != avatar.getPixel(2, 2));
        assertEquals(22, tabStrip().getChildCount());
        // Tab 0 starts as the current page, so only its icon is the _down one, and the reward
        // countdown stays hidden until an ad has been watched.
        assertEquals(R.drawable.t_lbodycolor_down, tabIcon(0));
        assertEquals(40, findGrid(page(0)).getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.timeTextView).getVisibility());
    }

    @Test
    public void tappingATabShowsItsGridAndItsDownIcon() {
        start();
        // The click sets the pager to page 3; the strip's page listener then gives tab 3 its down
        // icon and returns tab 0 to its normal one.
        tabStrip().getChildAt(3).performClick();
        idle();
        assertEquals(3, activity.pager.getCurrentItem());
        assertEquals(R.drawable.t_lhair_down, tabIcon(3));
        assertEquals(R.drawable.t_lbodycolor, tabIcon(0));
        // Fragment pager adapters tag each page fragment as android:switcher:<pager
        // id>:<position>, which is how page 3's fragment is found here.
        GridViewFragment hair = (GridViewFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":3");
        assertTrue(hair.isResumed());
        assertEquals(90, findGrid(hair).getAdapter().getCount());
    }

    @Test
    public void pickingAnItemRebuildsTheTabsLayers() throws Exception {
        start();
        Bitmap before = avatar();
        // Position p on the face page gives item 30000 + (p - 1): position 5 gives face30004 and
        // position 1 gives face30000. The same item fills both face slots, 8 and 9.
        GridViewFragment face = tap(1, 5);
        assertEquals("face30004b.png", layer(8).Filename);
        assertEquals("face30004f.png", layer(9).Filename);
        assertEquals(5, face.curGridViewSelectedPosition);
        assertFalse(before.sameAs(avatar()));
        // going back to the earlier item shows it again
        tap(1, 1);
        assertEquals("face30000b.png", layer(8).Filename);
        assertEquals(1, face.curGridViewSelectedPosition);
        // sameAs compares pixel for pixel, so going back to position 1 must redraw exactly the
        // starting avatar.
        assertTrue(before.sameAs(avatar()));
    }

    @Test
    public void theDeleteCellRemovesTheTabsLayers() throws Exception {
        start();
        Bitmap before = avatar();
        // Position 0 on the hair page is the delete cell. It empties all three hair slots (1, 6
        // and 13) and stores hair0 as the page's value.
        tap(3, 0);
        assertFalse(before.sameAs(avatar()));
        assertNull(layer(1));
        assertNull(layer(6));
        assertNull(layer(13));
        assertEquals("hair0", MainBaseActionActivity.TABSelectedPisitionValue[3]);
    }

    @Test
    public void pickingAColourTintsTheTabsLayers() throws Exception {
        start();
        Bitmap before = avatar();
        // Position 3 on the colour page applies skin_color_03 to both the body slot (3) and the
        // face slot (8).
        tap(0, 3);
        int skin = color(R.color.skin_color_03);
        assertEquals(skin, layer(3).mIntColor);
        assertEquals(skin, layer(8).mIntColor);
        // Going by this assert, entry 4 of the tint equals red(colour) - 255, so a red of 240
        // gives -15.
        assertEquals(android.graphics.Color.red(skin) - 255, tint(8)[4], 0.001f);
        assertFalse(before.sameAs(avatar()));
    }

    @Test
    public void theResetColourCellDropsTheTint() throws Exception {
        start();
        Bitmap untinted = avatar();
        tap(0, 3);
        // Position 0 on the colour page resets the colour. The tint goes away, the stored colour
        // returns to 0, and the avatar again matches the untinted one pixel for pixel.
        tap(0, 0);
        assertNull(tint(8));
        assertEquals(0, layer(8).mIntColor);
        assertTrue(untinted.sameAs(avatar()));
    }

    /**
     * Depth-first search of the view tree; returns the first ColorPicker found, or null if the
     * tree has none.
     */
    private ColorPicker findPicker(View view) {
        if (view instanceof ColorPicker) {
            return (ColorPicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ColorPicker picker = findPicker(((ViewGroup) view).getChildAt(i));
                if (picker != null) {
                    return picker;
                }
            }
        }
        return null;
    }

    private AlertDialog openColourDialog() {
        // Position 39, the last of the colour page's 40 cells, opens the custom colour dialog,
        // which is then found by its fragment tag.
        tap(0, 39);
        HoloColorDialogFragment fragment = (HoloColorDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("HoloColorDialogFragment");
        return (AlertDialog) fragment.getDialog();
    }

    @Test
    public void customColourDialogTintsOnOkAndCancelChangesNothing() throws Exception {
        start();
        tap(0, 3);
        AlertDialog dialog = openColourDialog();
        ColorPicker picker = findPicker(dialog.getWindow().getDecorView());
        // The picker opens with the current tint as its old centre colour, so the preset from
        // position 3 must already be applied when the dialog opens.
        assertEquals(color(R.color.skin_color_03), picker.getOldCenterColor());
        picker.setColor(0xFF2266CC);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Compared with getColor() read back from the picker, not with the literal passed to
        // setColor.
        assertEquals(picker.getColor(), layer(8).mIntColor);
        assertTrue(layer(8).mIntColor != color(R.color.skin_color_03));

        // Cancel keeps the preset applied before the dialog opened, here position 5, so slot 8
        // stays skin_color_05.
        tap(0, 5);
        dialog = openColourDialog();
        findPicker(dialog.getWindow().getDecorView()).setColor(0xFF11AA33);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(color(R.color.skin_color_05), layer(8).mIntColor);
    }

    @Test
    public void aLockedCellWithNoAdReadyTellsAndChangesNothing() throws Exception {
        start();
        // Face items are free up to position 14 and locked from 15; position 39 on the colour page
        // is not locked.
        assertFalse(activity.isLockedItem(0, 39));
        assertFalse(activity.isLockedItem(1, 14));
        assertTrue(activity.isLockedItem(1, 15));
        // Without testFill no rewarded ad loads, so a locked tap only shows the no-ad toast and
        // leaves both the selection (1) and the face unchanged.
        GridViewFragment face = tap(1, 20);
        assertEquals(activity.getString(R.string.NoLoadRewardedVideoAd), ShadowToast.getTextOfLatestToast());
        assertEquals(1, face.curGridViewSelectedPosition);
        assertEquals("face30000b.png", layer(8).Filename);
    }

    @Test
    public void aRewardedAdUnlocksAllItemsForSixMinutes() throws Exception {
        // Set before start() so that every ad load made from then on reports a fill.
        MobileAds.testFill = true;
        start();
        tap(1, 20);
        assertEquals("After WATCH AD ", latestDialogTitle());
        // With a loaded ad, a locked tap first asks the user; the negative button plays the ad,
        // whose callbacks run through to reward and close before the click returns.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Congratulations ", latestDialogTitle());
        // The watched ad is stored as one AdsDataSupport row of type 3, and the countdown becomes
        // visible.
        assertEquals(1, adRecords("3"));
        TextView countdown = activity.findViewById(R.id.timeTextView);
        assertEquals(View.VISIBLE, countdown.getVisibility());

        tap(1, 20);
        assertEquals("face30019b.png", layer(8).Filename);
        // the countdown reads the stored reward time: moved 100 s, then 6 minutes, into the past
        SPUtils.putLong(activity, "ActRewTime", System.currentTimeMillis() - 100 * 1000L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The unlock lasts 360 s, so after 100 s it has 260 s left, shown as 00:04:20; idleFor
        // lets the next countdown tick run.
        assertEquals("00:04:20", countdown.getText().toString());
        SPUtils.putLong(activity, "ActRewTime", System.currentTimeMillis() - 6 * 60 * 1000L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // After 6 minutes the unlock ends: the cell is locked again and the countdown is hidden.
        assertTrue(activity.isLockedItem(1, 20));
        assertEquals(View.GONE, countdown.getVisibility());
    }

    @Test
    public void menuOpensThePopupAndAnOutsideTapOrTheButtonClosesIt() {
        start();
        View popup = activity.findViewById(R.id.popwinLayoutId);
        click(R.id.menuBtnId1);
        assertEquals(View.VISIBLE, popup.getVisibility());
        // Right after start, with nothing saved, the history button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.historyBtnId1).getVisibility());
        click(R.id.fullwinLayoutId);
        assertEquals(View.GONE, popup.getVisibility());
        click(R.id.menuBtnId1);
        // The menu button toggles the popup, so a second click closes it.
        click(R.id.menuBtnId1);
        assertEquals(View.GONE, popup.getVisibility());
    }

    @Test
    public void saveWritesTheJpegAndStoresItsLayers() throws Exception {
        start();
        String path = save();
        assertEquals("Saving completed!", latestDialogTitle());
        // The file is named ps_ followed by digits.
        assertTrue(new File(path).getName().matches("ps_\\d+\\.jpg"));
        assertNotNull(BitmapFactory.decodeFile(path));
        forgetLoadedConfigs();
        // The XML config read by the image's path holds 20 entries, one per layer slot.
        List<?> stored = (List<?>) MyPropertiesConfig
                .getInstance(activity.getExternalFilesDir(null) + "/MyPropertiesConfig_c.xml").read(path);
        assertEquals(20, stored.size());
    }

    @Test
    public void historyRestoresASavedAvatarAfterRecreate() throws Exception {
        start();
        tap(1, 5);
        tap(0, 3);
        save();
        click(R.id.menuBtnId1);
        click(R.id.resetBtnId);
        // Resetting before recreate means the avatar can come back only from the saved record, not
        // from the live screen.
        recreate();
        click(R.id.menuBtnId1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.historyBtnId1).getVisibility());
        click(R.id.historyBtnId1);
        ShadowActivity main = shadowOf(activity);
        // History is started for a result, so the test can deliver the result back by hand with
        // receiveResult.
        Intent started = main.getNextStartedActivityForResult().intent;
        assertEquals(HistoryActivity.class.getName(), started.getComponent().getClassName());

        // A cancelled result leaves the reset avatar, so face30000 stays in slot 8.
        main.receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals("face30000b.png", layer(8).Filename);

        // HistoryActivity is built from the same intent. Its grid lists the one saved photo, and
        // tapping the photo finishes with a result that is then handed to the main screen.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, started).setup().get();
        GridView photos = history.findViewById(R.id.historyGridView);
        assertEquals(1, photos.getAdapter().getCount());
        photos.performItemClick(null, 0, 0);
        assertTrue(history.isFinishing());
        forgetLoadedConfigs();
        main.receiveResult(started, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
        idle();
        // The saved face (position 5, face30004), the colour (position 3), the untouched
        // background and the page selections all come back.
        assertEquals("face30004b.png", layer(8).Filename);
        assertEquals(color(R.color.skin_color_03), layer(8).mIntColor);
        assertEquals("background30000", MainBaseActionActivity.TABSelectedPisitionValue[21]);
        assertEquals("background30000.jpeg", layer(0).Filename);
        assertEquals(3, MainBaseActionActivity.TABSelectedPisition[0]);
        assertEquals(5, page(1).curGridViewSelectedPosition);
    }

    @Test
    public void shareOffersTheAvatarThroughTheFileProvider() {
        start();
        click(R.id.noteBtnId2);
        // The picture is written to files/images/game2016face.jpg and offered as a content URI
        // under the app's fileprovider authority, inside a chooser that wraps an ACTION_SEND of
        // image/jpeg.
        assertNotNull(BitmapFactory.decodeFile(activity.getFilesDir() + "/images/game2016face.jpg"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals("content://jp.brinerix.couple.avatarmaker.fileprovider/images/game2016face.jpg",
                     send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    /** Keeps a copy of the wallpaper: the app recycles the bitmap it hands over. */
    @Implements(WallpaperManager.class)
    public static class ShadowCopyingWallpaperManager extends ShadowWallpaperManager {
        @Implementation
        @Override
        protected int setBitmap(Bitmap bitmap, Rect crop, boolean allowBackup, int which) {
            // Crop, backup flag and target are passed through unchanged, so only the bitmap object
            // differs.
            return super.setBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, false), crop, allowBackup, which);
        }
    }

    @Test
    @Config(shadows = ShadowCopyingWallpaperManager.class)
    public void theWallpaperButtonSetsTheAvatarAsWallpaper() {
        start();
        click(R.id.menuBtnId1);
        // The setting button in the menu sets the wallpaper; on success it shows a toast and
        // closes the popup.
        click(R.id.settingBtnId);
        assertEquals("Setting Wallpaper Succeeded", ShadowToast.getTextOfLatestToast());
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        Bitmap avatar = avatar();
        assertEquals(avatar.getWidth(), wallpaper.getWidth());
        assertEquals(avatar.getHeight(), wallpaper.getHeight());
        // Same scaled point as in the start test, inside the left face, so a matching pixel shows
        // that the wallpaper is the drawn avatar.
        int x = avatar.getWidth() * 50 / 160, y = avatar.getWidth() * 70 / 160;
        assertEquals(avatar.getPixel(x, y), wallpaper.getPixel(x, y));
        assertEquals(View.GONE, activity.findViewById(R.id.popwinLayoutId).getVisibility());
    }

    @Test
    public void resetBringsBackTheDefaultAvatar() throws Exception {
        start();
        Bitmap initial = avatar();
        tap(1, 5);
        tap(0, 3);
        int page = activity.pager.getCurrentItem();
        click(R.id.menuBtnId1);
        click(R.id.resetBtnId);
        assertEquals("face30000b.png", layer(8).Filename);
        assertNull(tint(8));
        // After reset, the face page's selection is back at position 1 (the default item) and the
        // colour page's at 0.
        assertEquals(1, MainBaseActionActivity.TABSelectedPisition[1]);
        assertEquals(0, MainBaseActionActivity.TABSelectedPisition[0]);
        assertTrue(initial.sameAs(avatar()));
        // Reset also moves the pager three pages on from the page shown before it.
        assertEquals(page + 3, activity.pager.getCurrentItem());
        assertEquals(View.GONE, activity.findViewById(R.id.popwinLayoutId).getVisibility());
    }

    @Test
    public void adShowingsAreRecordedAndRepeatedClicksWarnOnResume() throws Exception {
        MobileAds.testFill = true;
        start();
        // An empty ps_1.jpg in the photo folder is enough for the history button to open history.
        // With a filled interstitial, that opening records one type-2 ad row before
        // HistoryActivity starts.
        assertTrue(new File(photoFolder(), "ps_1.jpg").createNewFile());
        click(R.id.menuBtnId1);
        click(R.id.historyBtnId1);
        assertEquals(1, adRecords("2"));
        assertEquals(HistoryActivity.class.getName(),
                     shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Listener events are played directly: one open, two clicks and one close, so one showing
        // was clicked twice.
        MainBaseActionActivity.MyAvatarAdmobAdLister listener = activity.new MyAvatarAdmobAdLister(activity);
        listener.onAdOpened();
        listener.onAdClicked();
        listener.onAdClicked();
        listener.onAdClosed();
        controller.pause().resume();
        // The warning dialog appears after resume; idleFor gives the posted work 300 ms to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("Tips: Please don't click the same ads repeately", latestDialogTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the warning stores the row with click count 2 and invalid flag 1, after which
        // the multiple-click check reports false.
        assertEquals(1, LitePal.where("mAdClickedNum = ? AND mAdInvalidFlag = ?", "2", "1")
                .count(AdsDataSupport.class));
        assertFalse(MainBaseActionActivity.checkCurMultipleClicke());
    }

    @Test
    public void theIndicatorColourSurvivesRecreate() {
        start();
        // currentColor is the tab indicator colour, and recreate must keep it.
        activity.currentColor = 0xFF00AA00;
        recreate();
        assertEquals(0xFF00AA00, activity.currentColor);
        Bitmap strip = Bitmap.createBitmap(activity.tabs.getWidth(), activity.tabs.getHeight(),
                                           Bitmap.Config.ARGB_8888);
        activity.tabs.draw(new Canvas(strip));
        View first = tabStrip().getChildAt(0);
        // The indicator is drawn across the strip's bottom rows under the current tab, so the
        // middle of tab 0's last row shows the kept colour.
        assertEquals(0xFF00AA00, strip.getPixel(first.getWidth() / 2, strip.getHeight() - 1));
    }
}
