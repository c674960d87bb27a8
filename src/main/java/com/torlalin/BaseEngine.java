/*
 * Copies values from a JSONObject onto an object's fields by reflection, looking up each field
 * declared directly on the class by its name as a JSON key. The two-argument setObjValues creates
 * the instance with the no-argument constructor and hands it to the three-argument form. That form
 * calls setFieldValue once for each field that has a key, and a failed set is logged and skipped
 * rather than thrown.
 */
package com.torlalin;

import com.torlalin.utils.LogUtils;

import java.lang.reflect.Field;

import org.json.JSONObject;

public abstract class BaseEngine {

    @SuppressWarnings("rawtypes")
    public static void setFieldValue(Field field, Object obj, Object value) {
        field.setAccessible(true);
        try {
            field.set(obj, value);
        } catch (Exception e) {
            LogUtils.i(obj.getClass().getSimpleName() + " 字段" + field.getName()
                    + " 设置失败:" + " 字段 类型 " + field.getType().getSimpleName()
                    + " 参数: 值 " + value.toString() + "类型 "
                    + value.getClass().getSimpleName());
        }
    }

    @SuppressWarnings({ "rawtypes" })
    public static <T> void setObjValues(Class<T> clazz, T t, JSONObject json) {
        // Inherited fields are not filled, since only fields declared on clazz are listed.
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            Object value = json.opt(field.getName());
            if (value != null) {
                setFieldValue(field, t, value);
            }
        }
    }

    @SuppressWarnings("rawtypes")
    public static <T> T setObjValues(Class<T> clazz, JSONObject json) {

        T t = null;

        try {
            // Returns null when instantiation fails, for example when there is no accessible
            // no-argument constructor.
            t = clazz.newInstance();
            setObjValues(clazz, t, json);
        } catch (InstantiationException e) {

            e.printStackTrace();
        } catch (IllegalAccessException e) {

            e.printStackTrace();
        }

        return t;
    }

}
