/*
 * Builds and fills car summary views. getCarView inflates the car layout, binds a CarHolder to it,
 * stores the holder as the view's tag and fills it through initCarView. initCarView can also
 * refill an existing view from that tag. One ImageLoader and one set of display options are
 * created lazily and shared by all calls; the options round corners by the radius dimension read
 * from the first context that reaches initLoader. For an available car, the availability bar gets
 * a status and the intervals from the first entry of the car's order time list.
 */
package com.midaren.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.entity.Car;
import com.midaren.utils.EduoUtils;
import com.torlalin.annotation.InitView;
import com.torlalin.utils.ui.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * @ClassName: CarView
 * @Description: 返回carView的工厂类
 */
public class CarView {


    public static View getCarView(Context context, Car car) {
        ViewGroup mCarView = (ViewGroup) View.inflate(context, R.layout.layout_car, null);
        final CarHolder mCarHolder = new CarHolder(mCarView);
        initLoader(context);
        // The tag lets callers fetch the holder later and pass it back to initCarView to refill
        // this view.
        mCarView.setTag(mCarHolder);
        initCarView(context, car, mCarHolder);
        return mCarView;
    }

    public static void initCarView(Context context, Car car, CarHolder mCarHolder) {
        // 拼接车辆图片url
        String url = "http://www.rental.example/cp/" + car.getCar_img();
        // Called again so initCarView also works when invoked directly; after the first call it
        // does nothing.
        initLoader(context);
        // 显示车图
        mImageLoader.displayImage(url, mCarHolder.carImag, mOptions);
        // 显示预设标记
        if ("1".equals(car.getIs_preset())) {
            mCarHolder.carPreset.setVisibility(View.VISIBLE);
        } else {
            mCarHolder.carPreset.setVisibility(View.INVISIBLE);
        }
        // 显示限行
        mCarHolder.tvLimit.setText((car.getLimitDay()));
        // 品牌名
        String carName = car.getName();
        String brand = car.getBrand();
        // The brand is prefixed when the name starts with a digit, or when the brand does not
        // begin with the name's first two characters. Brand "Qrs" with name "7 Zed" gives "Qrs 7
        // Zed", while brand "Abcd" with name "Abx" gives "Abx". The name needs at least two
        // characters for substring.
        mCarHolder.tvBrand.setText(carName.matches("^[0-9]+.*$")
                || !brand.startsWith(carName.substring(0, 2)) ? brand + " " + carName : carName);
        // 显示距离
        mCarHolder.tvDistance.setText(EduoUtils.formatDistance(car.getDistance()));
        // 显示档位
        mCarHolder.tvGearbox.setText(car.getGearbox());
        // 获取提车地址
        String location = car.getLocation();
        // 显示提车地址
        mCarHolder.tvLocation.setText(TextUtils.isEmpty(location) ? car.getStation() : location);
        // 显示公里价格
        mCarHolder.tvMilePrice.setText(Html.fromHtml("<font color='red'>"
                + car.getMile_price().substring(0, car.getMile_price().length() - 1) + "</font>元/公里"));
        // 显示小时价格
        mCarHolder.tvTimePrice.setText(Html.fromHtml("<font color='red'>"
                + car.getHour_price().substring(0, car.getHour_price().length() - 1) + "</font>元/小时"));

        // 显示车的可用信息
        if ("0".equals(car.getStatus())) {
            // 车不可用
            mCarHolder.ibOrderTime.setStatus(0);
        } else {
            // Any exception in this block leaves the bar as far as it got, e.g. cleared but with
            // only some intervals added.
            try {
                // Flags the bar only when the limit-day text is exactly the today-restriction
                // label also shown in tvLimit.
                mCarHolder.ibOrderTime.setXianXing("今日限行".equals(car.getLimitDay()));
                // 车可用，车的可用区间
                mCarHolder.ibOrderTime.setStatus(1);
                // Clearing first stops intervals from an earlier car remaining when a reused
                // holder is refilled.
                mCarHolder.ibOrderTime.clear();
                // Only the first list of getDayOfOrderTime is drawn; a null or empty list throws
                // here and is swallowed by the catch below.
                for (Interval interval : car.getDayOfOrderTime().get(0))
                    mCarHolder.ibOrderTime.addInterval(interval);
            } catch (Exception e) {
                // 区间数据异常时不显示可用区间
            }
        }
    }


    /**
     * Shared by every view; null means initLoader has not run yet.
     */
    private static ImageLoader mImageLoader;
    private static DisplayImageOptions mOptions;

    private static void initLoader(Context context) {
        // mImageLoader doubles as the created flag, so the options are built only on the first
        // call.
        if (mImageLoader == null) {
            // The same placeholder drawable is used while loading, for an empty URI and on
            // failure; images are cached in memory and on disk.
            mOptions = new DisplayImageOptions.Builder().showImageOnLoading(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_route_detail)
                    .showImageForEmptyUri(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_route_detail).showImageOnFail(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_route_detail)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .displayer(new RoundedBitmapDisplayer(context.getResources().getDimensionPixelSize(R.dimen.radius))).build();
            mImageLoader = ImageLoader.getInstance();
        }
    }

    /**
     * Fades an image in over 500 ms the first time its URI finishes loading. The URI list is
     * static, so a later load of the same URI anywhere shows without animation.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * Public fields let code outside this class hand the holder back to initCarView.
     */
    public static class CarHolder {
        @InitView(resId = R.id.iv_car_img)
        public ImageView carImag;
        @InitView(resId = R.id.tv_preset_view)
        public TextView carPreset;
        @InitView(resId = R.id.tv_car_brand)
        public TextView tvBrand;
        @InitView(resId = R.id.tv_distance)
        public TextView tvDistance;
        @InitView(resId = R.id.tv_car_limit)
        public TextView tvLimit;
        @InitView(resId = R.id.tv_car_gearbox)
        public TextView tvGearbox;
        @InitView(resId = R.id.tv_car_timePrice)
        public TextView tvTimePrice;
        @InitView(resId = R.id.tv_car_milePrice)
        public TextView tvMilePrice;
        @InitView(resId = R.id.tv_car_location)
        public TextView tvLocation;
        @InitView(resId = R.id.ib_car_orderTime)
        public IntervalBar ibOrderTime;

        public CarHolder(View root) {
            // Binds each annotated field to the view with that id under root.
            ViewUtils.initView(root, this);
        }
    }

}
