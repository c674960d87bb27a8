/*
 * Walks the user through uploading up to four identity photos, one step at a time, then submits
 * them for real-name review. init turns the clicked row's view id into a step index through mIds,
 * and initUI skips steps whose state is already 2. A photo comes from the camera or the gallery
 * through onActivityResult. getImage shrinks it for the preview and saves a 500 by 500 copy,
 * pointing mSdCardFile at that copy. doNext uploads the file and stores the returned content in
 * the static mAuthParams, under the step's name from mNames. After step 3, or once every remaining
 * step has passed, doUpAppr sends the four stored values.
 */
package com.midaren.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.zennorel.ZennoRel.R;
import com.midaren.Constant;
import com.midaren.entity.Auth;
import com.midaren.entity.BaseEntity;
import com.midaren.ui.BaseFragment;
import com.midaren.utils.DefaultEngineCallBack;
import com.midaren.utils.EduoUtils;
import com.torlalin.annotation.InitView;
import com.torlalin.http.callback.IOnPregressChanged;
import com.torlalin.img.ImageUtils;
import com.torlalin.utils.LogUtils;
import com.torlalin.utils.MemoryManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@InitView(resId = R.layout.fragment_auth_guide)
public class AuthGuideFragment extends BaseFragment {

    /**
     * Request code for the camera intent; onActivityResult treats every other OK result as a
     * gallery pick.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 10;

    @InitView(isCanClick = true, resId = com.baidu.navisdk.R.id.bnav_rg_nextroad_progress)
    ImageView ivDoNext;

    @InitView(isCanClick = true, resId = com.baidu.navisdk.R.id.bnav_rg_next_dist)
    ImageView ivDoSelectPicture;

    @InitView(isCanClick = true, resId = com.baidu.navisdk.R.id.bnav_rg_turn_icon)
    ImageView ivDoTakePicture;

    @InitView(resId = com.baidu.navisdk.R.id.bnav_rg_turninfo_card)
    ImageView ivProView;

    String[] mTitle;

    /**
     * Static, so uploaded values are kept across instances of this fragment and shared by them;
     * the keys are the names in mNames.
     */
    public static Map<String, String> mAuthParams = new HashMap<String, String>();
    /**
     * The file the next upload sends. doTakePicture sets it to the camera target, a gallery pick
     * sets it to the picked path, and getImage replaces it with the resized copy.
     */
    private File mSdCardFile;
    private boolean mIsSdcard;
    private ProgressDialog mDialog;
    private boolean isUploading;
    /**
     * Current step: 0 to 3 for a photo. initUI can push it to mTitle.length when the last steps
     * have already passed.
     */
    private int index;
    /**
     * Target preview height in pixels; getImage overwrites it with a third of the display height.
     */
    int maxH;

    /**
     * Maps each photo row's view id, the same ids AuthResultFragment uses as click targets, to a
     * step index.
     */
    public static Map<Integer, Integer> mIds = new HashMap<Integer, Integer>();

    /**
     * Maps a step index to its upload parameter name; indexes 2 and 3 map to photo4 and photo5,
     * matching the Auth getters read in initUI.
     */
    public static Map<Integer, String> mNames = new HashMap<Integer, String>();
    /**
     * Preview bitmap, recycled before the next one is decoded.
     */
    Bitmap bitmap;

    static {
        mIds.put(com.baidu.navisdk.R.id.bnav_rg_route_info_panel, 0);
        mIds.put(com.baidu.navisdk.R.id.bnav_rg_remain_info_panel, 1);
        mIds.put(com.baidu.navisdk.R.id.bnav_rg_rem_dist_icon, 2);
        mIds.put(com.baidu.navisdk.R.id.bnav_rg_gps, 3);

        mNames.put(0, "photo1");
        mNames.put(1, "photo2");
        mNames.put(2, "photo4");
        mNames.put(3, "photo5");
    }

    public AuthGuideFragment() {
        // Step titles, indexed like mIds and mNames; the array length is also the end-of-steps
        // bound in initUI.
        mTitle = new String[]{"身份证正面", "身份证背面", "驾驶证左侧", "驾驶证右侧"};
        maxH = 500;
    }

    @Override
    protected void init() {
        int id = getArguments().getInt("id");
        // The id argument must be a key of mIds, otherwise unboxing the missing value throws.
        index = mIds.get(id);
        initUI();
    }

    private void initUI() {
        Auth auth = null;
        try {
            // Any exception while reading the logged-in user's auth is swallowed, and a new Auth
            // is used below instead.
            auth = mAppContext.getLoginUser().getAuth();
        } catch (Exception e) {

        }
        if (auth == null) {
            auth = new Auth();
        }
        // Cleared on every step, so doNext refuses to upload until a photo has been chosen for
        // this step.
        mSdCardFile = null;
        int state = 0;
        // An index of 4 or more hits default and keeps state 0, which stops the recursion below.
        switch (index) {
            case 0:
                state = auth.getPhoto1();
                break;
            case 1:
                state = auth.getPhoto2();
                break;
            case 2:
                state = auth.getPhoto4();
                break;
            case 3:
                state = auth.getPhoto5();
                break;
            default:
                break;
        }
        // State 2 means passed, so the step is skipped by recursing; e.g. index 1 with photo2 and
        // photo4 passed moves on to index 3.
        if (state == 2) {// 直接跳下个页面
            index = index + 1;
            initUI();
            return;
        }
        // Every remaining photo was already passed, so the photos collected so far are submitted;
        // the submit goes back when it succeeds.
        if (index >= mTitle.length) {// 不用上传了
            EduoUtils.showToast(mActivity, "剩余项已通过认证, 不需要重复认证");
            doUpAppr();
        } else {
            setTitle(mTitle[index]);
            // Resets the preview to a placeholder drawable for the new step.
            ivProView.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_branch_right_straight);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.baidu.navisdk.R.id.bnav_rg_turn_icon:// 拍照
                doTakePicture();
                break;
            case com.baidu.navisdk.R.id.bnav_rg_next_dist:// 选择相册
                doSelectPicture();
                break;
            case com.baidu.navisdk.R.id.bnav_rg_nextroad_progress:// 下一步,上传下一张
                doNext();
                break;
            default:
                break;
        }
    }

    /**
     * Uploads the current step's file behind a horizontal progress dialog, whose max and progress
     * are driven by the upload callbacks.
     */
    private void doNext() {
        if (mSdCardFile == null) {
            EduoUtils.showToast(mActivity, "请选择相片");
        } else if (isUploading) {
            EduoUtils.showToast(mActivity, "正在上传图片, 请耐心等候");
        } else {
            mDialog = new ProgressDialog(mActivity);
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDialog.show();
            // Blocks a second upload until the callback clears isUploading.
            mUserEngine.uploadFile(mSdCardFile, new IOnPregressChanged() {

                @Override
                public void setMax(int max) {
                    mDialog.setMax(max);
                }

                @Override
                public void onProgressChanged(int progress) {
                    mDialog.setProgress(progress);
                }

                @Override
                public void onFinish(File file) {

                }
            }, new DefaultEngineCallBack<BaseEntity>(mActivity) {

                @Override
                public void onRequestSucceed(BaseEntity t) {
                    mDialog.dismiss();
                    isUploading = false;
                    LogUtils.i(t.toString());
                    // Stores the server's content for this step under its name; e.g. index 2
                    // stores it under photo4.
                    mAuthParams.put(mNames.get(index), t.getContent());
                    EduoUtils.showToast(mActivity, "上传图片成功");
                    // Index 3 is the last step, so the collected values are submitted; otherwise
                    // initUI moves on and skips any passed steps.
                    if (index == 3) {
                        doUpAppr();
                    } else {
                        index++;
                        initUI();
                    }
                }

                @Override
                public void onFailure(int responseCode, String errMsg) {
                    super.onFailure(responseCode, errMsg);
                    // the same picture can be sent again
                    mDialog.dismiss();
                    isUploading = false;
                }
            });
            isUploading = true;
        }

    }

    /**
     * 提交审核结果
     */
    private void doUpAppr() {
        // Sends all four stored values; a name not yet stored in the map is passed as null.
        mUserEngine.upApprove(mAuthParams.get("photo1"), mAuthParams.get("photo2"), mAuthParams.get("photo4"),
                mAuthParams.get("photo5"), new DefaultEngineCallBack<BaseEntity>(mActivity, false) {

                    @Override
                    public void onRequestSucceed(BaseEntity t) {
                        EduoUtils.showToast(mActivity, "提价实名认证成功, 请等待审核");
                        goBack();
                    }
                });
    }

    private void doSelectPicture() {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The result comes back to onActivityResult as REQUEST_SELECT_IMAGE and takes the gallery
        // branch.
        startActivityForResult(i, REQUEST_SELECT_IMAGE);
    }

    private void doTakePicture() {
        mIsSdcard = MemoryManager.externalMemoryAvailable();
        if (mIsSdcard) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes to a file named from the user's phone and the step title, so
            // retaking a step reuses the same path.
            mSdCardFile = new File(Constant.MIDAREN_DIR + mAppContext.getLoginUser().getPhone() + "-" + mTitle[index] + ".jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mSdCardFile));
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } else {
            EduoUtils.showToast(mActivity, "SD卡不可用");
        }
    }

    private static final int REQUEST_SELECT_IMAGE = 110;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
                // mSdCardFile still holds the camera target set in doTakePicture.
                getImage(mSdCardFile.getAbsolutePath());
            } else {
                Uri uri = data.getData();
                Cursor cursor = mActivity.getContentResolver().query(uri, null, null,
                        null, null);
                cursor.moveToFirst();
                // Columns are read by position; the path by its name, as providers order columns freely.
                String authority = cursor.getString(0);
                String imgPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                String songName = cursor.getString(2);
                String size = cursor.getString(3);
                cursor.close();
                // Points at the picked original until getImage replaces it with the resized copy.
                mSdCardFile = new File(imgPath);
                getImage(imgPath);
            }
        } else {
            // Any result other than OK, including a cancel, shows this toast.
            EduoUtils.showToast(mActivity, "系统出错, 获取照片失败");
        }
    }

    private void getImage(String imagePath) {
        // Preview height is a third of the screen height, by integer division; e.g. 1920 gives
        // 640.
        maxH = mActivity.getWindowManager().getDefaultDisplay().getHeight() / 3;

        if (bitmap != null) {
            bitmap.recycle();
        }
        LogUtils.i(maxH + "");

        BitmapFactory.Options options = new BitmapFactory.Options();
        // only read the image size to compute the sample size
        options.inJustDecodeBounds = true;
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        float fraction = 0;
        // Rounds outHeight / maxH to the nearest whole number. With maxH 640, a height of 2000
        // gives 3 remainder 80 (fraction 0.125), so the size stays 3. A height of 2300 gives 3
        // remainder 380 (fraction about 0.59), so the size becomes 4.
        int sampleSize = options.outHeight / maxH;
        int remainder = options.outHeight % maxH;// 求余数
        fraction = (float) remainder / maxH;
        if (fraction >= 0.5) {
            sampleSize = sampleSize + 1;
        }
        // An image shorter than half of maxH gives 0, which is raised to 1 so the image decodes at
        // full size; e.g. height 300 with maxH 640.
        if (sampleSize <= 0) {
            sampleSize = 1;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        ivProView.setImageBitmap(bitmap);

        // Decodes the full image again and passes 500 by 500 to imgZoom for the upload copy, apart
        // from the preview sample size.
        Bitmap imgZoom = ImageUtils.imgZoom(mActivity, BitmapFactory.decodeFile(imagePath), 500, 500);
        // A timestamp name gives each saved copy its own file.
        String filePath = Constant.MIDAREN_DIR + System.currentTimeMillis() + ".jpg";
        try {
            ImageUtils.saveImageToSD(mAppContext, filePath, imgZoom, 100);
            // Reassigned only when saving succeeds; if the save throws, mSdCardFile keeps the
            // original photo path.
            mSdCardFile = new File(filePath);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
