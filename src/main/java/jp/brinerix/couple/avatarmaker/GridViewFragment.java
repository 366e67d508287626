/*
 * Shows one tab's choices as a three-column grid of avatar parts or colours, and reports the
 * tapped cell to the hosting activity. The tab index given to newInstance selects, in the inner
 * adapter, one entry of 22-entry parallel tables: even indexes build a colour palette and odd ones
 * build numbered image resource names. A tap on a new cell moves the highlight, then opens the
 * colour picker, broadcasts the choice, or, for a locked image, offers a rewarded video and puts
 * the highlight back. The starting selection comes from the activity's static per-tab arrays, and
 * the host must be a MainBaseActionActivity because the code casts to it.
 */
package jp.brinerix.couple.avatarmaker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class GridViewFragment extends Fragment {
    /**
     * Opaque ARGB colour set on both the frame and the grid, so the 1dp margins and gaps between
     * cells show it.
     */
    protected int backgroundColor = 0xFFE5E5E5;
    /**
     * Bundle key under which newInstance stores the tab index that onCreate reads back.
     */
    private static final String ARG_POSITION = "position";
    /**
     * The adapter puts this name in the last cell of every colour tab, and the click handler
     * matches it to open the colour picker instead of broadcasting.
     */
    private static final String CALL_DEFINE_COLOR_PICK = "CALL_DEFINE_COLOR_PICK";
    /**
     * The adapter puts this name in the first cell of every colour tab; getView also looks it up
     * as a drawable name for that cell.
     */
    private static final String RESET_COLOR = "color0";

    /**
     * Tab index read from the arguments; it indexes every adapter table and the activity's per-tab
     * arrays, so the adapter tables need it within 0–21.
     */
    public int curTapPosition;
    /**
     * Cell drawn with the selected look; getView compares each position against it.
     */
    public int curGridViewSelectedPosition;
    /**
     * Cell that was highlighted before the latest change, put back by restoreCurSelectedItemGird
     * when a locked pick is refused or the ad dialog is answered.
     */
    public int preGridViewSelectedPosition;
    /**
     * Set in onCreateView and null before it, so restoreCurSelectedItemGird needs the view to
     * exist first.
     */
    public GridViewAdapterF tmpGridViewAdapterF;


    /**
     * Using this factory is what gives onCreate its tab index; a fragment built without these
     * arguments has getArguments() return null.
     */
    public static GridViewFragment newInstance(int position) {
        GridViewFragment f = new GridViewFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    /**
     * The default colour stays 0 unless the activity has flagged a stored colour as valid for this
     * tab, and the bounds check keeps an out-of-range tab from indexing its arrays. The dialog is
     * not cancelable, so back or an outside tap does not dismiss it, and it receives both the tab
     * and the tapped cell position.
     */
    private void showHoloColorDialogFragment (final int curGirdCellPosition) {
        int defaultColor = 0;
        if (curTapPosition >= 0 && curTapPosition < MainBaseActionActivity.TABSelectedColorValid.length && MainBaseActionActivity.TABSelectedColorValid[curTapPosition]) {
            defaultColor = MainBaseActionActivity.TABSelectedColor[curTapPosition];
        }
        HoloColorDialogFragment colorPickerDialogFragment = new HoloColorDialogFragment(defaultColor, curTapPosition, curGirdCellPosition);
        colorPickerDialogFragment.setCancelable(false);
        colorPickerDialogFragment.show(
                getActivity().getSupportFragmentManager(), "HoloColorDialogFragment");
    }

    /**
     * Sends an implicit broadcast with this action string and three extras (tab index, cell index,
     * cell name), so any receiver registered for the action gets the choice.
     */
    private void sendBroadcastSelectedCell(int curTabSelectedItemPosition,
                                           int curGridSelectedItemPosition,
                                           String selectedCellName) {

        Intent intent = new Intent("TAB_IMG_CLICKED_ACTION_NAME");
        intent.putExtra("TAB_IMG_CLICKED_ACTION_NAME_EXTRA_TAB_POSITION", curTabSelectedItemPosition);
        intent.putExtra("TAB_IMG_CLICKED_ACTION_NAME_EXTRA_GRID_POSITION", curGridSelectedItemPosition);
        intent.putExtra("TAB_IMG_CLICKED_ACTION_NAME_EXTRA_GRID_SELECTED_CELL_NAME", selectedCellName);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Runs before onCreateView, so the adapter built there can rely on curTapPosition; e.g. tab 3
     * with a stored position of 5 starts with cell 5 highlighted.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        curTapPosition = getArguments().getInt(ARG_POSITION);
        curGridViewSelectedPosition = MainBaseActionActivity.TABSelectedPisition[curTapPosition];
    }

    /**
     * Returns whatever the activity's showRewardedVideo returns; the YES button ignores the
     * result.
     */
    protected boolean callRewardedShow() {
        return ((MainBaseActionActivity) getActivity()).showRewardedVideo();
    }

    /**
     * Redraws every cell after reverting, so the earlier cell shows the selected background again.
     */
    public void restoreCurSelectedItemGird(){
        curGridViewSelectedPosition = preGridViewSelectedPosition;
        tmpGridViewAdapterF.notifyDataSetChanged();
    }

    /**
     * Builds the dialog without showing it; the caller calls show(). The positive button is
     * labelled "No" and the negative one "YES"; both dismiss and restore the previous highlight,
     * and only YES starts the rewarded video first.
     */
    protected Dialog onCreateDiaLog(String title, String msg) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("No",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                restoreCurSelectedItemGird();
                            }
                        }
                )
                .setNegativeButton("YES",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                callRewardedShow();
                                restoreCurSelectedItemGird();
                            }
                        }).create();
    }

    /**
     * Re-reads the selection from the activity each time the view is built, so a recreated view
     * shows the stored pick rather than the last local tap.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        curGridViewSelectedPosition = MainBaseActionActivity.TABSelectedPisition[curTapPosition];
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout layout = new FrameLayout(getActivity());
        layout.setLayoutParams(lp);
        layout.setBackgroundColor(backgroundColor);

        // Converts 1dp to pixels and truncates, e.g. a density of 2.75 gives 2 px.
        int spaceSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

        GridView gridview = new GridView(getActivity());
        lp.setMargins(spaceSize, spaceSize, spaceSize, spaceSize);
        gridview.setLayoutParams(lp);

        gridview.setBackgroundColor(backgroundColor);


        gridview.setNumColumns(3);
        gridview.setHorizontalSpacing(spaceSize);   // 水平间距
        gridview.setVerticalSpacing(spaceSize);


        // The constructor builds every cell name at once from curTapPosition, which onCreate has
        // already set.
        tmpGridViewAdapterF = new GridViewAdapterF(getActivity().getApplicationContext());

        gridview.setAdapter(tmpGridViewAdapterF);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The previous position is saved before the new one overwrites it, which is what lets
            // restoreCurSelectedItemGird undo the move in the locked-cell paths below.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the cell already chosen only refreshes the highlight and sends
                // nothing.
                if (curGridViewSelectedPosition == position) {
                    // 与上一次的选择相同
                    curGridViewSelectedPosition = position;
                    tmpGridViewAdapterF.notifyDataSetChanged();
                } else {
                    // 当前的选择前一个的位置更替
                    preGridViewSelectedPosition = curGridViewSelectedPosition;
                    //当前的位置记录
                    curGridViewSelectedPosition = position;
                    //刷新
                    tmpGridViewAdapterF.notifyDataSetChanged();

                    // 一旦发现是定制颜色，则调用ColorPickerDialog
                    if (tmpGridViewAdapterF.getNameByPosition(position) == CALL_DEFINE_COLOR_PICK) {
                        // show the color picker
                        showHoloColorDialogFragment(position);
                    } else if (tmpGridViewAdapterF.getNameByPosition(position) == RESET_COLOR) {
                        // The reset cell is broadcast straight away; the lock check is not
                        // consulted for it.
                        sendBroadcastSelectedCell(curTapPosition, position, tmpGridViewAdapterF.getNameByPosition(position));
                    } else {
                        // 如果当前选中点No锁定，则直接发送广播，通知更换图片
                        if (!((MainBaseActionActivity) getActivity()).isLockedItem(curTapPosition, position)) {
                            // The broadcast carries the built cell name, e.g. "face30004" for cell
                            // 5 of tab 1.
                            sendBroadcastSelectedCell(curTapPosition, position, tmpGridViewAdapterF.getNameByPosition(position));
                        } else  {
                            // 否则，请求显示广告
                            if (((MainBaseActionActivity) getActivity()).isRewAdsIsOK() ) {
                                // 提示弹出
                                onCreateDiaLog("After WATCH AD ", "to unlocked all items for 6 Mins!").show();
                            } else {
                                // With no rewarded ad ready, the highlight silently snaps back to
                                // the earlier cell.
                                restoreCurSelectedItemGird();
                            }
                        }
                    }

                }
            }
        });
        // Both callbacks are empty; selection state changes only through the click listener.
        gridview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            }
            public void onNothingSelected(AdapterView<?> arg0) { }
        });
        layout.addView(gridview);
        // 最后返回这个layout
        return layout;
    }

    /**
     * Each table holds 22 entries indexed by the tab. Even entries set up colour tabs (prefix and
     * colour count), and odd entries set up image tabs (prefix, digit width, pad character, image
     * count and optional delete name). mName and count are filled once in the constructor and read
     * by getView and getNameByPosition.
     */
    class GridViewAdapterF extends BaseAdapter {
        // 是否拥有颜色选择
        private Boolean[] mTabHaveColorBtn = {
                true,   false,
                true,   false,
                true,   false,
                true,   false,
                true,   false,
                true,   false,
                true,   false,
                true,   false,
                true,   false,
                true,   false,
                true,   false,
        };
        // 颜色选择的前缀名
        private String[] mPreColorName = {
                "skin_color_","",
                "skin_color_","",
                "hair_color_","",
                "hair_color_","",
                "hair_color_","",
                "hair_color_","",
                "eye_color_","",
                "eye_color_","",
                "hair_color_","",
                "hair_color_","",
                "hair_color_","",
        };
        // 颜色选择的文件名固定个数
        private int[] mColorNum = {
                38, -1,
                38, -1,
                25, -1,
                25, -1,
                25, -1,
                25, -1,
                46, -1,
                46, -1,
                25, -1,
                25, -1,
                25, -1,
        };

        // 是否拥有图片选择
        private Boolean[] mTabHaveImageBtn = {
                false, true,
                false, true,
                false, true,
                false, true,
                false, true,
                false, true,
                false, true,
                false, true,
                false, true,
                false, true,
                false, true,
        };

        /* 是否带有删除选项，形如hair0，eye0这样的名字，因为图片选择的最前方*/
        private String[] mDeleteName = {
                "", "hair0",
                "", "hair0",
                "", "hair0",
                "", "hair0",
                "", "hair0",
                "", "hair0",
                "", "hair0",
                "", "hair0",
                "", "hair0",
                "", "hair0",
                "", "",
        };

        // 图片选择的文件格式前缀名
        private String[][] mPreName = {
                {""},           {"face3"},          // 肤色，人脸
                {""},           {"lhair3"},         // 发色，左其
                {""},           {"rhair3"},         // 发色，右起
                {""},           {"lbody3"},         // 服装色，左身
                {""},           {"rbody3"},         // 服装色，右身
                {""},           {"leye3"},          // 眼色，左眼
                {""},           {"reye3"},          // 眼色，右眼
                {""},           {"lfeature3"},       // 眉毛，左毛
                {""},           {"rfeature3"},       // 眉毛，右毛
                {""},           {"effect3"},         // 特效
                {""},           {"background3"},     // 背景
        };

        // 图片选择的前缀名，数字的格式，表示10的前几位
        private int[][] mWidthNum = {
                {-1},           {4},        // 肤色，人脸
                {-1},           {4},        // 发色，左其
                {-1},           {4},        // 发色，右起
                {-1},           {4},        // 服装色，左身
                {-1},           {4},        // 服装色，右身
                {-1},           {4},        // 眼色，左眼
                {-1},           {4},        // 眼色，右眼
                {-1},           {4},        // 眉毛，左毛
                {-1},           {4},        // 眉毛，右毛
                {-1},           {4},        // 特效
                {-1},           {4},        // 背景
        };

        // 图片选择的前缀名,对于结构的描述
        private String[][] mFlagChar = {
                {""},           {"0"},      // 肤色，人脸
                {""},           {"0"},      // 发色，左其
                {""},           {"0"},      // 发色，右起
                {""},           {"0"},      // 服装色，左身
                {""},           {"0"},      // 服装色，右身
                {""},           {"0"},      // 眼色，左眼
                {""},           {"0"},      // 眼色，右眼
                {""},           {"0"},      // 眉毛，左毛
                {""},           {"0"},      // 眉毛，右毛
                {""},           {"0"},      // 特效
                {""},           {"0"},      // 背景
        };

        // 图片选择的前缀名,对于数量的详细描述
        private int[][] mNameCount = {
                {-1},           {51},       // 肤色，人脸
                {-1},           {89},       // 发色，左其
                {-1},           {89},       // 发色，右起
                {-1},           {89},       // 服装色，左身
                {-1},           {89},       // 服装色，右身
                {-1},           {62},       // 眼色，左眼
                {-1},           {62},       // 眼色，右眼
                {-1},           {17},       // 眉毛，左毛
                {-1},           {17},       // 眉毛，右毛
                {-1},           {37},       // 特效
                {-1},           {35},       // 背景
        };

        /**
         * Used only to construct the cell views in getView.
         */
        private Context context;
        /**
         * Fills mName and count before the grid first asks for getCount.
         */
        public GridViewAdapterF(Context context) {
            this.context = context;
            initVarStates();
        }

        /**
         * Unboxes the table entry; a tab index outside 0–21 throws here.
         */
        private Boolean haveColorBtn() { return mTabHaveColorBtn[curTapPosition]; }
        private Boolean haveImageBtn() { return mTabHaveImageBtn[curTapPosition]; }
        /**
         * With the tables shown, this is true for odd tabs 1–19 and false for tab 21 and every
         * even tab.
         */
        private Boolean haveDeleteBtn () {
            if (mDeleteName[curTapPosition] != null && mDeleteName[curTapPosition] != "" ) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Name per cell position: a drawable name, a colour resource name, or one of the two
         * constants.
         */
        private String[] mName;
        /**
         * Stays 0 when a tab has neither flag, which gives an empty grid.
         */
        int     count;

        // 界面单元初始化，图片名字的初始化
        private void initVarStates() {
            // 拥有图片选择
            if (haveImageBtn()) {
                // Sums the image counts for this tab; each tab has a single entry, so tab 1 gives
                // 51.
                count = 0;
                for (int i = 0; i < mNameCount[curTapPosition].length; i++) {
                    count += mNameCount[curTapPosition][i];
                }
                // 是否带有delete选项
                int flagD = 0;
                // The delete cell takes slot 0, so tab 1 grows to 52 cells and its image names
                // start at slot 1.
                if (haveDeleteBtn()) {
                    flagD = 1;
                    count += 1;
                }

                //有多少按钮，就new多大的数组
                mName = new String[count];

                // Image count of the previous prefix, added to the start offset for the next
                // prefix.
                int preFBDcount = 0;
                for (int i = 0; i < mNameCount[curTapPosition].length; i++) {
                    // First free slot for this prefix: 1 with a delete cell, 0 without.
                    flagD += preFBDcount;

                    // 表示这个位置后，还需要循环申明的没有删除按钮的对象数量
                    int flag  = count;
                    // Number of slots from the start offset to the end of the array.
                    flag -= flagD;

                    // With one prefix per tab, this fills every slot from the start offset to the
                    // end.
                    for (int j = 0; j < flag; j++) {
                        // Tab 1 gets "face3" plus j padded to four digits: mName[1] is "face30000"
                        // and mName[51] is "face30050"; tab 21 fills "background30000" to
                        // "background30034" from slot 0.
                        mName[flagD+j] = mPreName[curTapPosition][i] +
                                getPreFormatStringFromInt(j, mWidthNum[curTapPosition][i], mFlagChar[curTapPosition][i]) ;
                    }
                    // Carries this prefix's count forward to shift the next prefix's start offset.
                    preFBDcount = mNameCount[curTapPosition][i];
                }

                // Puts the delete name, "hair0" in every tab that has one, in the slot the loop
                // skipped.
                if (haveDeleteBtn()) {
                    mName[0] = mDeleteName[curTapPosition];
                }
            } else if (haveColorBtn()) {
                // 拥有颜色选择
                count = mColorNum[curTapPosition] + 2;

                // Adds one cell for reset and one for the picker, e.g. tab 0 gives 38 + 2 = 40
                // cells.
                mName = new String[count];

                for (int i = 1; i < count - 1; i++) {
                    // Fills slots 1 to count-2 with two-digit numbers, e.g. tab 0 gives
                    // "skin_color_01" to "skin_color_38".
                    mName[i] = mPreColorName[curTapPosition] + getPreFormatStringFromInt(i, 2, "0");
                }
                // 最后一个赋值为定制颜色
                mName[count-1] = CALL_DEFINE_COLOR_PICK;
                // 第一个赋值为颜色删除
                mName[0] = RESET_COLOR;

            }
        }

        // 如果超过边界，直接返回""
        public String getNameByPosition(int position) {
            // Any position outside 0..count-1, including every position when count is 0, gives "".
            if (position>= 0 && position < count) {
                return mName[position];
            }
            return "";
        }

        /**
         * The grid shows exactly this many cells.
         */
        @Override
        public int getCount() { return count; }

        /**
         * Returns the boxed position rather than a data object.
         */
        @Override
        public Object getItem(int position) { return position; }

        @Override
        public long getItemId(int position) { return position; }


        /**
         * Builds a new view on every call and picks its look from the tab kind, the lock state and
         * whether the position is the highlighted one.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // 拥有图片选择
            if (haveImageBtn()) {
                ImageView curCellView = new ImageView(context);

                // 获取当前选项的锁定状态，如果从未处于没有锁定，则此叉不可见, 否则此叉可见。
                if (!((MainBaseActionActivity) getActivity()).isLockedItem(curTapPosition, position)) {
                    // 图片的选择
                    curCellView.setImageResource(getResId(mName[position], "drawable"));
                } else {
                    // 设置叠加
                    Resources res=getResources();
                    // Layers are drawn in array order, so the video_ads icon sits on top of the
                    // part image to mark it locked.
                    Drawable[] DrawArray = new Drawable[]{
                            res.getDrawable(getResId(mName[position], "drawable")),
                            res.getDrawable(R.drawable.video_ads)};

                    LayerDrawable layerDa = new LayerDrawable(DrawArray);
                    curCellView.setImageDrawable(layerDa);
                }

                // The selected and unselected drawables are used as the cell background, behind
                // the image.
                if (curGridViewSelectedPosition == position) {
                    curCellView.setBackgroundResource(R.drawable.selected);
                } else {
                    curCellView.setBackgroundResource(R.drawable.unselected);
                }
                // GridView children need AbsListView params; here the width fills the column and
                // the height wraps the image.
                curCellView.setLayoutParams(new AbsListView.LayoutParams(
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
                return curCellView;

            } else    // 拥有颜色选择
               if (haveColorBtn()) {
                    ImageView curCellView = new ImageView(context);

                    // 第一个
                    if (position == 0) {
                        // The reset cell shows the drawable named "color0".
                        curCellView.setImageResource(getResId(mName[position], "drawable"));
                        curCellView.setBackgroundResource(R.drawable.unselected);
                    } else {
                        // 中间的
                        if (position < count-1) {
                            // Middle cells stretch the "at" drawable over a background taken from
                            // the colour resource named in mName, e.g. "hair_color_07".
                            curCellView.setImageResource(getResId("at", "drawable"));
                            curCellView.setScaleType(ImageView.ScaleType.FIT_XY);
                            curCellView.setBackgroundColor(getResources().getColor(getResId(mName[position], "color")));
                        } else {
                            // 最后一个，背景为黑色
                            curCellView.setImageResource(getResId("acolorpick", "drawable"));
                            // The picker cell gets a black background behind its icon.
                            curCellView.setBackgroundColor(0xFF000000);
                        }
                    }

                    // 选中时显示选择框
                    if (curGridViewSelectedPosition == position) {
                        // For the highlighted cell, the reset cell swaps its background, middle
                        // cells swap their image to "acolorselected" and keep their colour, and
                        // the picker cell's black background is replaced by the acolorpickselected
                        // drawable.
                        if (position == 0) {
                            curCellView.setBackgroundResource(R.drawable.selected);
                        }
                       else if (position < count-1) {
                            curCellView.setImageResource(getResId("acolorselected", "drawable"));
                        }else {
                            curCellView.setBackgroundResource(R.drawable.acolorpickselected);
                        }
                    }
                    // Colour cells fill the cell height, while image cells wrap content.
                    curCellView.setLayoutParams(new AbsListView.LayoutParams(
                            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)));

                    return curCellView;
                } else {
                    //文本显示状态
                    TextView textView = new TextView(context);
                    // Fallback for a tab with neither flag set, labelled by position.
                    textView.setText("Item " + position);
                    textView.setTextColor(0xFF000000);
                    textView.setTextSize(24);
                    textView.setLayoutParams(new AbsListView.LayoutParams(
                            new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
                    textView.setGravity(Gravity.CENTER);
                    textView.setBackgroundColor(Color.WHITE);
                    return textView;
                }

        }
    }


    /**
     * Looks up a resource by name and type in this app's package, e.g. ("face30004", "drawable").
     * Resources.getIdentifier returns 0 when no resource has that name.
     */
    public int getResId(String variableName, String resName) {
        String packageName = getActivity().getApplicationContext().getApplicationInfo().packageName;

        return getActivity().getApplicationContext().getResources().getIdentifier(variableName,
                resName, packageName);
    }

    /**
     * Left-pads with preFormat until the text reaches count characters, e.g. (7, 4, "0") gives
     * "0007". A number already that long, like (12, 2, "0"), is returned unchanged and never cut.
     * A longer preFormat is prepended whole on each pass.
     */
    public String getPreFormatStringFromInt(int number, int count, String preFormat) {
        String s = number + "";
        int prefixTimes = count - s.length();
        while (prefixTimes > 0) {
            s = preFormat + s;
            prefixTimes--;
        }
        return s;
    }


}
