/*
 * Builds a layered avatar picture from 22 tabs, where even tabs choose a tint color and odd tabs
 * choose an image part. Selections arrive as broadcasts and are kept in static per-tab arrays.
 * tabValueMappingSences then turns each tab into numbered layer slots through addSences, which
 * records a MyImageInfo per slot in mMyList and passes the bitmap to mFCView, whose draw listener
 * shows the result in mImageMyShow. Button actions pass through execAdsAction, which may show an
 * interstitial and run the action when it closes. Saving stores the layer list keyed by image path
 * so the history screen can restore it, and a rewarded video unlocks items for six minutes.
 */
package jp.brinerix.couple.avatarmaker;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.litepal.LitePal;

public class MainBaseActionActivity extends FragmentActivity implements RewardedVideoAdListener
{
    /**
     * Codes kept in mClidkBtnIndex so that adsComAndContinueAction knows which action to run once
     * the ad step is done. Zero, set by the Intent overload of execAdsAction, matches none of
     * them. TABITEMCLICK also gets a longer ad gap in showInterstitialAds.
     */
    static final int HISTORYBTN = 1;
    static final int SETTINGBTN = 2;
    static final int RESETBTN = 3;
    static final int MENUBTN = 4;
    static final int NOTEBTN = 5;
    static final int DOWNLOADBTN = 6;
    static final int TABITEMCLICK = 100;


    /**
     * Per-tab selection state, one entry for each of the 22 pager tabs, which is the length of
     * MyPagerAdapter.TITLES. Being static, it is shared by every instance of this activity in the
     * process. For every tab it holds the selected grid position; image tabs (odd) also hold a
     * base file name in TABSelectedPisitionValue, and color tabs (even) hold a color in
     * TABSelectedColor.
     */
    public static int[] TABSelectedPisition = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Base names that get a layer suffix appended in tabValueMappingSences. For example
     * "face30000" plus "b.png" gives "face30000b.png".
     */
    public static String[] TABSelectedPisitionValue = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                                                       "",
                                                       "", "", "", "", "", ""};
    /**
     * Packed ARGB colors chosen on the color tabs. A value is only applied when the matching
     * TABSelectedColorValid entry is true.
     */
    public static int[] TABSelectedColor = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * True when the color tab holds a color that resolved or was picked. The *WithPosition matrix
     * getters return null while it is false, so the layer is drawn untinted.
     */
    public static boolean[] TABSelectedColorValid = {false, false, false, false, false, false, false, false, false,
                                                     false, false, false, false, false, false, false, false, false,
                                                     false, false, false, false};

    /**
     * One MyImageInfo per layer slot, found by getSencePos. addSences updates it in place and
     * deleteSences removes it, so it holds at most one entry per slot. save writes the whole list
     * under the image path, and onActivityResult reads it back.
     */
    private static ArrayList<MyImageInfo> mMyList = new ArrayList<MyImageInfo>();
    protected AdaptScreen ads;

    Boolean mBGJpegFlag = true;

    protected ViewPager pager;
    protected PagerSlidingTabStrip tabs;
    protected MyPagerAdapter adapter;

    public Context mC_Context;

    /**
     * Used by onAdClosed to hide the ad overlay 700 ms later, which lets the 700 ms ZoomOutDown
     * animation on mAdsImg finish first.
     */
    Handler mMainHandler = new Handler();
    Runnable mMainRunnable = new Runnable()
    {
        @Override
        public void run() {
            jmpAdsExecAction();
        }
    };
    RelativeLayout mAdsImg;
    public Intent mC_Intent;
    public int mShowInterstitialAd = IS_ADMOB;
    /**
     * Drives the reward countdown. checkTimeDisplay reposts mMainRunnableCheckTimer every 200 ms
     * while time remains, and onDestroy removes it.
     */
    Handler mMainHandlerCheckTimer = new Handler();
    Runnable mMainRunnableCheckTimer = new Runnable()
    {
        @Override
        public void run() {
            checkTimeDisplay();
        }
    };
    TextView mTimeTextView;
    /**
     * Set by execAdsAction(int) and read after the ad step. It is also written into the logged ad
     * record's operation name.
     */
    private int mClidkBtnIndex = 0;

    /**
     * rootPath is the folder for saved pictures and ConfigPath is the properties file holding
     * their layer lists. Both are set in onCreate, under external files if available and internal
     * files otherwise.
     */
    private String rootPath;
    private String ConfigPath;
    private Boolean mIsExitPhoto;
    /**
     * Set by onActivityResult when a saved picture is loaded back, and cleared by resetBtn.
     */
    private Boolean photoIsEdit = false;
    private String photoPath = null;

    private int curLastSelectedTabPosition = 0;
    private MyFCView mFCView;

    ImageView mImageMyShow;
    private ImageButton mHistoryBtn;
    protected RelativeLayout mPopwinLayout;
    protected RelativeLayout mFullwinLayout;
    protected RelativeLayout mTopBannerLayout;
    protected final Handler handler = new Handler();

    protected Drawable oldBackground = null;
    protected int currentColor = 0xFF33B5E6;

    /**
     * Flags set to 1 while a save or wallpaper call runs, so a second call made in the meantime
     * returns at once.
     */
    private int mClickSave = 0;
    private int mClickWallpaper = 0;

    /**
     * Ad source codes. adsLoadedIndex only ever returns IS_NULL or IS_ADMOB, and IS_MM (3) is
     * reused as the ad type stored on rewarded-video records.
     */
    static final int IS_NULL = 0;
    static final int IS_ADMOB = 1;
    static final int IS_INMOBI = 2;
    static final int IS_MM = 3;

    /**
     * True marks a color tab, which is every even index. tabValueMappingSences uses it to choose
     * between storing a color and storing an image name, and isLockedItem never locks such tabs.
     */
    private Boolean[] mTabHaveColorBtn =
    {true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true,
     false, true, false, true, false};
    /**
     * Receives the two selection broadcasts registered in registerBroadcastReciver. Each valid one
     * ends in tabValueMappingSences, which rebuilds the affected layers and redraws.
     */
    private BroadcastReceiver mBroadcastReciver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // A grid cell was tapped. On a color tab the cell name is looked up as a color
            // resource name. On an image tab it is stored as the base file name, and the color
            // argument is ignored.
            if (action.equals("TAB_IMG_CLICKED_ACTION_NAME")) {
                String strSelectedCellName = intent.getStringExtra(
                        "TAB_IMG_CLICKED_ACTION_NAME_EXTRA_GRID_SELECTED_CELL_NAME");
                int gridViewPosition = intent.getIntExtra(
                        "TAB_IMG_CLICKED_ACTION_NAME_EXTRA_GRID_POSITION",
                        -1);
                int tabPosition = intent.getIntExtra(
                        "TAB_IMG_CLICKED_ACTION_NAME_EXTRA_TAB_POSITION",
                        -1);
                // A missing tab extra defaults to -1 and is rejected here before any array is
                // indexed.
                if (!isValidTabPosition(tabPosition)) {
                    return;
                }

                int intColorValue = 0;
                if (mTabHaveColorBtn[tabPosition]) {
                    // getIntColorByResID also sets TABSelectedColorValid for this tab. A name that
                    // does not resolve leaves the color at 0 and the flag false.
                    intColorValue = getIntColorByResID(tabPosition, gridViewPosition, strSelectedCellName);
                }
                tabValueMappingSences(tabPosition, gridViewPosition, strSelectedCellName, intColorValue);
                curLastSelectedTabPosition = tabPosition;
            } else if (action.equals("HOLO_PICKER_ACTION_NAME")) {
                String stringop = intent.getStringExtra("HOLO_PICKER_EXTRA_OP");
                int tabPosition = intent.getIntExtra("HOLO_PICKER_EXTRA_TAB_POSITION",
                                                     -1);
                int gridPosition = intent.getIntExtra("HOLO_PICKER_EXTRA_GRID_POSITION",
                                                      -1);
                int colorValue = intent.getIntExtra("HOLO_PICKER_EXTRA_COLOR_VALUE",
                                                    0);
                if (!isValidTabPosition(tabPosition)) {
                    return;
                }
                if (colorValue == 0) {
                    TABSelectedColorValid[tabPosition] = false;
                } else {
                    TABSelectedColorValid[tabPosition] = true;
                }

                tabValueMappingSences(tabPosition, gridPosition, "", colorValue);
            }
        }
    };

    /**
     * Handles action bar background redraws on SDK levels below 17. changeColor sets it as the
     * drawable's callback only on those levels, and sets the background directly on newer ones.
     */
    private Drawable.Callback drawableCallback = new Drawable.Callback()
    {
        @Override
        public void invalidateDrawable(Drawable who) {
            getActionBar().setBackgroundDrawable(who);
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            handler.postAtTime(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            handler.removeCallbacks(what);
        }
    };

    private void jmpAdsExecAction() {
        mAdsImg.setVisibility(View.GONE);
    }

    /**
     * Bounds check against all three arrays that tab positions index. All of them have 22 entries,
     * so 0 to 21 pass and -1 fails.
     */
    private boolean isValidTabPosition(int tabPosition) {
        return tabPosition >= 0 && tabPosition < TABSelectedPisition.length
               && tabPosition < mTabHaveColorBtn.length
               && tabPosition < TABSelectedColorValid.length;
    }


    private InterstitialAd interstitialAd;

    /**
     * Creates the interstitial object with the unit id from MainActivity.
     * createAdmobInterstitialAd attaches the listener right after calling this.
     */
    protected void addAdmobInterstitialAd() {
        interstitialAd = new InterstitialAd(mC_Context);
        interstitialAd.setAdUnitId(MainActivity.myAdmobInterstitialid);
    }

    /**
     * Preloads an interstitial only when all gates pass. Loading must not be blocked by heavy
     * clicking (check24HourMultipleClicked), the last recorded interstitial click must be more
     * than 24 hours old, and fewer than five type-2 records may have been shown in the last hour.
     * The object is created once, and a request is skipped while one is already loading.
     */
    public void createAdmobInterstitialAd() {
        if ((!isCanLoadInterstitialAds()) ||
            (System.currentTimeMillis() - MainActivity.getPreIntAdsClickedTime(this) <=
             24 * 60 * 60 * 1000L)) {
            return;
        }

        // at most 5 interstitial ads shown within the last hour
        long nowTime = System.currentTimeMillis() - 60 * 60 * 1000L;
        // The show time is compared against a string of the millisecond cutoff. For example, at
        // now = 10,000,000 ms the cutoff is 6,400,000, and rows with mAdShowTime above that count.
        int searchNum = LitePal
                .where("mAdtype = ? AND mAdShowTime > ?", "2",
                       "" + nowTime).count(AdsDataSupport.class);
        if (searchNum >= 5) {
            return;
        }

        if (interstitialAd == null) {
            addAdmobInterstitialAd();
            interstitialAd.setAdListener(new MyAvatarAdmobAdLister(mC_Context));
        }
        if (interstitialAd.isLoading()) {
            return;
        }

        // Asks for ads rated up to "T". When MainActivity.mNPA is set, it adds "npa" = "1", the
        // AdMob extra for non-personalized ads.
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "T");
        if (MainActivity.mNPA) {
            extras.putString("npa", "1");
        }
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        interstitialAd.loadAd(adRequest);
    }

    /**
     * Reports whether a loaded interstitial is ready to show. Callers use IS_NULL to fall back to
     * running the action directly.
     */
    int adsLoadedIndex() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            return IS_ADMOB;
        }

        return IS_NULL;
    }

    /**
     * Shows a loaded interstitial if the spacing rules allow it, and returns true only when one
     * was shown. Button calls (mC_Intent null) need more than 84 s since MainActivity.mShowAds,
     * and tab-item clicks need more than 168 s. For example, 100 s after the last ad a button
     * click may show one, but a tab click may not. The Intent path skips both gaps.
     */
    boolean showInterstitialAds() {
        int indexLoad = adsLoadedIndex();
        if (mC_Intent == null) {
            // mClickNum cycles through 0 to 7 on every button-path call, whether or not an ad is
            // shown.
            MainActivity.mClickNum++;
            MainActivity.mClickNum %= 8;

            if (indexLoad == IS_NULL ||
                System.currentTimeMillis() - MainActivity.mShowAds <= 84000) {
                return false;
            }

            if (indexLoad == IS_NULL || (mClidkBtnIndex == TABITEMCLICK &&
                System.currentTimeMillis() - MainActivity.mShowAds <= 168000)) {
                return false;
            }
        }
        boolean adloaded = false;
        if (indexLoad == IS_ADMOB) {
            interstitialAd.show();
            adloaded = true;
            // Recording the show time here restarts the 84 s and 168 s gaps. onAdOpened sets it
            // again when the ad actually opens.
            MainActivity.mShowAds = System.currentTimeMillis();
        }
        return adloaded;
    }

    /**
     * Runs the action chosen by mClidkBtnIndex. It is called either right away, when no ad was
     * shown, or from onAdClosed after the ad. Afterwards it starts preloading the next
     * interstitial if none is loaded.
     */
    private void adsComAndContinueAction() {
        if (mClidkBtnIndex == HISTORYBTN) {
            clickHistoryBtnAction();
        } else if (mClidkBtnIndex == SETTINGBTN) {
            clickSettingBtnAction();
        } else if (mClidkBtnIndex == RESETBTN) {
            clickResetBtnAction();
        } else if (mClidkBtnIndex == MENUBTN) {
            clickMenuBtnAction();
        } else if (mClidkBtnIndex == NOTEBTN) {
            clickNoteBtnShareAction();
        } else if (mClidkBtnIndex == DOWNLOADBTN) {
            clickDownloadBtnSaveAction();
        } else if (mClidkBtnIndex == TABITEMCLICK) {
            clickTabItemNeedExecAnimation();
        }
        int indexLoad = adsLoadedIndex();
        if (indexLoad == IS_NULL) {
            createAdmobInterstitialAd();
        }
    }

    /**
     * Intent variant. It clears the button index, so only the preload step of
     * adsComAndContinueAction does anything, and the ad spacing gaps are bypassed.
     */
    public void execAdsAction(Intent intent) {
        mC_Intent = intent;
        mClidkBtnIndex = 0;
        if (!showInterstitialAds()) {
            adsComAndContinueAction();
        }
    }

    /**
     * Button variant. It records which action to resume, then either shows an ad or continues at
     * once.
     */
    public void execAdsAction(int index) {
        mC_Intent = null;
        mClidkBtnIndex = index;
        if (!showInterstitialAds()) {
            adsComAndContinueAction();
        }
    }

    void clickHistoryBtnAction() {
        historyBtn();
        dismissPopWin();
    }

    /**
     * The setting button sets the current picture as the wallpaper, then closes the popup.
     */
    void clickSettingBtnAction() {
        wallpaperBtn(mImageMyShow);
        dismissPopWin();
    }

    /**
     * Resets the avatar to defaults, moves the pager so the tab pages are rebuilt, and closes the
     * popup.
     */
    void clickResetBtnAction() {
        resetBtn();
        refreshTabAndPage();
        dismissPopWin();
    }

    /**
     * Toggles the popup menu and its full-screen backdrop together. The history button is shown
     * only when the save folder has at least one file.
     */
    void clickMenuBtnAction() {
        if (mPopwinLayout.getVisibility() == View.GONE) {
            mPopwinLayout.setVisibility(View.VISIBLE);
            mFullwinLayout.setVisibility(View.VISIBLE);
            mIsExitPhoto = new File(rootPath).list().length > 0;
            if (mIsExitPhoto) {
                mHistoryBtn.setVisibility(View.VISIBLE);
            } else {
                mHistoryBtn.setVisibility(View.GONE);
            }
        } else {
            mPopwinLayout.setVisibility(View.GONE);
            mFullwinLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shares the current picture as a JPEG. Below API 24 it saves into rootPath and hands the path
     * to MyCTools.SharePhoto. From API 24 on, file URIs may not be passed to other apps, so the
     * image is written under the app's internal images folder and shared as a FileProvider content
     * URI with authority "<package>.fileprovider".
     */
    void clickNoteBtnShareAction() {
        if (Build.VERSION.SDK_INT < 24) {
            String imagePath = rootPath + "game2016face.jpg";
            // The drawing cache is enabled only for this capture and destroyed right after, so the
            // view does not keep the snapshot.
            mImageMyShow.setDrawingCacheEnabled(true);
            MyCTools.saveImage(mImageMyShow.getDrawingCache(true), imagePath);
            mImageMyShow.destroyDrawingCache();
            MyCTools.SharePhoto(imagePath, this);
        } else {
            File imagePath = new File(getFilesDir(), "images");
            if (!imagePath.exists()) {
                imagePath.mkdir();
            }
            String imageDirStr = getFilesDir().getPath() + "/images";
            String imageStr = imageDirStr + "/game2016face.jpg";
            mImageMyShow.setDrawingCacheEnabled(true);
            MyCTools.saveImage(mImageMyShow.getDrawingCache(true), imageStr);
            mImageMyShow.destroyDrawingCache();

            File newFile = new File(imagePath, "game2016face.jpg");
            Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider",
                                                        newFile);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.setType("image/jpeg");
            startActivity(Intent.createChooser(shareIntent, "Share to "));
        }
    }

    void clickDownloadBtnSaveAction() {
        saveBtn();
    }

    /**
     * Plays the zoom-in animation on the picture and asks mFCView to redraw. The new layers were
     * added without drawing.
     */
    void clickTabItemNeedExecAnimation() {
        YoYo.with(Techniques.ZoomInDown).duration(600).playOn(mImageMyShow);
        mFCView.Draw();

    }

    private void dismissPopWin() {
        if (mPopwinLayout.getVisibility() == View.VISIBLE) {
            mPopwinLayout.setVisibility(View.GONE);
        }
        if (mFullwinLayout.getVisibility() == View.VISIBLE) {
            mFullwinLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the pager and then advances it three pages, wrapping modulo the page count. For
     * example, page 20 of 22 becomes 23 % 22 = 1. The tab strip is refreshed last so it matches
     * the adapter.
     */
    private void refreshTabAndPage() {
        adapter.notifyDataSetChanged();
        int iLen = adapter.getCount();
        if (iLen > 0) {
            int currentSelected = pager.getCurrentItem();
            currentSelected = ((currentSelected + 3) % iLen);
            pager.setCurrentItem(currentSelected);
        }
        tabs.notifyDataSetChanged();
    }

    private void showToast(Context context, String msg) {
        if (context != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Click handler for the action bar buttons. Only the history button goes through the ad step,
     * and only when saved pictures exist. The reset case runs the same three steps as
     * clickResetBtnAction, without an ad.
     */
    public void onActionBarClick(View view)
    {
        switch (view.getId()) {
            case R.id.menuBtnId1:
                clickMenuBtnAction();
                break;
            case R.id.historyBtnId1:
                mIsExitPhoto = new File(rootPath).list().length > 0;
                if (mIsExitPhoto) {
                    execAdsAction(HISTORYBTN);
                } else {
                    dismissPopWin();
                }
                break;
            case R.id.settingBtnId:
                clickSettingBtnAction();
                break;
            case R.id.noteBtnId2:
                clickNoteBtnShareAction();
                break;
            case R.id.resetBtnId:
                resetBtn();
                refreshTabAndPage();
                dismissPopWin();
                break;
            case R.id.downloadBtnId3:
                clickDownloadBtnSaveAction();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a one-button message dialog. The caller must call show on it.
     */
    protected Dialog onCreateDiaLog(String title, String message) {
        return new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * Saves the picture as rootPath/ps_<current millis>.jpg. The done dialog appears as soon as
     * the capture is handed off, before the background thread has written the file. The guard is
     * set and cleared within this one call.
     */
    public void saveBtn() {

        if (mClickSave == 1) {
            return;
        }
        mClickSave = 1;
        String path = rootPath + "/ps_" + System.currentTimeMillis() + ".jpg";
        save(path, mImageMyShow);
        onCreateDiaLog("Saving completed!",
                       "The photo is now in Photos album").show();

        mClickSave = 0;
    }

    /**
     * Stores mMyList in the properties config under the image path, so the history screen can
     * later rebuild the layers. It then copies the drawn picture and writes it on a new thread. A
     * failed config write is only printed and does not stop the image save.
     */
    protected void save(final String path, final View faceView) {

        faceView.setDrawingCacheEnabled(true);
        // The layer list and a copy of the image are taken here on the UI thread, so that a tap
        // during the save can't change them under the saving thread.
        try {
            MyPropertiesConfig.getInstance(ConfigPath).write(path, mMyList);
        } catch (IOException e) {
            e.printStackTrace();
        }
        final Bitmap bitmap = faceView.getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, false);
        faceView.destroyDrawingCache();
        new Thread(new Runnable()
        {

            @Override
            public void run() {

                MyCTools.saveImage(bitmap, path);
                // Also inserts the bitmap into the system image store. The title is the folder
                // part of the path, up to the last "/", and the description is empty.
                MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, path
                                                            .substring(0,
                                                                       path.lastIndexOf("/")),
                                                    "");

                // Asks the media scanner to scan the external storage root so the gallery picks up
                // the new file.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                        .parse("file://" + Environment.getExternalStorageDirectory())));
            }
        }).start();
    }

    /**
     * Sets the current drawing cache as the device wallpaper. A missing cache bitmap ends in the
     * NullPointerException catch. The cache is destroyed in finally whether or not setBitmap
     * succeeds.
     */
    public void wallpaperBtn(View faceView) {

        if (mClickWallpaper == 1) {
            return;
        }
        mClickWallpaper = 1;
        WallpaperManager manager = WallpaperManager.getInstance(this);
        try {
            faceView.setDrawingCacheEnabled(true);
            Bitmap bitmap = faceView.getDrawingCache(true);
            manager.setBitmap(bitmap);
            bitmap.recycle();
            Toast.makeText(getApplicationContext(), "Setting Wallpaper Succeeded",
                           Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            faceView.destroyDrawingCache();
        }
        mClickWallpaper = 0;
    }

    /**
     * Returns tile x offsets for w1-wide tiles centered in width w2. It starts at (w2 - w1) / 2,
     * steps left by w1 until the value is no longer positive, then steps right from the start
     * until it reaches w2. For example, w1 = 100 and w2 = 480 give [190, 90, -10, 290, 390, 490].
     */
    public ArrayList<Integer> getAllXs(int w1, int y, int w2, int h) {
        int tmp;
        ArrayList<Integer> XList = new ArrayList<Integer>();
        tmp = (w2 - w1) / 2;
        XList.add(tmp);
        while (tmp > 0) {
            tmp = tmp - w1;
            XList.add(tmp);
        }
        tmp = (w2 - w1) / 2;
        while (tmp < w2) {
            tmp = tmp + w1;
            XList.add(tmp);
        }
        return XList;
    }

    /**
     * Composes a w by h image. The background named by TABSelectedPisitionValue[17] plus ".jpeg"
     * is stretched to fill, if it loads, and bmp is scaled to height h at its own aspect and
     * centered horizontally. For example, a 480x480 bmp with w = 720 and h = 1280 gives sw = 1280,
     * drawn at x = (720 - 1280) / 2 = -280.
     */
    private Bitmap getWallpaperBitmap(Bitmap bmp, int w, int h) {
        int sw = (int) (bmp.getWidth() * h * 1f / bmp.getHeight());
        Bitmap newBmp = MyCTools.ZoomBitmap(bmp, sw, h);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        String bgName = TABSelectedPisitionValue[17] + ".jpeg";
        Bitmap bgBmp = getBitmap(bgName);
        if (bgBmp != null) {
            Bitmap currentBgBmp = MyCTools.ZoomBitmap(bgBmp, w, h);
            try {
                canvas.drawBitmap(currentBgBmp, 0, 0, new Paint());
                currentBgBmp.recycle();
            } catch (Exception e) {
            }
        }

        canvas.drawBitmap(newBmp, (w - sw) / 2, 0, new Paint());
        canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null,
                         Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        // The scaled copy is recycled once drawn, unless it is the result bitmap itself.
        if (!result.equals(newBmp) && result.hashCode() != newBmp.hashCode() &&
            (!newBmp.isRecycled())) {
            newBmp.recycle();
        }
        return result;
    }


    /**
     * Opens the history screen only when saved pictures exist. Its result comes back to
     * onActivityResult under EDITCODE.
     */
    public void historyBtn() {

        mIsExitPhoto = new File(rootPath).list().length > 0;
        if (mIsExitPhoto) {
            Intent startIntent = new Intent(MainBaseActionActivity.this, HistoryActivity.class);
            startActivityForResult(startIntent, EDITCODE);
        }
    }

    /**
     * Strips a layer suffix from a layer file name to get the tab's base name, for example
     * "face30000b.png" becomes "face30000" and "lfeature30000.png" becomes "lfeature30000".
     * Two-letter suffixes are tried before one-letter ones, so a name ending in "ab.png" loses
     * "ab". Because a match needs iPos > 0, the base name is never empty. Names shorter than 5
     * characters, or with none of these endings, give "".
     */
    private String getTabFileNameFromSenceFileName(String szName) {
        if (szName == null || szName.equals("") || szName.length() < 5) {
            return "";
        }
        int iPos = szName.lastIndexOf("ab.png");
        if (iPos > 0) {
            return szName.substring(0, iPos);
        }
        iPos = szName.lastIndexOf("af.png");
        if (iPos > 0) {
            return szName.substring(0, iPos);
        }
        iPos = szName.lastIndexOf("b.png");
        if (iPos > 0) {
            return szName.substring(0, iPos);
        }
        iPos = szName.lastIndexOf("f.png");
        if (iPos > 0) {
            return szName.substring(0, iPos);
        }
        iPos = szName.lastIndexOf("m.png");
        if (iPos > 0) {
            return szName.substring(0, iPos);
        }
        iPos = szName.lastIndexOf(".png");
        if (iPos > 0) {
            return szName.substring(0, iPos);
        }
        iPos = szName.lastIndexOf(".jpeg");
        if (iPos > 0) {
            return szName.substring(0, iPos);
        }

        return "";
    }

    public static final int EDITCODE = 1;

    /**
     * Rebuilds a saved picture when the history screen returns the "Key" extra, which is the image
     * path used as the config key. The arrays are cleared first. Then two passes run over the
     * stored layers: the first restores color tabs, and the second rebuilds the image layers.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case EDITCODE:
                if (data != null) {
                    mFCView.clear();
                    String key = data.getExtras().getString("Key");
                    try {
                        photoIsEdit = true;
                        photoPath = key;
                        cleanArrayData();
                        MyPropertiesConfig config = MyPropertiesConfig.getInstance(ConfigPath);
                        ArrayList<MyImageInfo> list = (ArrayList<MyImageInfo>) config.read(key);
                        for (int i = 0; i < list.size(); i++) {
                            MyImageInfo info = list.get(i);
                            // First pass: restore color tab state, so that the second pass builds
                            // the tint matrices from the saved colors. Slots 0, 11 and 16 have no
                            // color tab (-1) and are skipped.
                            if (info.mcurTabPosition >= 0 && info.mColorTabPosition >= 0) {
                                TABSelectedPisition[info.mColorTabPosition] =
                                        info.mColorGridViewPosition;
                                TABSelectedColor[info.mColorTabPosition] = info.mIntColor;
                                if (info.mIntColor != 0) {
                                    TABSelectedColorValid[info.mColorTabPosition] = true;
                                } else {
                                    TABSelectedColorValid[info.mColorTabPosition] = false;
                                }
                            }
                        }

                        // Second pass: each layer re-applies its image tab with the base name
                        // taken from the file name. A tab that covers several slots, such as tab 3
                        // for slots 1, 6 and 13, is applied once per slot, and each call re-adds
                        // all of that tab's layers. The 0 color is ignored because these are image
                        // tabs.
                        for (int i = 0; i < list.size(); i++) {
                            MyImageInfo info = list.get(i);
                            if (info.mcurTabPosition >= 0) {
                                String tmpStr = getTabFileNameFromSenceFileName(info.Filename);
                                tabValueMappingSences(info.mcurTabPosition, info.mgridviewposition,
                                                      tmpStr, 0);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        mMyList = new ArrayList();
                        resetBtn();
                    }
                    refreshTabAndPage();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the action bar content with the given layout at full size and hides the home icon.
     * It does nothing when the window has no action bar.
     */
    public void setActionBarLayout(int layoutId)
    {
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {

            actionBar.setDisplayShowHomeEnabled(false);

            actionBar.setDisplayShowCustomEnabled(true);

            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            View v = inflater.inflate(layoutId, null);

            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

            actionBar.setCustomView(v, layout);
        }
    }

    /**
     * Registers for both selection actions. onDestroy unregisters the same receiver.
     */
    public void registerBroadcastReciver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("TAB_IMG_CLICKED_ACTION_NAME");
        intentFilter.addAction("HOLO_PICKER_ACTION_NAME");
        registerReceiver(mBroadcastReciver, intentFilter);
    }

    /**
     * getIdentifier returns 0 when no resource has that name and type.
     */
    public int getResId(String variableName, String resName) {
        String pkgName = getApplicationContext().getApplicationInfo().packageName;
        return getApplicationContext().getResources()
                .getIdentifier(variableName, resName, pkgName);
    }

    /**
     * Resolves a color resource by name and marks the tab's color valid. An unknown name gives id
     * 0, getColor then throws, and the tab is left invalid with color 0.
     */
    private int getIntColorByResID(int tabPosition, int gridPosition, String strColorName) {
        int intColor = 0;
        try {
            int color_id = getResId(strColorName, "color");
            intColor = getResources().getColor(color_id);
            TABSelectedColorValid[tabPosition] = true;
        } catch (Exception ex) {
            TABSelectedColorValid[tabPosition] = false;
        }
        return intColor;
    }

    /**
     * Maps an 8-bit alpha to 0 to 1, for example 255 gives 1.0 and 128 gives about 0.502.
     */
    protected float getAlphaScale(float a) {
        return a * 1.0f / 255.0f;
    }

    /**
     * The identity pattern at indices 0, 6, 12 and 18 gives a 4x5 row-major matrix: 4, 9 and 14
     * are the red, green and blue offsets, and 18 scales alpha. Each offset is the target channel
     * minus a fixed base channel, for example red 200 gives 200 - 63 = 137. Alpha becomes 0.5 +
     * a/255/2, so an opaque color keeps 1.0 and alpha 0 gives 0.5.
     */
    protected float[] getHairFColorByint(int color) {
        float[] matrixColor =
                {1, 0, 0, 0, 63, 0, 1, 0, 0, 61, 0, 0, 1, 0, 74, 0, 0, 0, 1, 0};
        matrixColor[4] = Color.red(color) - matrixColor[4];
        matrixColor[9] = Color.green(color) - matrixColor[9];
        matrixColor[14] = Color.blue(color) - matrixColor[14];
        matrixColor[18] = matrixColor[18] / 2f + getAlphaScale(Color.alpha(color)) / 2f;
        return matrixColor;
    }

    /**
     * Same computation and base values as getHairFColorByint.
     */
    protected float[] getHairBColorByint(int color) {
        float[] matrixColor =
                {1, 0, 0, 0, 63, 0, 1, 0, 0, 61, 0, 0, 1, 0, 74, 0, 0, 0, 1, 0};
        matrixColor[4] = Color.red(color) - matrixColor[4];
        matrixColor[9] = Color.green(color) - matrixColor[9];
        matrixColor[14] = Color.blue(color) - matrixColor[14];
        matrixColor[18] = matrixColor[18] / 2f + getAlphaScale(Color.alpha(color)) / 2f;
        return matrixColor;
    }

    protected float[] getHairMColorByint(int color) {
        float[] matrixColor =
                {1, 0, 0, 0, 63, 0, 1, 0, 0, 61, 0, 0, 1, 0, 74, 0, 0, 0, 1, 0};
        matrixColor[4] = Color.red(color) - matrixColor[4];
        matrixColor[9] = Color.green(color) - matrixColor[9];
        matrixColor[14] = Color.blue(color) - matrixColor[14];
        matrixColor[18] = matrixColor[18] / 2f + getAlphaScale(Color.alpha(color)) / 2f;
        return matrixColor;
    }

    /**
     * Same layout with base 255, 240, 224. For example, 0xFFC08060 gives offsets 192 - 255 = -63,
     * 128 - 240 = -112, 96 - 224 = -128, and alpha 1.0.
     */
    protected float[] getBodyAndFaceColorByint(int color) {
        float[] matrixColor =
                {1, 0, 0, 0, 255, 0, 1, 0, 0, 240, 0, 0, 1, 0, 224, 0, 0, 0, 1, 0};
        matrixColor[4] = Color.red(color) - matrixColor[4];
        matrixColor[9] = Color.green(color) - matrixColor[9];
        matrixColor[14] = Color.blue(color) - matrixColor[14];
        matrixColor[18] = matrixColor[18] / 2f + getAlphaScale(Color.alpha(color)) / 2f;
        return matrixColor;
    }

    /**
     * Same layout with base 58, 60, 50.
     */
    protected float[] getEyeFColorByint(int color) {
        float[] matrixColor =
                {1, 0, 0, 0, 58, 0, 1, 0, 0, 60, 0, 0, 1, 0, 50, 0, 0, 0, 1, 0};
        matrixColor[4] = Color.red(color) - matrixColor[4];
        matrixColor[9] = Color.green(color) - matrixColor[9];
        matrixColor[14] = Color.blue(color) - matrixColor[14];
        matrixColor[18] = matrixColor[18] / 2f + getAlphaScale(Color.alpha(color)) / 2f;
        return matrixColor;
    }

    /**
     * Returns null while the color tab at intPosition holds no valid color. A null matrix is
     * stored with the layer in place of a tint, the same value resetBtn passes for its untinted
     * default layers.
     */
    protected float[] getHairFColorByintWithPosition(int intPosition, int color) {
        float[] matrixColor = null;
        if (TABSelectedColorValid[intPosition]) {
            matrixColor = getHairFColorByint(color);
        }
        return matrixColor;
    }

    protected float[] getHairBColorByintWithPosition(int intPosition, int color) {
        float[] matrixColor = null;
        if (TABSelectedColorValid[intPosition]) {
            matrixColor = getHairBColorByint(color);
        }
        return matrixColor;
    }

    protected float[] getHairMColorByintWithPosition(int intPosition, int color) {
        float[] matrixColor = null;
        if (TABSelectedColorValid[intPosition]) {
            matrixColor = getHairMColorByint(color);
        }
        return matrixColor;
    }

    protected float[] getBodyAndFaceColorByintWithPosition(int intPosition, int color) {
        float[] matrixColor = null;
        if (TABSelectedColorValid[intPosition]) {
            matrixColor = getBodyAndFaceColorByint(color);
        }
        return matrixColor;
    }

    protected float[] getEyeFColorByintWithPosition(int intPosition, int color) {
        float[] matrixColor = null;
        if (TABSelectedColorValid[intPosition]) {
            matrixColor = getEyeFColorByint(color);
        }
        return matrixColor;
    }

    /**
     * Builds an offset-only matrix straight from a named color resource (base 0, so the offsets
     * equal the channels). It returns null when the name does not resolve.
     */
    protected float[] getColorByResID(int tabPosition, int gridPosition, String strColorName) {
        float[] intMartix = {1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0};
        try {
            int color_id = getResId(strColorName, "color");
            int resolveColor = getResources().getColor(color_id);
            intMartix[4] = Color.red(resolveColor) - intMartix[4];
            intMartix[9] = Color.green(resolveColor) - intMartix[9];
            intMartix[14] = Color.blue(resolveColor) - intMartix[14];
        } catch (Exception ex) {
            intMartix = null;
        }
        return intMartix;
    }

    /**
     * Only the upper bound is checked, so callers must keep tabPosition non-negative.
     * tabValueMappingSences does this through isValidTabPosition.
     */
    protected void setImgNameValue2Array(int tabPosition, int gridPosition, String imgName) {
        if (tabPosition >= TABSelectedPisition.length) {
            return;
        }
        TABSelectedPisition[tabPosition] = gridPosition;
        TABSelectedPisitionValue[tabPosition] = imgName;
    }

    protected void setColorValue2Array(int tabPosition, int gridPosition, int colorValue) {
        if (tabPosition >= TABSelectedPisition.length) {
            return;
        }
        TABSelectedPisition[tabPosition] = gridPosition;
        TABSelectedColor[tabPosition] = colorValue;
    }

    /**
     * Stores the tab's new value, then re-adds every layer that the tab affects, so each layer
     * always combines the current image name from its image tab with the tint from its color tab.
     * Color tabs 0 and 2 tint both the face and the body back layers. For example, a new color on
     * tab 0 re-adds slot 3 (tab 7 + "b.png") and slot 8 (tab 1 + "b.png").
     */
    protected void tabValueMappingSences(int tabPosition, int gridPosition, String imgNameValue,
                                         int colorValue) {
        if (!isValidTabPosition(tabPosition)) {
            return;
        }
        if (mTabHaveColorBtn[tabPosition]) {
            setColorValue2Array(tabPosition, gridPosition, colorValue);
        } else {
            setImgNameValue2Array(tabPosition, gridPosition, imgNameValue);
        }

        // Slot numbers are draw slots from 0 (background) to 19 (effect), the same numbering that
        // resetBtn fills in order. Each case must stay in line with the get*WithSencePos helpers,
        // which map a slot back to its tabs.
        switch (tabPosition) {
            case 0:
                addSences(TABSelectedPisitionValue[7] + "b.png",
                          getBodyAndFaceColorByintWithPosition(0, TABSelectedColor[0]), 3);
                addSences(TABSelectedPisitionValue[1] + "b.png",
                          getBodyAndFaceColorByintWithPosition(0, TABSelectedColor[0]), 8);
                break;
            case 1:
                addSences(TABSelectedPisitionValue[1] + "b.png",
                          getBodyAndFaceColorByintWithPosition(0, TABSelectedColor[0]), 8);
                addSences(TABSelectedPisitionValue[1] + "f.png",
                          getBodyAndFaceColorByintWithPosition(2, TABSelectedColor[2]), 9);
                break;
            case 2:
                addSences(TABSelectedPisitionValue[1] + "f.png",
                          getBodyAndFaceColorByintWithPosition(2, TABSelectedColor[2]), 9);
                addSences(TABSelectedPisitionValue[9] + "b.png",
                          getBodyAndFaceColorByintWithPosition(2, TABSelectedColor[2]), 5);
                break;
            case 3:
                addSences(TABSelectedPisitionValue[3] + "b.png",
                          getHairBColorByintWithPosition(4, TABSelectedColor[4]), 1);
                addSences(TABSelectedPisitionValue[3] + "m.png",
                          getHairFColorByintWithPosition(4, TABSelectedColor[4]), 6);
                addSences(TABSelectedPisitionValue[3] + "f.png",
                          getHairFColorByintWithPosition(4, TABSelectedColor[4]), 13);
                break;
            case 4:
                addSences(TABSelectedPisitionValue[3] + "b.png",
                          getHairBColorByintWithPosition(4, TABSelectedColor[4]), 1);
                addSences(TABSelectedPisitionValue[3] + "m.png",
                          getHairFColorByintWithPosition(4, TABSelectedColor[4]), 6);
                addSences(TABSelectedPisitionValue[3] + "f.png",
                          getHairFColorByintWithPosition(4, TABSelectedColor[4]), 13);
                break;
            case 5:
                addSences(TABSelectedPisitionValue[5] + "b.png",
                          getHairBColorByintWithPosition(6, TABSelectedColor[6]), 2);
                addSences(TABSelectedPisitionValue[5] + "m.png",
                          getHairFColorByintWithPosition(6, TABSelectedColor[6]), 7);
                addSences(TABSelectedPisitionValue[5] + "f.png",
                          getHairFColorByintWithPosition(6, TABSelectedColor[6]), 18);
                break;
            case 6:
                addSences(TABSelectedPisitionValue[5] + "b.png",
                          getHairBColorByintWithPosition(6, TABSelectedColor[6]), 2);
                addSences(TABSelectedPisitionValue[5] + "m.png",
                          getHairMColorByintWithPosition(6, TABSelectedColor[6]), 7);
                addSences(TABSelectedPisitionValue[5] + "f.png",
                          getHairFColorByintWithPosition(6, TABSelectedColor[6]), 18);
                break;
            case 7:
                addSences(TABSelectedPisitionValue[7] + "b.png",
                          getBodyAndFaceColorByintWithPosition(0, TABSelectedColor[0]), 3);
                addSences(TABSelectedPisitionValue[7] + "f.png",
                          getHairFColorByintWithPosition(8, TABSelectedColor[8]), 4);
                break;
            case 8:
                addSences(TABSelectedPisitionValue[7] + "f.png",
                          getHairFColorByintWithPosition(8, TABSelectedColor[8]), 4);
                break;
            case 9:
                addSences(TABSelectedPisitionValue[9] + "b.png",
                          getBodyAndFaceColorByintWithPosition(2, TABSelectedColor[2]), 5);
                addSences(TABSelectedPisitionValue[9] + "f.png",
                          getHairFColorByintWithPosition(10, TABSelectedColor[10]), 14);
                break;
            case 10:
                addSences(TABSelectedPisitionValue[9] + "f.png",
                          getHairFColorByintWithPosition(10, TABSelectedColor[10]), 14);
                break;
            case 11:
                addSences(TABSelectedPisitionValue[11] + "b.png", null,
                          11);
                addSences(TABSelectedPisitionValue[11] + "f.png",
                          getEyeFColorByintWithPosition(12, TABSelectedColor[12]), 12);
                break;
            case 12:
                addSences(TABSelectedPisitionValue[11] + "f.png",
                          getEyeFColorByintWithPosition(12, TABSelectedColor[12]), 12);
                break;
            case 13:
                addSences(TABSelectedPisitionValue[13] + "b.png", null,
                          16);
                addSences(TABSelectedPisitionValue[13] + "f.png",
                          getEyeFColorByintWithPosition(14, TABSelectedColor[14]), 17);
                break;
            case 14:
                addSences(TABSelectedPisitionValue[13] + "f.png",
                          getEyeFColorByintWithPosition(14, TABSelectedColor[14]), 17);
                break;
            case 15:
                addSences(TABSelectedPisitionValue[15] + ".png",
                          getHairFColorByintWithPosition(16, TABSelectedColor[16]), 10);
                break;
            case 16:
                addSences(TABSelectedPisitionValue[15] + ".png",
                          getHairFColorByintWithPosition(16, TABSelectedColor[16]), 10);
                break;
            case 17:
                addSences(TABSelectedPisitionValue[17] + ".png",
                          getHairFColorByintWithPosition(18, TABSelectedColor[18]), 15);
                break;
            case 18:
                addSences(TABSelectedPisitionValue[17] + ".png",
                          getHairFColorByintWithPosition(18, TABSelectedColor[18]), 15);
                break;
            case 19:
                addSences(TABSelectedPisitionValue[19] + ".png",
                          getHairBColorByintWithPosition(20, TABSelectedColor[20]), 19);
                break;
            case 20:
                addSences(TABSelectedPisitionValue[19] + ".png",
                          getHairBColorByintWithPosition(20, TABSelectedColor[20]), 19);
                break;
            case 21:
                addSences(TABSelectedPisitionValue[21] + ".jpeg", null, 0);
                break;
            default:
                break;
        }
        // A change on a different tab than last time plays the zoom-in animation as well as
        // redrawing. Repeated changes on the same tab only redraw.
        if (mPriTabPosition != tabPosition) {
            clickTabItemNeedExecAnimation();
            mPriTabPosition = tabPosition;
        } else {
            mFCView.Draw();
        }
    }

    /**
     * Empties every tab entry, including names, before a saved picture is loaded. The load then
     * refills only the entries present in the saved list.
     */
    private void cleanArrayData() {
        TABSelectedPisition[0] = 0;
        TABSelectedPisition[1] = 0;
        TABSelectedPisition[2] = 0;
        TABSelectedPisition[3] = 0;
        TABSelectedPisition[4] = 0;
        TABSelectedPisition[5] = 0;
        TABSelectedPisition[6] = 0;
        TABSelectedPisition[7] = 0;
        TABSelectedPisition[8] = 0;
        TABSelectedPisition[9] = 0;
        TABSelectedPisition[10] = 0;
        TABSelectedPisition[11] = 0;
        TABSelectedPisition[12] = 0;
        TABSelectedPisition[13] = 0;
        TABSelectedPisition[14] = 0;
        TABSelectedPisition[15] = 0;
        TABSelectedPisition[16] = 0;
        TABSelectedPisition[17] = 0;
        TABSelectedPisition[18] = 0;
        TABSelectedPisition[19] = 0;
        TABSelectedPisition[20] = 0;
        TABSelectedPisition[21] = 0;

        TABSelectedPisitionValue[0] = "";
        TABSelectedPisitionValue[1] = "";
        TABSelectedPisitionValue[2] = "";
        TABSelectedPisitionValue[3] = "";
        TABSelectedPisitionValue[4] = "";
        TABSelectedPisitionValue[5] = "";
        TABSelectedPisitionValue[6] = "";
        TABSelectedPisitionValue[7] = "";
        TABSelectedPisitionValue[8] = "";
        TABSelectedPisitionValue[9] = "";
        TABSelectedPisitionValue[10] = "";
        TABSelectedPisitionValue[11] = "";
        TABSelectedPisitionValue[12] = "";
        TABSelectedPisitionValue[13] = "";
        TABSelectedPisitionValue[14] = "";
        TABSelectedPisitionValue[15] = "";
        TABSelectedPisitionValue[16] = "";
        TABSelectedPisitionValue[17] = "";
        TABSelectedPisitionValue[18] = "";
        TABSelectedPisitionValue[19] = "";
        TABSelectedPisitionValue[20] = "";
        TABSelectedPisitionValue[21] = "";

        TABSelectedColor[0] = 0;
        TABSelectedColor[1] = 0;
        TABSelectedColor[2] = 0;
        TABSelectedColor[3] = 0;
        TABSelectedColor[4] = 0;
        TABSelectedColor[5] = 0;
        TABSelectedColor[6] = 0;
        TABSelectedColor[7] = 0;
        TABSelectedColor[8] = 0;
        TABSelectedColor[9] = 0;
        TABSelectedColor[10] = 0;
        TABSelectedColor[11] = 0;
        TABSelectedColor[12] = 0;
        TABSelectedColor[13] = 0;
        TABSelectedColor[14] = 0;
        TABSelectedColor[15] = 0;
        TABSelectedColor[16] = 0;
        TABSelectedColor[17] = 0;
        TABSelectedColor[18] = 0;
        TABSelectedColor[19] = 0;
        TABSelectedColor[20] = 0;
        TABSelectedColor[21] = 0;

        TABSelectedColorValid[0] = false;
        TABSelectedColorValid[1] = false;
        TABSelectedColorValid[2] = false;
        TABSelectedColorValid[3] = false;
        TABSelectedColorValid[4] = false;
        TABSelectedColorValid[5] = false;
        TABSelectedColorValid[6] = false;
        TABSelectedColorValid[7] = false;
        TABSelectedColorValid[8] = false;
        TABSelectedColorValid[9] = false;
        TABSelectedColorValid[10] = false;
        TABSelectedColorValid[11] = false;
        TABSelectedColorValid[12] = false;
        TABSelectedColorValid[13] = false;
        TABSelectedColorValid[14] = false;
        TABSelectedColorValid[15] = false;
        TABSelectedColorValid[16] = false;
        TABSelectedColorValid[17] = false;
        TABSelectedColorValid[18] = false;
        TABSelectedColorValid[19] = false;
        TABSelectedColorValid[20] = false;
        TABSelectedColorValid[21] = false;
    }

    /**
     * Last tab that changed a layer, compared in tabValueMappingSences to decide whether to
     * animate. It is static, so it is shared by every instance of the activity.
     */
    static int mPriTabPosition = 0;

    /**
     * Default selection: image tabs at grid position 1 with their "30000" parts, except the
     * background tab at 0, and color tabs at 0 with no valid color. The names here must match the
     * file names that resetBtn adds.
     */
    private void resetArrayData() {
        TABSelectedPisition[0] = 0;
        TABSelectedPisition[1] = 1;
        TABSelectedPisition[2] = 0;
        TABSelectedPisition[3] = 1;
        TABSelectedPisition[4] = 0;
        TABSelectedPisition[5] = 1;
        TABSelectedPisition[6] = 0;
        TABSelectedPisition[7] = 1;
        TABSelectedPisition[8] = 0;
        TABSelectedPisition[9] = 1;
        TABSelectedPisition[10] = 0;
        TABSelectedPisition[11] = 1;
        TABSelectedPisition[12] = 0;
        TABSelectedPisition[13] = 1;
        TABSelectedPisition[14] = 0;
        TABSelectedPisition[15] = 1;
        TABSelectedPisition[16] = 0;
        TABSelectedPisition[17] = 1;
        TABSelectedPisition[18] = 0;
        TABSelectedPisition[19] = 1;
        TABSelectedPisition[20] = 0;
        TABSelectedPisition[21] = 0;

        TABSelectedPisitionValue[0] = "color0";
        TABSelectedPisitionValue[1] = "face30000";
        TABSelectedPisitionValue[2] = "color0";
        TABSelectedPisitionValue[3] = "lhair30000";
        TABSelectedPisitionValue[4] = "color0";
        TABSelectedPisitionValue[5] = "rhair30000";
        TABSelectedPisitionValue[6] = "color0";
        TABSelectedPisitionValue[7] = "lbody30000";
        TABSelectedPisitionValue[8] = "color0";
        TABSelectedPisitionValue[9] = "rbody30000";
        TABSelectedPisitionValue[10] = "color0";
        TABSelectedPisitionValue[11] = "leye30000";
        TABSelectedPisitionValue[12] = "color0";
        TABSelectedPisitionValue[13] = "reye30000";
        TABSelectedPisitionValue[14] = "color0";
        TABSelectedPisitionValue[15] = "lfeature30000";
        TABSelectedPisitionValue[16] = "color0";
        TABSelectedPisitionValue[17] = "rfeature30000";
        TABSelectedPisitionValue[18] = "color0";
        TABSelectedPisitionValue[19] = "effect30000";
        TABSelectedPisitionValue[20] = "color0";
        TABSelectedPisitionValue[21] = "background30000";

        TABSelectedColor[0] = 0;
        TABSelectedColor[1] = 0;
        TABSelectedColor[2] = 0;
        TABSelectedColor[3] = 0;
        TABSelectedColor[4] = 0;
        TABSelectedColor[5] = 0;
        TABSelectedColor[6] = 0;
        TABSelectedColor[7] = 0;
        TABSelectedColor[8] = 0;
        TABSelectedColor[9] = 0;
        TABSelectedColor[10] = 0;
        TABSelectedColor[11] = 0;
        TABSelectedColor[12] = 0;
        TABSelectedColor[13] = 0;
        TABSelectedColor[14] = 0;
        TABSelectedColor[15] = 0;
        TABSelectedColor[16] = 0;
        TABSelectedColor[17] = 0;
        TABSelectedColor[18] = 0;
        TABSelectedColor[19] = 0;
        TABSelectedColor[20] = 0;
        TABSelectedColor[21] = 0;

        TABSelectedColorValid[0] = false;
        TABSelectedColorValid[1] = false;
        TABSelectedColorValid[2] = false;
        TABSelectedColorValid[3] = false;
        TABSelectedColorValid[4] = false;
        TABSelectedColorValid[5] = false;
        TABSelectedColorValid[6] = false;
        TABSelectedColorValid[7] = false;
        TABSelectedColorValid[8] = false;
        TABSelectedColorValid[9] = false;
        TABSelectedColorValid[10] = false;
        TABSelectedColorValid[11] = false;
        TABSelectedColorValid[12] = false;
        TABSelectedColorValid[13] = false;
        TABSelectedColorValid[14] = false;
        TABSelectedColorValid[15] = false;
        TABSelectedColorValid[16] = false;
        TABSelectedColorValid[17] = false;
        TABSelectedColorValid[18] = false;
        TABSelectedColorValid[19] = false;
        TABSelectedColorValid[20] = false;
        TABSelectedColorValid[21] = false;
    }

    /**
     * Rebuilds the default avatar from scratch. The arrays are reset before the layers are added,
     * because addSences reads them to fill each MyImageInfo. All 20 slots are added in slot order,
     * untinted, with a redraw after each, and the picture then plays a rotate-in animation.
     */
    public void resetBtn() {
        photoIsEdit = false;
        mMyList.clear();
        mFCView.clear();

        resetArrayData();

        addSences("background30000.jpeg", null, 0);
        mFCView.Draw();
        addSences("lhair30000b.png", null, 1);
        mFCView.Draw();
        addSences("rhair30000b.png", null, 2);
        mFCView.Draw();
        addSences("lbody30000b.png", null, 3);
        mFCView.Draw();
        addSences("lbody30000f.png", null, 4);
        mFCView.Draw();
        addSences("rbody30000b.png", null, 5);
        mFCView.Draw();
        addSences("lhair30000m.png", null, 6);
        mFCView.Draw();
        addSences("rhair30000m.png", null, 7);
        mFCView.Draw();
        addSences("face30000b.png", null, 8);
        mFCView.Draw();
        addSences("face30000f.png", null, 9);
        mFCView.Draw();
        addSences("lfeature30000.png", null, 10);
        mFCView.Draw();
        addSences("leye30000b.png", null, 11);
        mFCView.Draw();
        addSences("leye30000f.png", null, 12);
        mFCView.Draw();
        addSences("lhair30000f.png", null, 13);
        mFCView.Draw();
        addSences("rbody30000f.png", null, 14);
        mFCView.Draw();
        addSences("rfeature30000.png", null, 15);
        mFCView.Draw();
        addSences("reye30000b.png", null, 16);
        mFCView.Draw();
        addSences("reye30000f.png", null, 17);
        mFCView.Draw();
        addSences("rhair30000f.png", null, 18);
        mFCView.Draw();
        addSences("effect30000.png", null, 19);
        mFCView.Draw();
        YoYo.with(Techniques.RotateIn).duration(700).playOn(mImageMyShow);
    }

    /**
     * Warning dialog for repeated ad clicks. Its OK button marks the offending records invalid so
     * that onResume stops showing it.
     */
    protected Dialog onCreateDiaTipsMulClickedAds(String title, String message) {
        return new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        updateAllInvalidFlag();
                    }
                })
                .create();
    }

    /**
     * True when a record first clicked within the last 24 hours has more than one click and has
     * not yet been marked invalid.
     */
    public static boolean checkCurMultipleClicke(){
        Long oneDayMSInteval = 24 * 60 * 60 * 1000L;//One Day
        Long nowTime = System.currentTimeMillis() - oneDayMSInteval;
        int searchNum = LitePal
                .where("mAdFirstClickedTime > ? AND mAdClickedNum > ? AND mAdInvalidFlag = ?", "" + nowTime, "1",
                       "" + 0).count(AdsDataSupport.class);

        if (searchNum > 0) {
            return true;
        }
        return false;
    }

    /**
     * Marks every clicked record with more than one click as invalid, with no time limit, since
     * the first click time only has to be above 0. It returns the number of rows changed.
     */
    public static int updateAllInvalidFlag(){
        ContentValues values = new ContentValues();
        values.put("mAdInvalidFlag", 1);
        return LitePal
                .updateAll(AdsDataSupport.class, values, "mAdFirstClickedTime > ? AND mAdClickedNum > ? AND mAdInvalidFlag = ?", ""+0, "1", "" + 0);
    }

    /**
     * Rechecks whether saved pictures exist, and posts the repeated-click warning 300 ms later on
     * mTimeTextView when checkCurMultipleClicke finds a record.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mIsExitPhoto = new File(rootPath).list().length > 0;
        if (checkCurMultipleClicke()) {
            mTimeTextView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onCreateDiaTipsMulClickedAds("Tips: Please don't click the same ads repeately",
                                                 "otherwise you can not get unlocked items through rewarded ads. Thank you for you cooperation.").show();
                }
            }, 300);
        }
    }

    /**
     * Names that contain the same folder name used for rootPath are read as files, and all other
     * names are read from the assets through MyCTools. Decoding is sized by
     * ads.screenTransformW(480). Any failure returns null, which makes addSences drop the layer.
     */
    private Bitmap getBitmap(String picName) {
        try {
            InputStream is;
            if (picName.contains("game2016avatar") == false) {
                is = MyCTools.getAssetInputStream(MainBaseActionActivity.this, picName);
            } else {
                is = new FileInputStream(picName);
            }
            return MyCTools.decodeStream(is, ads.screenTransformW(480));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception eex) {
            eex.printStackTrace();
        }
        return null;
    }

    /**
     * Removes the slot from the view and its entry from mMyList. The loop stops after the first
     * removal, so shifted indices are never read.
     */
    private void deleteSences(int sencePos) {
        mFCView.deleteSence(sencePos);
        int iSize = mMyList.size();
        for (int i = 0; i < iSize; i++) {
            if (mMyList.get(i).getSencePos() != sencePos) {
                continue;
            }
            mMyList.remove(i);
            break;
        }
    }

    /**
     * Maps a layer slot back to the image tab that names its file, as used in
     * tabValueMappingSences. For example, slots 1, 6 and 13 all come from tab 3, and slot 0 comes
     * from tab 21. An unknown slot gives -1.
     */
    private int getImgTabWithSencePos(int sencePos){
        int w = -1;
        switch(sencePos)
        {
        case 0:
            w = 21;
            break;
        case 1:
        case 6:
        case 13:
            w = 3;
            break;
        case 2:
        case 7:
        case 18:
            w = 5;
            break;
        case 3:
        case 4:
            w = 7;
            break;
        case 5:
        case 14:
            w = 9;
            break;
        case 8:
        case 9:
            w = 1;
            break;
        case 10:
            w = 15;
            break;
        case 11:
        case 12:
            w = 11;
            break;
        case 15:
            w = 17;
            break;
        case 16:
        case 17:
            w = 13;
            break;
        case 19:
            w = 19;
            break;
        default:
            w = -1;
        }
        return w;
    }

    /**
     * Same slot-to-tab mapping as getImgTabWithSencePos, but it returns that tab's current grid
     * position.
     */
    private int getImgGridViewPositionWithSencePos(int sencePos) {
        int w = -1;
        switch (sencePos) {
            case 0:
                w = TABSelectedPisition[21];
                break;
            case 1:
            case 6:
            case 13:
                w = TABSelectedPisition[3];
                break;
            case 2:
            case 7:
            case 18:
                w = TABSelectedPisition[5];
                break;
            case 3:
            case 4:
                w = TABSelectedPisition[7];
                break;
            case 5:
            case 14:
                w = TABSelectedPisition[9];
                break;
            case 8:
            case 9:
                w = TABSelectedPisition[1];
                break;
            case 10:
                w = TABSelectedPisition[15];
                break;
            case 11:
            case 12:
                w = TABSelectedPisition[11];
                break;
            case 15:
                w = TABSelectedPisition[17];
                break;
            case 16:
            case 17:
                w = TABSelectedPisition[13];
                break;
            case 19:
                w = TABSelectedPisition[19];
                break;
            default:
                w = -1;
        }
        return w;
    }

    /**
     * Maps a slot to the color tab that tints it. Slots 0, 11 and 16 have no tint source and give
     * -1, and slots 3 and 8 share tab 0.
     */
    private int getColorTabWithSencePos(int sencePos) {
        int w = -1;
        switch (sencePos) {
            case 1:
            case 6:
            case 13:
                w = 4;
                break;
            case 2:
            case 7:
            case 18:
                w = 6;
                break;
            case 3:
            case 8:
                w = 0;
                break;
            case 4:
                w = 8;
                break;
            case 5:
            case 9:
                w = 2;
                break;
            case 10:
                w = 16;
                break;
            case 12:
                w = 12;
                break;
            case 14:
                w = 10;
                break;
            case 15:
                w = 18;
                break;
            case 17:
                w = 14;
                break;
            case 19:
                w = 20;
                break;
            default:
                w = -1;
        }
        return w;
    }

    /**
     * Returns -1 when the slot has no color tab.
     */
    private int getColorGridViewPositionWithSencePos(int sencePos) {
        int w = -1;
        int ii = getColorTabWithSencePos(sencePos);
        if (ii >= 0) {
            w = TABSelectedPisition[ii];
        }
        return w;
    }

    /**
     * Returns the slot's tint color only while its color tab is valid, otherwise 0. Slots 0, 11
     * and 16 always give 0.
     */
    private int getIntColorValueWithSencePos(int sencePos) {
        int w = 0;
        switch (sencePos) {
            case 1:
            case 6:
            case 13:
                if (TABSelectedColorValid[4]) {
                    w = TABSelectedColor[4];
                }
                break;
            case 2:
            case 7:
            case 18:
                if (TABSelectedColorValid[6]) {
                    w = TABSelectedColor[6];
                }
                break;
            case 3:
            case 8:
                if (TABSelectedColorValid[0]) {
                    w = TABSelectedColor[0];
                }
                break;
            case 4:
                if (TABSelectedColorValid[8]) {
                    w = TABSelectedColor[8];
                }
                break;
            case 5:
            case 9:
                if (TABSelectedColorValid[2]) {
                    w = TABSelectedColor[2];
                }
                break;
            case 10:
                if (TABSelectedColorValid[16]) {
                    w = TABSelectedColor[16];
                }
                break;
            case 12:
                if (TABSelectedColorValid[12]) {
                    w = TABSelectedColor[12];
                }
                break;
            case 14:
                if (TABSelectedColorValid[10]) {
                    w = TABSelectedColor[10];
                }
                break;
            case 15:
                if (TABSelectedColorValid[18]) {
                    w = TABSelectedColor[18];
                }
                break;
            case 17:
                if (TABSelectedColorValid[14]) {
                    w = TABSelectedColor[14];
                }
                break;
            case 19:
                if (TABSelectedColorValid[20]) {
                    w = TABSelectedColor[20];
                }
                break;
        }
        return w;
    }

    /**
     * Upserts the slot's MyImageInfo, updating it in place if the slot exists and appending it
     * otherwise. It then loads the bitmap and gives it to mFCView without drawing, so callers must
     * call Draw afterwards. The tab fields come from the static arrays, so those must already hold
     * the new values. A bitmap that fails to load removes the slot entirely.
     */
    private void addSences(String fn, float[] color, int sencePos) {
        Boolean isExistFlag = false;
        int n = mMyList.size();
        for (int i = 0; i < n; i++) {
            if (mMyList.get(i).getSencePos() != sencePos) {
                continue;
            }
            mMyList.get(i).setFilename(fn);
            mMyList.get(i).setColor(color);
            mMyList.get(i).setCurTabPosition(getImgTabWithSencePos(sencePos));
            mMyList.get(i).setGridviewPosition(getImgGridViewPositionWithSencePos(sencePos));
            mMyList.get(i).setColorTabPosition(getColorTabWithSencePos(sencePos));
            mMyList.get(i).setColorGridViewPosition(getColorGridViewPositionWithSencePos(sencePos));
            mMyList.get(i).setIntColor(getIntColorValueWithSencePos(sencePos));
            isExistFlag = true;
            break;
        }
        if (!isExistFlag) {
            mMyList.add(new MyImageInfo(sencePos, fn, color, getImgTabWithSencePos(sencePos),
                                        getImgGridViewPositionWithSencePos(sencePos),
                                        getColorTabWithSencePos(sencePos),
                                        getColorGridViewPositionWithSencePos(sencePos),
                                        getIntColorValueWithSencePos(sencePos)));
        }

        Bitmap bmp = getBitmap(fn);
        if (bmp != null) {
            mFCView.addSenceNODraw(bmp, fn, color, sencePos);
        } else {
            deleteSences(sencePos);
        }
    }

    /**
     * Setup order matters: the receiver, ads and reward timer come first, then the save paths and
     * the screen adapter, then mFCView and its draw listener. resetBtn must come after these,
     * because it adds layers and draws. The tabs and pager are built last, and the action bar
     * color is applied at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_maintest);

        registerBroadcastReciver();

        mC_Context = this;
        // MobileAds is initialized before any ad object is created. The rewarded instance is
        // cleared and reloaded, and the saved reward time is read before the countdown is first
        // shown.
        MainActivity.mPauseMs = System.currentTimeMillis();
        mAdsImg = findViewById(R.id.adsRelative);
        mAdsImg.setVisibility(View.GONE);

        MobileAds.initialize(this, getString(R.string.ADMOB_APP_ID));
        rewardedVideoAd = null;
        isAddedRewardedListen = false;
        loadRewardedVideoAdReload();
        getMyActRewardedTime();
        mTimeTextView = findViewById(R.id.timeTextView);
        checkTimeDisplay();

        createAdmobInterstitialAd();

        if (getExternalFilesDir(null) == null) {
            rootPath = getFilesDir().getPath() + "/game2016avatar";
            ConfigPath = getFilesDir().getPath() + "/MyPropertiesConfig_c.xml";
        } else {
            rootPath = getExternalFilesDir(null).getPath() + "/game2016avatar";
            ConfigPath = getExternalFilesDir(null) + "/MyPropertiesConfig_c.xml";
        }
        File file = new File(rootPath);
        if (!file.exists()) {
            file.mkdir();
        }
        ads = new AdaptScreen(this);

        mTopBannerLayout = findViewById(R.id.topBannerLayoutId);
        // The banner is full screen width and 50 units high, as scaled by AdaptScreen.
        RelativeLayout.LayoutParams marginParams = new RelativeLayout.LayoutParams(ads.getW(),
                ads.screenTransformH(50));
        mTopBannerLayout.setLayoutParams(marginParams);

        mPopwinLayout = findViewById(R.id.popwinLayoutId);
        mPopwinLayout.setVisibility(View.GONE);
        mFullwinLayout = findViewById(R.id.fullwinLayoutId);
        mFullwinLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                dismissPopWin();
            }
        });
        mFullwinLayout.setVisibility(View.GONE);

        mHistoryBtn = findViewById(R.id.historyBtnId1);

        mImageMyShow = findViewById(R.id.image);
        // The picture is a square of screen width, placed under the banner.
        RelativeLayout.LayoutParams ivMyShowlp = new RelativeLayout.LayoutParams(
                ads.getW(), ads.getW());
        ivMyShowlp.addRule(RelativeLayout.BELOW, R.id.topBannerLayoutId);
        mImageMyShow.setLayoutParams(ivMyShowlp);

        // The height factor 480 / 480 is 1, so the second argument is screenTransformWDB(480) cut
        // to an int.
        mFCView = new MyFCView(ads.screenTransformW(480),
                (int) (ads.screenTransformWDB(480) * 1.0f * 480 / 480), ads.screenTransformW(480));
        mFCView.setDrawListener(new MyFCView.DrawListener()
        {
            @Override
            public void onDraw(Bitmap bitmap) {
                mImageMyShow.setImageBitmap(bitmap);
            }
        });
        resetBtn();

        tabs = findViewById(R.id.tabs);
        RelativeLayout.LayoutParams tabsmarginParams = new RelativeLayout.LayoutParams(
                ads.getW(), ads.screenTransformH(50));
        tabsmarginParams.addRule(RelativeLayout.BELOW, R.id.image);
        tabs.setLayoutParams(tabsmarginParams);
        pager = findViewById(R.id.pager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(adapter);
        final int pageMargin =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
                        .getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        tabs.setViewPager(pager);

        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });

        changeColor(currentColor);
    }

    /**
     * The receiver may already be unregistered, so any error is ignored. The countdown runnable is
     * removed so that it does not touch the view after destroy.
     */
    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(mBroadcastReciver);
        } catch (Exception ex) {
        }
        mMainHandlerCheckTimer.removeCallbacks(mMainRunnableCheckTimer);
        super.onDestroy();
    }

    /**
     * Sets the tab indicator and action bar color. The bar background is the color layered under
     * actionbar_bottom. The first call sets it directly, and later calls fade from the previous
     * layer in 200 ms. Any failure, such as a missing action bar, is ignored, and currentColor is
     * still updated.
     */
    private void changeColor(int newColor) {

        tabs.setIndicatorColor(newColor);
        try {
            // change ActionBar color just if an ActionBar is available
            if (Build.VERSION.SDK_INT >= 11) {
                ColorDrawable colorDrawable = new ColorDrawable(newColor);
                Drawable bottomDrawable =
                        getResources().getDrawable(R.drawable.actionbar_bottom);
                LayerDrawable ld = new LayerDrawable(new Drawable[]{colorDrawable, bottomDrawable});
                if (oldBackground == null) {
                    if (Build.VERSION.SDK_INT < 17) {
                        ld.setCallback(drawableCallback);
                    } else {
                        getActionBar().setBackgroundDrawable(ld);
                    }

                } else {
                    TransitionDrawable td = new TransitionDrawable(new Drawable[]{oldBackground,
                                                                                  ld});

                    if (Build.VERSION.SDK_INT < 17) {
                        td.setCallback(drawableCallback);
                    } else {
                        getActionBar().setBackgroundDrawable(td);
                    }
                    td.startTransition(200);
                }
                // Kept as the starting image of the next transition.
                oldBackground = ld;
                getActionBar().setDisplayShowTitleEnabled(false);
                getActionBar().setDisplayShowTitleEnabled(true);
            }

        } catch (Exception ex) {
        }

        currentColor = newColor;
    }

    /**
     * Only the indicator color is saved. The tab state is held in static arrays instead.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentColor", currentColor);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentColor = savedInstanceState.getInt("currentColor");
        changeColor(currentColor);
    }

    /**
     * Color tabs are never locked. Image items at grid position 15 or above are locked unless a
     * reward was earned less than six minutes ago. For example, with a reward at T, a check at T +
     * 5 min gives T + 360000 <= T + 300000, which is false, so the item is unlocked. tabPosition
     * must be 0 to 21.
     */
    public boolean isLockedItem(int tabPosition, int gridPosition) {
        if (mTabHaveColorBtn[tabPosition]) {
            return false;
        }
        // items from position 15 on stay locked unless a reward was earned in the last 6 minutes
        if (gridPosition >= 15) {
            return flagGetRewardItemTime + 6 * 60 * 1000L <= System.currentTimeMillis();
        }
        return false;
    }

    /**
     * Blocks all ad loading when three or more records first clicked within 24 hours each have
     * more than two clicks.
     */
    public static boolean check24HourMultipleClicked() {
        Long oneDayMSInteval = 24 * 60 * 60 * 1000L;//One Day
        Long nowTime = System.currentTimeMillis() - oneDayMSInteval;
        int searchNum = LitePal
                .where("mAdFirstClickedTime > ? AND mAdClickedNum > ?", "" + nowTime, "2")
                .count(AdsDataSupport.class);
        return searchNum >= 3;
    }

    /**
     * Both ad kinds use the same click-based block, and the context argument is not read.
     */
    public static boolean isCanLoadRewardedVideoAds(Context context) {
        return !check24HourMultipleClicked();
    }

    public static boolean isCanLoadInterstitialAds() {
        return !check24HourMultipleClicked();
    }

    /**
     * Pads to two digits for the countdown: 5 gives "05", 42 gives "42", a negative value gives
     * "00", and 123 stays "123".
     */
    private String get2W4Int(int value) {
        if (value < 0) {
            return "00";
        }
        if (value < 10) {
            return "0" + value;
        }
        return "" + value;
    }

    /**
     * Supplies one GridViewFragment per tab position. getCount is 22, the same length as the
     * static per-tab arrays, so every page index is a valid tab position. Titles are just the
     * 1-based numbers, and icons are chosen by position for the normal and pressed states.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
        private final String[] TITLES =
            {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16",
             "17", "18", "19", "20", "21", "22",};

        // 画面に出すTab
        private final int[] ICONS =
            {R.drawable.t_lbodycolor, R.drawable.t_face, R.drawable.t_rbodycolor, R.drawable.t_lhair,
             R.drawable.t_lhaircolor, R.drawable.t_rhair, R.drawable.t_rhaircolor,
             R.drawable.t_lclothes, R.drawable.t_lclothescolor, R.drawable.t_rclothes,
             R.drawable.t_rclothescolor, R.drawable.t_leye, R.drawable.t_leyecolor,
             R.drawable.t_reye, R.drawable.t_reyecolor, R.drawable.t_lfeature,
             R.drawable.t_lfeaturecolor, R.drawable.t_rfeature, R.drawable.t_rfeaturecolor,
             R.drawable.t_effect, R.drawable.t_effectcolor, R.drawable.t_bg,};

        private final int[] ICONS_DOWN =
            {R.drawable.t_lbodycolor_down, R.drawable.t_face_down, R.drawable.t_rbodycolor_down,
             R.drawable.t_lhair_down, R.drawable.t_lhaircolor_down, R.drawable.t_rhair_down,
             R.drawable.t_rhaircolor_down, R.drawable.t_lclothes_down,
             R.drawable.t_lclothescolor_down, R.drawable.t_rclothes_down,
             R.drawable.t_rclothescolor_down, R.drawable.t_leye_down, R.drawable.t_leyecolor_down,
             R.drawable.t_reye_down, R.drawable.t_reyecolor_down, R.drawable.t_lfeature_down,
             R.drawable.t_lfeaturecolor_down, R.drawable.t_rfeature_down,
             R.drawable.t_rfeaturecolor_down, R.drawable.t_effect_down,
             R.drawable.t_effectcolor_down, R.drawable.t_bg_down,};


        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        // Tabのタイトル設定
        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        // fragmentを変える処理
        @Override
        public Fragment getItem(int position) {
            return GridViewFragment.newInstance(position);
        }

        @Override
        public int getPageIconResId(int position) {
            return ICONS[position];
        }

        @Override
        public int getPageIconDOWNResId(int position) {
            return ICONS_DOWN[position];
        }
    }

    /**
     * Tracks one interstitial's lifecycle in the activity's t* fields, and writes it as a type 2
     * AdsDataSupport row, the type counted by createAdmobInterstitialAd. The row is saved when the
     * ad opens and saved again with its click data when it closes.
     */
    protected class MyAvatarAdmobAdLister extends AdListener
    {
        private Context mContext;

        public MyAvatarAdmobAdLister(Context context) {
            mContext = context;
        }

        @Override
        public void onAdLoaded() {
            tInterstitialAdLoadedTime = System.currentTimeMillis();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            tInterstitialAdFailedToLoadTime = System.currentTimeMillis();
        }

        /**
         * Resets the click counters for this showing, stores the show time in MainActivity, and
         * saves a fresh record so that the hourly limit counts it at once.
         */
        @Override
        public void onAdOpened() {
            MainActivity.mShowAds = System.currentTimeMillis();
            tInterstitialAdOpenedTime = System.currentTimeMillis();
            tInterstitialclickedSum = 0;
            tInterstitialAdPreClickedTime = 0;
            tInterstitialAdFirstClickedTime = 0;
            tInterstitialadClicedIntervalStr = "";
            MainActivity.setPreIntAdsShowTime(mContext, tInterstitialAdOpenedTime);
            tInterstitialAdsRecItem = new AdsDataSupport();
            tInterstitialAdsRecItem.setmAdtype(2);
            tInterstitialAdsRecItem.setmAdLoadTime(tInterstitialAdLoadedTime);
            tInterstitialAdsRecItem.setmAdLoadFlag(1);
            tInterstitialAdsRecItem.setmAdShowTime(tInterstitialAdOpenedTime);
            tInterstitialAdsRecItem.setmAdClickedTime(0);
            tInterstitialAdsRecItem.setmAdCloseTime(0);
            tInterstitialAdsRecItem.setmAdFirstClickedTime(0);
            tInterstitialAdsRecItem.setmAdClickedNum(0);
            tInterstitialAdsRecItem.setmAdClickedIntervalStr("");
            tInterstitialAdsRecItem.setmAdInvalidFlag(0);
            tInterstitialAdsRecItem.setmAdActNameStr("MainActivity");
            tInterstitialAdsRecItem.setmAdOPNamelStr("Show Int" + mClidkBtnIndex);
            tInterstitialAdsRecItem.save();
        }

        /**
         * The first click sets tInterstitialAdFirstClickedTime. Each later click appends the gap
         * since the previous one: clicks at t, t+1500 and t+4000 ms give "1500,2500,".
         */
        @Override
        public void onAdClicked() {
            tInterstitialAdClickedTime = System.currentTimeMillis();
            tInterstitialclickedSum++;
            if (tInterstitialAdFirstClickedTime <= 0) {
                tInterstitialAdFirstClickedTime = tInterstitialAdClickedTime;
            } else {
                tInterstitialadClicedIntervalStr += (tInterstitialAdClickedTime - tInterstitialAdPreClickedTime) + ",";
            }
            tInterstitialAdPreClickedTime = tInterstitialAdClickedTime;
        }

        /**
         * Fills in the click and close data and saves the record again. A click during this
         * showing also stores its time, which starts the 24-hour pause on interstitial loading. It
         * then animates the overlay away and finally runs the deferred button action.
         */
        @Override
        public void onAdClosed() {
            tInterstitialAdClosedTime = System.currentTimeMillis();
            if (tInterstitialAdClickedTime > 0)
                MainActivity.setPreIntAdsClickedTime(mContext, tInterstitialAdClickedTime);
            if (tInterstitialAdsRecItem != null) {
                tInterstitialAdsRecItem.setmAdClickedTime(tInterstitialAdClickedTime);
                tInterstitialAdsRecItem.setmAdCloseTime(tInterstitialAdClosedTime);
                tInterstitialAdsRecItem.setmAdFirstClickedTime(tInterstitialAdFirstClickedTime);
                tInterstitialAdsRecItem.setmAdClickedNum(tInterstitialclickedSum);
                tInterstitialAdsRecItem.setmAdClickedIntervalStr(tInterstitialadClicedIntervalStr);
                tInterstitialAdsRecItem.setmAdInvalidFlag(0);
                tInterstitialAdsRecItem.setmAdActNameStr("MainActivity");
                tInterstitialAdsRecItem.setmAdOPNamelStr("Show Int" + mClidkBtnIndex);
                tInterstitialAdsRecItem.save();
            }
            mAdsImg.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.ZoomOutDown).duration(700).playOn(mAdsImg);
            mMainHandler.postDelayed(mMainRunnable, 700);
            adsComAndContinueAction();
        }

        @Override
        public void onAdLeftApplication() {
            tInterstitialAdLeftApplicationTime = System.currentTimeMillis();
        }

    }

    protected long tInterstitialAdLoadedTime;
    protected long tInterstitialAdFailedToLoadTime;
    protected long tInterstitialAdOpenedTime;
    protected long tInterstitialAdClickedTime;
    protected long tInterstitialAdClosedTime;
    protected long tInterstitialAdLeftApplicationTime;
    protected long tInterstitialAdPreClickedTime, tInterstitialAdFirstClickedTime;
    protected String tInterstitialadClicedIntervalStr;
    protected int tInterstitialclickedSum = 0;
    protected AdsDataSupport tInterstitialAdsRecItem;

    protected RewardedVideoAd rewardedVideoAd;
    protected boolean isAddedRewardedListen;
    protected long tRewardedAdLoadedTime;
    protected long tRewardedAdFailedToLoadTime;
    protected long tRewardedAdOpenedTime;
    protected long tRewardedAdClickedTime;
    protected long tRewardedAdClosedTime;
    protected long tRewardedRewardedTime;
    protected long tRewardedAdLeftApplicationTime;
    protected long tRewardedAdPreClickedTime, tRewardedAdFirstClickedTime;
    protected long tRewardedAdImpressionTime;
    protected long tRewardedRewardedVideoStartedTime;
    protected long tRewardedRewardedVideoCompletedTime;
    protected String tRewardedadClicedIntervalStr;
    protected int tRewardedclickedSum = 0;
    protected AdsDataSupport tRewardedRewardedAdsRecItem;

    /**
     * Time the last reward was earned, loaded from the "ActRewTime" preference. isLockedItem and
     * checkTimeDisplay measure the six-minute window from it, and 0 means no reward.
     */
    public static long flagGetRewardItemTime = 0;

    /**
     * Reset to 0 whenever a rewarded video loads.
     */
    private int rewardedVideoAdFaildNumber = 0;

    /**
     * Requests a rewarded video only when loading is allowed and an instance exists. It uses the
     * same content rating and non-personalized extras as the interstitial.
     */
    protected void royLoadRewardedVideoAd() {
        if (isCanLoadRewardedVideoAds(this) && rewardedVideoAd != null) {
            Bundle extras = new Bundle();
            extras.putString("max_ad_content_rating", "T");
            if (MainActivity.mNPA) {
                extras.putString("npa", "1");
            }
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();

            rewardedVideoAd.loadAd(getString(R.string.VIDEO_AD_UNIT_ID),
                                   adRequest);
        }
    }

    /**
     * Gets the shared rewarded instance, starts a load, and sets this activity as listener. When
     * loading is blocked, it clears the instance and the listener flag instead.
     */
    private void loadRewardedVideoAdReload() {
        if (isCanLoadRewardedVideoAds(this)) {
            isAddedRewardedListen = true;
            if (rewardedVideoAd != null) {
                rewardedVideoAd = null;
            }
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            royLoadRewardedVideoAd();
            rewardedVideoAd.setRewardedVideoAdListener(this);
        } else {
            isAddedRewardedListen = false;
            rewardedVideoAd = null;
        }
    }

    /**
     * Reuses the existing instance when a listener is attached, and requests a new load only if
     * nothing is loaded. Otherwise it does a full reload, and when loading is blocked it clears
     * everything.
     */
    private void loadRewardedVideoAd() {
        if (! isCanLoadRewardedVideoAds(this)) {
            isAddedRewardedListen = false;
            rewardedVideoAd = null;
            return;
        }
        if (rewardedVideoAd != null && isAddedRewardedListen == true) {
            if (! rewardedVideoAd.isLoaded()) {
                royLoadRewardedVideoAd();
                rewardedVideoAd.setRewardedVideoAdListener(this);
            }
            return;
        } else {
            loadRewardedVideoAdReload();
        }
    }

    /**
     * Shows the rewarded video when one is loaded, allowed and listened to, and returns true. In
     * every other case it starts a load where possible, shows a toast, and returns false.
     */
    public boolean showRewardedVideo() {
        if (!isCanLoadRewardedVideoAds(this) ||
                rewardedVideoAd == null || !rewardedVideoAd.isLoaded()) {
            loadRewardedVideoAd();
            Toast.makeText(getApplicationContext(), getString(R.string.NoLoadRewardedVideoAd),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (rewardedVideoAd.isLoaded()) {
            if (isCanLoadRewardedVideoAds(this) && isAddedRewardedListen == true) {
                rewardedVideoAd.show();
                return true;
            } else if (! isAddedRewardedListen) {
                loadRewardedVideoAdReload();
            }
            Toast.makeText(getApplicationContext(), getString(R.string.NoLoadRewardedVideoAd),
                    Toast.LENGTH_LONG).show();
        }
        return false;
    }

    private boolean rewarded = false;

    /**
     * Counts leaving the app as a rewarded-ad click and builds the interval string the same way
     * onAdClicked does, for example "1500,2500," for three clicks.
     */
    @Override
    public void onRewardedVideoAdLeftApplication() {
        tRewardedAdLeftApplicationTime = System.currentTimeMillis();
        tRewardedAdClickedTime = tRewardedAdLeftApplicationTime;
        tRewardedclickedSum++;
        if (tRewardedAdFirstClickedTime <= 0) {
            tRewardedAdFirstClickedTime = tRewardedAdClickedTime;
        } else {
            tRewardedadClicedIntervalStr += (tRewardedAdLeftApplicationTime - tRewardedAdPreClickedTime) + ",";
        }
        tRewardedAdPreClickedTime = tRewardedAdLeftApplicationTime;
    }

    /**
     * Preloads the next video, then unlocks only if onRewarded fired during this showing, and
     * clears the flag. The click and close data are then written into the record saved at open.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        loadRewardedVideoAd();
        if (rewarded) {
            unLock();
        }

        rewarded = false;
        tRewardedAdClosedTime = System.currentTimeMillis();
        if (tRewardedAdClickedTime > 0) {
            MainActivity.setPreRewardedAdsClickedTime(this, tRewardedAdClickedTime);
        }

        if (tRewardedRewardedAdsRecItem != null) {
            tRewardedRewardedAdsRecItem.setmAdClickedTime(tRewardedAdClickedTime);
            tRewardedRewardedAdsRecItem.setmAdCloseTime(tRewardedAdClosedTime);
            tRewardedRewardedAdsRecItem.setmAdFirstClickedTime(tRewardedAdFirstClickedTime);
            tRewardedRewardedAdsRecItem.setmAdClickedNum(tRewardedclickedSum);
            tRewardedRewardedAdsRecItem.setmAdClickedIntervalStr(tRewardedadClicedIntervalStr);
            tRewardedRewardedAdsRecItem.setmAdInvalidFlag(0);
            tRewardedRewardedAdsRecItem.setmAdActNameStr("MainBaseActionAcitvity");
            tRewardedRewardedAdsRecItem.setmAdOPNamelStr("Get Free 6 mins");
            tRewardedRewardedAdsRecItem.save();
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        tRewardedAdFailedToLoadTime = System.currentTimeMillis();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        rewardedVideoAdFaildNumber = 0;
        tRewardedAdLoadedTime = System.currentTimeMillis();
    }

    /**
     * Clears the reward flag and click counters for this showing, and saves a new record with ad
     * type IS_MM (3).
     */
    @Override
    public void onRewardedVideoAdOpened() {
        rewarded = false;
        tRewardedAdOpenedTime = System.currentTimeMillis();
        tRewardedclickedSum = 0;
        tRewardedAdPreClickedTime = 0;
        tRewardedAdFirstClickedTime = 0;
        tRewardedadClicedIntervalStr = "";

        MainActivity.setPreRewardedAdsShowTime(this, tRewardedAdOpenedTime);
        tRewardedRewardedAdsRecItem = new AdsDataSupport();
        tRewardedRewardedAdsRecItem.setmAdtype(IS_MM);
        tRewardedRewardedAdsRecItem.setmAdLoadTime(tRewardedAdLoadedTime);
        tRewardedRewardedAdsRecItem.setmAdLoadFlag(1);
        tRewardedRewardedAdsRecItem.setmAdShowTime(tRewardedAdOpenedTime);
        tRewardedRewardedAdsRecItem.setmAdClickedTime(0);
        tRewardedRewardedAdsRecItem.setmAdCloseTime(0);
        tRewardedRewardedAdsRecItem.setmAdFirstClickedTime(0);
        tRewardedRewardedAdsRecItem.setmAdClickedNum(0);
        tRewardedRewardedAdsRecItem.setmAdClickedIntervalStr("");
        tRewardedRewardedAdsRecItem.setmAdInvalidFlag(0);
        tRewardedRewardedAdsRecItem.setmAdActNameStr("MainBaseActionAcitvity");
        tRewardedRewardedAdsRecItem.setmAdOPNamelStr("Get Free 6 mins");
        tRewardedRewardedAdsRecItem.save();
    }

    /**
     * Only sets the flag. The unlock waits for onRewardedVideoAdClosed.
     */
    @Override
    public void onRewarded(RewardItem reward) {
        rewarded = true;
        tRewardedRewardedTime = System.currentTimeMillis();
    }

    @Override
    public void onRewardedVideoStarted() {
        tRewardedRewardedVideoStartedTime = System.currentTimeMillis();
    }

    @Override
    public void onRewardedVideoCompleted() {
        tRewardedRewardedVideoCompletedTime = System.currentTimeMillis();
    }

    private void getMyActRewardedTime() {
        flagGetRewardItemTime = SPUtils.getLong(this, "ActRewTime");
    }

    private void setMyActRewardedTime(long time) {
        SPUtils.putLong(this, "ActRewTime", time);
    }

    /**
     * Starts the six-minute window now and saves it, so the window survives restarts. It refreshes
     * the pager so the pages are rebuilt, starts the countdown, and tells the user.
     */
    private void unLock() {
        flagGetRewardItemTime = System.currentTimeMillis();
        setMyActRewardedTime(flagGetRewardItemTime);
        refreshTabAndPage();
        checkTimeDisplay();
        onCreateDiaLog("Congratulations ",
                "Wow, in the next 6 Mins, all of items will be unlocked!").show();
    }

    /**
     * Same checks and side effects as showRewardedVideo, but it reports readiness without showing
     * the video.
     */
    public boolean isRewAdsIsOK() {
        if (!isCanLoadRewardedVideoAds(this) ||
                rewardedVideoAd == null || !rewardedVideoAd.isLoaded()) {
            loadRewardedVideoAd();
            Toast.makeText(getApplicationContext(), getString(R.string.NoLoadRewardedVideoAd),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (rewardedVideoAd.isLoaded()) {
            if (isCanLoadRewardedVideoAds(this) && isAddedRewardedListen == true) {
                return true;
            } else if (! isAddedRewardedListen) {
                loadRewardedVideoAdReload();
            }
            Toast.makeText(getApplicationContext(), getString(R.string.NoLoadRewardedVideoAd),
                    Toast.LENGTH_LONG).show();
        }
        return false;
    }

    // shows the remaining unlock time of the 6 minute reward window
    protected void checkTimeDisplay(){
        // Reloads the reward time, then shows the remaining seconds of the 360 s window as
        // 00:MM:SS, with hours always 0. For example, 125 s elapsed leaves 235 s, shown as
        // "00:03:55". While time remains it reposts itself every 200 ms, and at zero it hides the
        // text and stops reposting.
        getMyActRewardedTime();
        int intDisVal = 6 * 60 - (int) ((System.currentTimeMillis() - flagGetRewardItemTime)/1000);
        if (intDisVal > 0) {
            int h = 0, m = 0, s = 0;
            m = intDisVal / 60;
            s = intDisVal % 60;
            String timeStr = get2W4Int(h) + ":" + get2W4Int(m) + ":" + get2W4Int(s);
            mTimeTextView.setText(timeStr);
            mMainHandlerCheckTimer.postDelayed(mMainRunnableCheckTimer, 200);
            mTimeTextView.setVisibility(View.VISIBLE);
        } else {
            mTimeTextView.setText("00:00:00");
            mTimeTextView.setVisibility(View.GONE);
        }
    }
}
