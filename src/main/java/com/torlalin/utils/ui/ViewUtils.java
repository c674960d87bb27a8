/*
 * Injects views by reflection into fields annotated with InitView. Each field's resId is looked up
 * under a root view or an activity, and a click listener is attached when the annotation asks for
 * one. Only fields declared directly on the target's class are scanned. The fragment entry point
 * first inflates the layout named by the class-level annotation and stores it as the fragment's
 * root view. It then injects fields under that view, with the fragment as both listener and
 * target.
 */
package com.torlalin.utils.ui;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.torlalin.annotation.InitView;
import com.torlalin.ui.BaseFragment;

import java.lang.reflect.Field;

public class ViewUtils {

    /**
     * 查询控件
     *
     * @param root       根视图
     * @param mOnClick   这个控件的点击事件
     * @param dynamicObj 需要装入的对象
     */
    public static void initView(View root, OnClickListener mOnClick,
                                Object dynamicObj) {

        // getDeclaredFields includes private fields of this class but not inherited ones, so
        // annotated fields in a superclass stay null.
        Class<?> class1 = dynamicObj.getClass();
        Field[] fields = class1.getDeclaredFields();
        for (Field field : fields) {
            InitView annotationView = field.getAnnotation(InitView.class);
            if (annotationView != null) {
                int resid = annotationView.resId();
                boolean isCanClick = annotationView.isCanClick();

                View view = root.findViewById(resid);
                // A missing id stops the whole injection here, so any fields not yet reached stay
                // unset.
                if (view == null) {
                    throw new RuntimeException("view not found");
                }
                // With a null listener, as passed by the two-argument Object overload, this clears
                // any click listener the view already had.
                if (isCanClick) {
                    view.setOnClickListener(mOnClick);
                }
                // A field whose type cannot hold this view throws here. The error is printed and
                // the loop moves on to the next field.
                try {
                    field.setAccessible(true);
                    field.set(dynamicObj, view);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 查询控件
     *
     * @param root      根视图
     * @param dynamicOj 需要填入和遍历的对象
     */
    public static void initView(View root, OnClickListener dynamicOj) {
        initView(root, dynamicOj, dynamicOj);
    }

    public static void initView(View root, Object dynamicObj) {
        initView(root, null, dynamicObj);
    }

    public static void initView(Activity activity, OnClickListener mOnClick) {
        Class<?> class1 = activity.getClass();
        Field[] fields = class1.getDeclaredFields();
        for (Field field : fields) {
            InitView annotationView = field.getAnnotation(InitView.class);
            if (annotationView != null) {
                int resid = annotationView.resId();
                boolean isCanClick = annotationView.isCanClick();

                // Unlike the View-based variant, a missing view does not throw. A non-clickable
                // field is set to null, while a clickable one raises a NullPointerException that
                // is printed, leaving that field untouched.
                try {
                    View view = activity.findViewById(resid);
                    if (isCanClick) {
                        view.setOnClickListener(mOnClick);
                    }
                    field.setAccessible(true);
                    field.set(activity, view);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }
    }

    public static void initView(Activity activity) {
        initView(activity, null);
    }

    public static void initView(BaseFragment fragment) {

        Class<?> class1 = fragment.getClass();
        InitView annotationView = class1.getAnnotation(InitView.class);
        if (annotationView == null) {
            throw new RuntimeException("没有填写注解");
        } else {
            boolean isCanClick = annotationView.isCanClick();
            int layId = annotationView.resId();
            // fragment.inflater and fragment.container must be set before this call. attachToRoot
            // false leaves attaching the view to the caller, and the layout root must be a
            // ViewGroup or the cast fails.
            ViewGroup view = (ViewGroup) fragment.inflater.inflate(layId,
                    fragment.container, false);
            if (isCanClick) {
                view.setOnClickListener(fragment);
            }
            fragment.setmRootView(view);
            // Fields are then looked up only inside the newly inflated layout.
            initView(view, fragment, fragment);
        }

    }

}
