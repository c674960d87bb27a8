/*
 * Builds and drives the app's title bar. initTitle binds the annotated views, then applies one of
 * five layouts by mode, and in TITLE_MODE_1 loads the city list from the local database and the
 * last choice from shared preferences. A city picked in the list dialog or accepted in the
 * location-change prompt is saved to preferences and broadcast on one action. The receiver
 * registered in initTitle turns that broadcast back into title text. onClick sends taps to the
 * sliding menu, back navigation or other fragments of the hosting MainActivity. getInstance
 * returns a new object on every call, so the city arrays and receiver belong to one instance.
 */
package com.midaren.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.MainActivity;
import com.midaren.entity.EduoRegion;
import com.midaren.ui.fragment.BaiduMapFragment;
import com.midaren.ui.fragment.FilterFragment;
import com.midaren.ui.fragment.RegisterFragment;
import com.torlalin.annotation.InitView;
import com.torlalin.db.DBManager;
import com.torlalin.db.Selector;
import com.torlalin.img.ImageLoader;
import com.torlalin.ui.manager.ContentManager;
import com.torlalin.utils.LogUtils;
import com.torlalin.utils.ui.ViewUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.Arrays;
import java.util.List;

public class TitleManager
    implements
        View.OnClickListener {
    /**
     * Order matters: onClick treats values below TITLE_MODE_3 (modes 1 and 2) as bars whose left
     * button toggles the sliding menu, and all higher values as bars whose left button goes back.
     */
    public static final int TITLE_MODE_1 = 0;// 有划出菜单
    public static final int TITLE_MODE_2 = 1;// 有Hint
    public static final int TITLE_MODE_3 = 2;// 只有标题
    public static final int TITLE_MODE_4 = 3;// 只有标题,有个注册按钮
    public static final int TITLE_MODE_5 = 4;// 只有标题,有个下一页
    public static final int TITLE_MODE_NONE = -1;// 没有Title
    /**
     * initTitle hands the root view and this object to ViewUtils.initView before any mode method
     * touches these views.
     */
    @InitView(resId = R.id.tv_title_hint)
    TextView tvHint;
    @InitView(isCanClick = true, resId = R.id.ll_filter_map)
    LinearLayout ll_filter_map;
    @InitView(isCanClick = true, resId = R.id.iv_jianTou)
    ImageView ivJianTou;
    @InitView(isCanClick = true, resId = R.id.iv_slidingDrawer)
    ImageView ivSlidingDrawer;
    @InitView(isCanClick = true, resId = R.id.iv_goPage)
    ImageView ivGoPage;
    @InitView(isCanClick = true, resId = R.id.iv_go_map)
    ImageView ivGoMap;
    @InitView(isCanClick = true, resId = R.id.iv_go_filter)
    ImageView ivGoFilter;
    @InitView(isCanClick = true, resId = R.id.tv_title_selectCity)
    TextView tvSelectCity;
    @InitView(isCanClick = true, resId = R.id.tv_title_title)
    TextView tvTitle;
    @InitView(isCanClick = true, resId = R.id.tv_goRegister)
    TextView tvGoRegister;
    private int mTitleMode;
    private MainActivity mActivity;
    /**
     * mCitys and mCityCodes are filled from mEduoRegions in the same order, so index i in each
     * refers to the same region row.
     */
    private String[] mCitys;// 全国城市列表
    private String[] mCityCodes;
    /**
     * Fixed-size list view over mCityCodes, used by the receiver to turn a broadcast code back
     * into an index into mCitys.
     */
    private List<String> mCodeList;
    private List<EduoRegion> mEduoRegions;
    private ImageLoader mImageLoader;
    private SlidingMenu mSlidingMenu;

    private TitleManager() {
    };

    public static TitleManager getInstance() {
        return new TitleManager();
    }

    /**
     * Steps run in order: views and mImageLoader must be set before onContentChanged, because the
     * mode methods change visibility and load images. The activity must be a MainActivity or the
     * cast throws.
     */
    public void initTitle(Activity activity, int titleMode, ViewGroup rootView) {
        ViewUtils.initView(rootView, this);
        this.mActivity = (MainActivity) activity;
        mImageLoader = ImageLoader.getInstance();
        onContentChanged(titleMode);

        mSlidingMenu = this.mActivity.getSlidingMenu();

        if (titleMode == TITLE_MODE_1) {
            // On a fresh instance mCitys is still null, so the first TITLE_MODE_1 call always
            // loads cities and registers the receiver.
            if (mCitys == null || mCitys.length <= 0) {
                initSelectCity();
                mFilterReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String cityCode = intent.getStringExtra("selectCityCode");
                        LogUtils.i(cityCode);
                        // Example: a broadcast with the code at position 5 of mCodeList sets the
                        // title to mCitys[5].
                        int index = mCodeList.indexOf(cityCode);
                        setTitle(mCitys[index]);
                    }
                };
                // This is the same action that showDiaologSelectCity and offerCitySwitch broadcast, so the
                // title follows choices made in either dialog.
                activity.registerReceiver(mFilterReceiver, new IntentFilter("com.midaren.car.filter"));
            }
        }


    }

    /**
     * Reads KEY_CITY, the city name the later comment calls the located one, plus the stored
     * selection. When no code has been stored yet, it resolves the selection from KEY_CITY or a
     * fixed default and saves it, so later calls skip this branch.
     */
    public void initSelectCity() {
        // 获取数据库中的城市
        DBManager mDbManager = DBManager.create(mActivity);
        mEduoRegions = mDbManager.findAll(Selector.from(EduoRegion.class));

        // 获取上次关闭时选定的城市
        mSharedPreferences = mActivity.getSharedPreferences("com.midaren",
            Context.MODE_PRIVATE);
        String city = mSharedPreferences.getString("KEY_CITY", null);
        String cityCode = mSharedPreferences.getString("KEY_CITY_CODE", null);
        String regionName = mSharedPreferences.getString("KEY_SELECT_CITY", null);
        if (TextUtils.isEmpty(cityCode)) {
            EduoRegion region = null;
            try {
                // Any exception from this query is treated as no match, which leads to the default
                // code and name.
                region = mDbManager.findFirst(Selector.from(EduoRegion.class).where("region_name=" + city));
            }
            catch (Exception e) {
                region = null;
            }
            if (region != null) {
                cityCode = region.getCity();
                regionName = region.getRegion_name();
            }
            else {
                cityCode = "52";
                regionName = "北京";
            }
            mSharedPreferences.edit()
                .putString("KEY_CITY_CODE", cityCode)
                .putString("KEY_SELECT_CITY", regionName).commit();
        }
        // The title is set before the arrays are built, so the saved city shows even if a switch
        // prompt follows.
        setTitle(regionName);
        // The arrays are built only once per instance.
        if (mCitys == null) {
            mCitys = new String[mEduoRegions.size()];
            mCityCodes = new String[mEduoRegions.size()];
            for (int i = 0; i < mEduoRegions.size(); i++) {
                String region_name = mEduoRegions.get(i).getRegion_name();
                String currentCityCode = mEduoRegions.get(i).getCity();
                mCitys[i] = region_name;
                mCityCodes[i] = currentCityCode;
                // 如果定位到的城市与选定城市不同,则提示是否切换成定位到的城市
                if (!regionName.equals(city) && region_name.equals(city)) {
                    offerCitySwitch(city, currentCityCode);
                }
            }
            mCodeList = Arrays.asList(mCityCodes);
        }
    }

    /**
     * Returns the shared list itself. It is null until initSelectCity has run.
     */
    public List<String> getmCodeList() {
        return this.mCodeList;
    }

    public String[] getmCitys() {
        return this.mCitys;
    }

    /**
     * The mode is stored before any layout change, so setTitle and onClick see it. A value outside
     * the five modes, such as TITLE_MODE_NONE, is stored but changes no view.
     */
    public void onContentChanged(int title_mode) {
        mTitleMode = title_mode;
        switch (title_mode) {
        case TITLE_MODE_1:
            makeMode1();
            break;
        case TITLE_MODE_2:
            makeMode2();
            break;
        case TITLE_MODE_3:
            makeMode3();
            break;
        case TITLE_MODE_4:
            // Modes 4 and 5 reuse the mode 3 layout, which hides both extra controls first, and
            // then show only their own one.
            makeMode3();
            tvGoRegister.setVisibility(View.VISIBLE);
            break;
        case TITLE_MODE_5:
            makeMode3();
            ivGoPage.setVisibility(View.VISIBLE);
            break;
        }
    }

    private void makeMode3() {
        tvHint.setVisibility(View.GONE);
        tvSelectCity.setVisibility(View.GONE);
        tvTitle.setVisibility(View.VISIBLE);
        mImageLoader.loadImage(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_north2d, ivSlidingDrawer);
        ll_filter_map.setVisibility(View.GONE);
        ivJianTou.setVisibility(View.GONE);

        tvGoRegister.setVisibility(View.GONE);
        ivGoPage.setVisibility(View.GONE);
    }

    private void makeMode2() {
        tvHint.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.GONE);
        tvSelectCity.setVisibility(View.GONE);
        ivSlidingDrawer.setVisibility(View.GONE);
        ll_filter_map.setVisibility(View.GONE);
        ivJianTou.setVisibility(View.GONE);

        tvGoRegister.setVisibility(View.GONE);
        ivGoPage.setVisibility(View.GONE);
    }

    private void makeMode1() {
        tvHint.setVisibility(View.GONE);
        tvTitle.setVisibility(View.GONE);
        tvSelectCity.setVisibility(View.VISIBLE);
        ivSlidingDrawer.setVisibility(View.VISIBLE);
        mImageLoader.loadImage(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_rem_time, ivSlidingDrawer);
        ivJianTou.setVisibility(View.VISIBLE);
        ll_filter_map.setVisibility(View.VISIBLE);

        tvGoRegister.setVisibility(View.GONE);
        ivGoPage.setVisibility(View.GONE);
    }

    /**
     * Where text goes depends on the mode. Mode 1 writes the city picker. Mode 2 writes tvTitle
     * only when the text equals the saved city, and otherwise writes the hint. Every other mode
     * writes tvTitle.
     */
    public void setTitle(String text) {
        if (mTitleMode == TITLE_MODE_1) {
            tvSelectCity.setText(text);
        }
        else if (mTitleMode == TITLE_MODE_2) {
            if (text.equals(mSharedPreferences.getString("KEY_SELECT_CITY", ""))) {
                tvTitle.setText(text);
            }
            else {
                tvHint.setText(text);
            }
        }
        else
            tvTitle.setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_title_selectCity:
        case R.id.iv_jianTou:
            if (mTitleMode == TITLE_MODE_1) {
                showDiaologSelectCity();
            }
            break;
        // In TITLE_MODE_3 the title tap falls through into the drawer case. In other modes it does
        // nothing.
        case R.id.tv_title_title:
            if (mTitleMode != TITLE_MODE_3)
                return;
            // 在TITLE_MODE_3下点击标题等同于点击左侧按钮
        case R.id.iv_slidingDrawer:
            // Modes 1 and 2 toggle the sliding menu. Modes 3 to 5 navigate back through
            // ContentManager.
            if (mTitleMode < TITLE_MODE_3) {
                mSlidingMenu.toggle();
            }
            else {
                ContentManager.getInstance().goBack();
            }
            break;
        case R.id.iv_go_map:
            mActivity.changeContent(BaiduMapFragment.class, false);
            break;
        case R.id.iv_go_filter:
            mActivity.changeContent(FilterFragment.class, false);
            break;
        case R.id.tv_goRegister:
            mActivity.changeContent(RegisterFragment.class);
            break;
        }
    }

    /** 城市选择框 */
    private void showDiaologSelectCity() {
        // The which index is used for both mCitys and mEduoRegions; this holds because
        // initSelectCity builds mCitys from mEduoRegions in the same order. The broadcast also
        // reaches this instance's receiver, which sets the same title again.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setItems(mCitys, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String city = mCitys[which];
                setTitle(city);
                String cityCode = mEduoRegions.get(which).getCity();
                mSharedPreferences.edit().putString("KEY_CITY_CODE", cityCode)
                    .putString("KEY_SELECT_CITY", city).commit();
                Intent intent = new Intent("com.midaren.car.filter");
                intent.putExtra("selectCityCode", cityCode);
                mActivity.sendBroadcast(intent);
            }
        });
        builder.create().show();
    }

    /**
     * The 确定 button is attached as the negative button and performs the switch. The 取消 button has
     * no listener and only closes the dialog.
     */
    private void offerCitySwitch(final String currentCity, final String currentCityCode) {
        new AlertDialog.Builder(mActivity).setMessage("查询到您的位置已经改变, 是否切换为当前城市")
            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setTitle(currentCity);
                    mSharedPreferences.edit()
                        .putString("KEY_CITY_CODE", currentCityCode)
                        .putString("KEY_SELECT_CITY", currentCity).commit();
                    Intent intent = new Intent("com.midaren.car.filter");
                    intent.putExtra("selectCityCode", currentCityCode);
                    mActivity.sendBroadcast(intent);
                }
            }).setPositiveButton("取消", null).create().show();
    }

    /**
     * mSharedPreferences is assigned only in initSelectCity, yet setTitle in TITLE_MODE_2 and both
     * dialogs read it.
     */
    private BroadcastReceiver mFilterReceiver;
    private SharedPreferences mSharedPreferences;
}
