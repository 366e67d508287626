/*
 * Drives a started main screen through the same broadcasts that grid taps and the colour dialog
 * send, then reads the resulting layers and tints through AvatarTestBase's reflection helpers.
 * Other tests store ad rows and preference times before start() and check which ad source the
 * screen loads. In those tests MobileAds.testFill is on, and they expect IS_ADMOB unless a limit
 * applies; the base class turns it off before and after each test. The covered cases are grid
 * naming, the mapping of tabs to layer slots, the receiver's rejection of bad input, the
 * empty-history path, and three ad limits.
 */
package jp.brinerix.couple.avatarmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules and error paths that the main screen's actions rest on. */
public class AvatarRulesTest extends AvatarTestBase {
    /**
     * One hour in milliseconds (3,600,000), used to place rows and click times relative to now.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    @Test
    public void gridNamesFollowEachTabsKindAndEveryCellDraws() {
        start();
        GridViewFragment face = page(1);
        GridViewFragment.GridViewAdapterF names = face.tmpGridViewAdapterF;
        // Tab 1 has 52 cells: position 0 is "hair0", and positions 1 to 51 are face30000 to
        // face30050. The position just past the end gives an empty name.
        assertEquals(52, names.getCount());
        assertEquals("hair0", names.getNameByPosition(0));
        assertEquals("face30000", names.getNameByPosition(1));
        assertEquals("face30050", names.getNameByPosition(51));
        assertEquals("", names.getNameByPosition(52));
        // The background tab has no leading extra cell: its 35 cells are background30000 to
        // background30034.
        names = page(21).tmpGridViewAdapterF;
        assertEquals(35, names.getCount());
        assertEquals("background30000", names.getNameByPosition(0));
        assertEquals("background30034", names.getNameByPosition(34));
        // A colour tab holds color0, then skin_color_01 to skin_color_38, and at position 39 the
        // entry that opens the custom colour dialog.
        names = page(0).tmpGridViewAdapterF;
        assertEquals("color0", names.getNameByPosition(0));
        assertEquals("skin_color_01", names.getNameByPosition(1));
        assertEquals("skin_color_38", names.getNameByPosition(38));
        assertEquals("CALL_DEFINE_COLOR_PICK", names.getNameByPosition(39));
        assertEquals("eye_color_46", page(12).tmpGridViewAdapterF.getNameByPosition(46));

        // every cell of every tab draws: its thumbnail, colour and overlays exist
        for (int tab = 0; tab < 22; tab++) {
            // Tabs 0 to 21 are checked, so all 22 pages are covered.
            GridView grid = findGrid(page(tab));
            for (int cell = 0; cell < grid.getAdapter().getCount(); cell++) {
                assertNotNull(tab + "/" + cell, ((ImageView) grid.getAdapter().getView(cell, null, grid)).getDrawable());
            }
        }
    }

    @Test
    public void eachTabDrivesItsOwnLayerSlotsAndTints() throws Exception {
        start();
        String[] prefixes = {"face3", "lhair3", "rhair3", "lbody3", "rbody3", "leye3", "reye3", "lfeature3",
            "rfeature3", "effect3", "background3"};
        int[][] imageSlots = {{8, 9}, {1, 6, 13}, {2, 7, 18}, {3, 4}, {5, 14}, {11, 12}, {16, 17}, {10}, {15},
            {19}, {0}};
        for (int i = 0; i < prefixes.length; i++) {
            // Image tabs are the odd ones: i = 0 gives tab 1 (face, slots 8 and 9), and i = 10
            // gives tab 21 (background, slot 0).
            int tab = 2 * i + 1;
            sendCell(tab, 2, prefixes[i] + "0001");
            for (int slot : imageSlots[i]) {
                // The check uses startsWith because stored names carry a suffix, such as
                // "face30000b.png".
                assertTrue(layer(slot).Filename.startsWith(prefixes[i] + "0001"));
                assertEquals(tab, layer(slot).mcurTabPosition);
            }
        }
        // Colour tabs are the even ones: tab 2i tints tintSlots[i], so tab 0 tints slots 3 and 8,
        // and tab 20 tints slot 19.
        int[][] tintSlots = {{3, 8}, {5, 9}, {1, 6, 13}, {2, 7, 18}, {4}, {14}, {12}, {17}, {10}, {15}, {19}};
        int hair = color(R.color.hair_color_05);
        for (int i = 0; i < tintSlots.length; i++) {
            sendCell(2 * i, 5, "hair_color_05");
            for (int slot : tintSlots[i]) {
                assertNotNull(tint(slot));
                assertEquals(2 * i, layer(slot).mColorTabPosition);
                assertEquals(hair, layer(slot).mIntColor);
            }
        }
        // the background and the eye whites are never tinted
        assertNull(tint(0));
        assertNull(tint(11));
        assertNull(tint(16));
    }

    @Test
    public void theReceiverIgnoresBadTabsAndUnknownOrZeroColours() throws Exception {
        start();
        // A tap broadcast with no tab-position extra must change nothing.
        Intent noTab = new Intent("TAB_IMG_CLICKED_ACTION_NAME");
        noTab.putExtra("TAB_IMG_CLICKED_ACTION_NAME_EXTRA_GRID_SELECTED_CELL_NAME", "face30004");
        activity.sendBroadcast(noTab);
        idle();
        // Tab 22 is past the last tab (21), so slot 8 keeps its starting file.
        sendCell(22, 5, "face30004");
        assertEquals("face30000b.png", layer(8).Filename);

        // A colour name with no matching resource marks tab 0's colour invalid and leaves slot 8
        // untinted.
        sendCell(0, 3, "no_such_colour");
        assertFalse(MainBaseActionActivity.TABSelectedColorValid[0]);
        assertNull(tint(8));

        // An opaque picked colour tints slot 8; a picked 0 then removes the tint and stores 0 as
        // the layer's colour.
        sendPicked(0xFF336699);
        assertNotNull(tint(8));
        sendPicked(0);
        assertNull(tint(8));
        assertEquals(0, layer(8).mIntColor);
    }

    /**
     * Sends the same broadcast the colour dialog's OK sends, for tab 0 and cell 39, the
     * custom-colour cell.
     */
    private void sendPicked(int colour) {
        Intent picked = new Intent("HOLO_PICKER_ACTION_NAME");
        picked.putExtra("HOLO_PICKER_EXTRA_TAB_POSITION", 0);
        picked.putExtra("HOLO_PICKER_EXTRA_GRID_POSITION", 39);
        picked.putExtra("HOLO_PICKER_EXTRA_COLOR_VALUE", colour);
        activity.sendBroadcast(picked);
        idle();
    }

    @Test
    public void historyWithNoSavedPhotoOnlyClosesThePopup() {
        start();
        // When there is no saved photo, the history button only hides the popup and starts no
        // activity.
        click(R.id.menuBtnId1);
        click(R.id.historyBtnId1);
        assertEquals(View.GONE, activity.findViewById(R.id.popwinLayoutId).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void threeRecordsWithRepeatedClicksInADayBlockAdLoading() {
        long now = System.currentTimeMillis();
        // Two recent rows have 3 clicks, one has only 2, and the 3-click row is 25 hours old, so
        // two rows count and loading is still allowed.
        adRecord(2, now, now, 3);
        adRecord(3, now, now, 3);
        adRecord(2, now, now, 2);
        adRecord(2, now - 25 * HOUR, now - 25 * HOUR, 3);
        assertFalse(MainBaseActionActivity.check24HourMultipleClicked());
        // A third recent row with 3 or more clicks trips the block.
        adRecord(3, now, now, 4);
        assertTrue(MainBaseActionActivity.check24HourMultipleClicked());

        MobileAds.testFill = true;
        start();
        // When blocked, no interstitial source loads and the rewarded ad is not ready, even with
        // testFill on.
        assertEquals(MainBaseActionActivity.IS_NULL, activity.adsLoadedIndex());
        assertFalse(activity.isRewAdsIsOK());
    }

    @Test
    public void interstitialsLoadUnderFiveAnHour() {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 4; i++) {
            // Four interstitial rows within the last hour; the two-hour-old row and the rewarded
            // (type 3) row are not counted.
            adRecord(2, now - HOUR / 2, 0, 0);
        }
        adRecord(2, now - 2 * HOUR, 0, 0);
        adRecord(3, now, 0, 0);
        MobileAds.testFill = true;
        start();
        assertEquals(MainBaseActionActivity.IS_ADMOB, activity.adsLoadedIndex());

        // A fifth interstitial row within the hour stops interstitial loading.
        adRecord(2, now, 0, 0);
        start();
        assertEquals(MainBaseActionActivity.IS_NULL, activity.adsLoadedIndex());
    }

    @Test
    public void anInterstitialClickStopsLoadingFor24Hours() {
        long now = System.currentTimeMillis();
        MobileAds.testFill = true;
        // A click 25 hours ago is past the 24-hour window, so the interstitial loads.
        MainActivity.setPreIntAdsClickedTime(RuntimeEnvironment.getApplication(), now - 25 * HOUR);
        start();
        assertEquals(MainBaseActionActivity.IS_ADMOB, activity.adsLoadedIndex());

        // A click 23 hours ago is inside the window, so nothing loads.
        MainActivity.setPreIntAdsClickedTime(RuntimeEnvironment.getApplication(), now - 23 * HOUR);
        start();
        assertEquals(MainBaseActionActivity.IS_NULL, activity.adsLoadedIndex());
    }
}
