/*
 * Wraps any value in a two-key JSON envelope and turns such envelopes back into objects: CLASS
 * holds a type name and DATA holds Gson's JSON for the value. The serializable overloads and
 * serializableArray build envelopes. The unSerializable family reads them and takes the target
 * type either from the caller or from the stored name, which getIType resolves into a Class or a
 * one-argument parameterized type. Null values and Class objects get their own CLASS markers, so
 * neither direction passes them through Gson. Every failure is printed and swallowed, so callers
 * get null results or partly filled envelopes instead of exceptions.
 */
package com.midaren.json;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONConvertor {

    public static final String CLASS = "class";
    public static final String DATA = "data";
    /**
     * Optional boolean key written only by the three-argument serializable; unAutoSerializable
     * treats a missing key as false.
     */
    public static final String HAVJSONCLASS = "havJsonClass";
    /**
     * 默认class标识, 用于传递class类,
     */
    private static String DefaultClassName = "";
    /**
     * 用于表示null类
     */
    private static String NullClassName = "null";
    /**
     * Readers never parse this value: they return null as soon as CLASS matches NullClassName.
     */
    private static String NullData = "null";

    /**
     * Stores the runtime class name, so generic arguments are lost: an ArrayList<String> is stored
     * as java.util.ArrayList. A Class object is stored by name alone and comes back as the loaded
     * class, not through Gson.
     */
    public static JSONObject serializable(Object t) {
        JSONObject jo = new JSONObject();
        try {
            if (t == null) {
                jo.put(CLASS, NullClassName);
                jo.put(DATA, NullData);
            } else {
                if (t instanceof Class) {
                    jo.put(CLASS, DefaultClassName);
                    jo.put(DATA, ((Class<?>) t).getName());
                } else {
                    jo.put(CLASS, t.getClass().getName());
                    jo.put(DATA, getGson().toJson(t));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * Takes the name from the caller's type instead of t's runtime class, and records
     * havJsonClass, which decides whether unAutoSerializable trusts that name. The flag is not
     * written for null or Class inputs.
     */
    public static JSONObject serializable(Object t, Type type, boolean havJsonClass) {
        JSONObject jo = new JSONObject();
        try {
            if (t == null) {
                jo.put(CLASS, NullClassName);
                jo.put(DATA, NullData);
            } else {
                if (t instanceof Class) {
                    jo.put(CLASS, DefaultClassName);
                    jo.put(DATA, ((Class<?>) t).getName());
                } else {
                    jo.put(HAVJSONCLASS, havJsonClass);
                    if (type instanceof Class) {
                        jo.put(CLASS, ((Class<?>) type).getName());
                    } else {
                        // For a non-Class Type, such as a ParameterizedType, the Type object
                        // itself goes under CLASS instead of a name string.
                        jo.put(CLASS, type);
                    }
                    jo.put(DATA, getGson().toJson(t));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }


    /**
     * Decodes into the caller's type c and uses the stored name only to detect the null and Class
     * markers. json must be non-null. The null marker, a missing key, malformed JSON and an
     * unknown class name all yield null.
     */
    public static Object unSerializable(Type c, JSONObject json) {
        Object obj = null;
        Gson gson = getGson();
        try {
            String data = json.getString(DATA);
            String cName = json.getString(CLASS);
            if (!NullClassName.equals(cName)) {
                if (DefaultClassName.equals(cName)) {
                    try {
                        obj = Class.forName(data, true, Thread.currentThread()
                                .getContextClassLoader());
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    obj = gson.fromJson(data, c);
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    private static Gson getGson() {
        return new Gson();
    }

    /**
     * When HAVJSONCLASS is true the stored name is resolved by getIType; otherwise returnType is
     * used. A null json gives null. A JsonSyntaxException from Gson is not caught here and reaches
     * the caller.
     */
    public static Object unAutoSerializable(JSONObject json, Type returnType) {
        Object obj = null;
        if (json != null) {
            try {
                String cName = json.getString(CLASS);
                String data = json.getString(DATA);
                if (!NullClassName.equals(cName)) {
                    if (DefaultClassName.equals(cName)) {
                        obj = Class.forName(data, true, Thread.currentThread()
                                .getContextClassLoader());
                    } else {
                        Gson gson = getGson();
                        boolean havJsonClass = false;
                        if (json.has(HAVJSONCLASS)) {
                            havJsonClass = json.getBoolean(HAVJSONCLASS);
                        }

                        if (havJsonClass) {
                            obj = gson.fromJson(data, getIType(cName));
                        } else {
                            obj = gson.fromJson(data, returnType);
                        }
                    }
                }

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return obj;
    }

    /**
     * Relies only on the stored name, so CLASS must hold a loadable name or a name<arg> form that
     * getIType can parse.
     */
    public static Object unSerializable(JSONObject json) {
        Object obj = null;
        if (json != null) {
            try {
                String cName = json.getString(CLASS);
                String data = json.getString(DATA);
                if (!NullClassName.equals(cName)) {
                    if (DefaultClassName.equals(cName)) {
                        obj = Class.forName(data, true, Thread.currentThread()
                                .getContextClassLoader());
                    } else {
                        Gson gson = getGson();
                        obj = gson.fromJson(data, getIType(cName));
                    }
                }

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return obj;
    }

    /**
     * For "java.util.List<java.lang.String>", splitting on '<' gives "java.util.List" and
     * "java.lang.String>". The trailing '>' is cut and List becomes ArrayList, which yields
     * ArrayList<String>. Everything after '<' is loaded as one class name, so only a single,
     * non-nested argument resolves; anything else throws ClassNotFoundException to the caller.
     */
    private static Type getIType(String cName) throws ClassNotFoundException {
        ClassLoader cx = (Thread.currentThread().getContextClassLoader());
        Type iType = null;
        if (cName.endsWith(">") && cName.contains("<")) {
            @SuppressWarnings("rawtypes")
            Class list = List.class;
            String[] sTypes = cName.split("<");
            @SuppressWarnings({"rawtypes", "unchecked"})
            Class sC = Class.forName(sTypes[0], true, cx);
            // Every List type, whether an interface or a class such as LinkedList, is replaced by
            // ArrayList.
            if (list.isAssignableFrom(sC)) {
                sC = ArrayList.class;
            }
            Class<?> tC = Class.forName(
                    sTypes[1].substring(0, sTypes[1].length() - 1), true, cx);
            iType = $Gson$Types.newParameterizedTypeWithOwner(null, sC, tC);

        } else {
            Class<?> c = Class.forName(cName, true, cx);
            iType = c;
        }
        return iType;
    }

    /**
     * Uses the one-argument serializable, so only runtime class names are stored. A null varargs
     * array gives an empty JSONArray, and a null element gives a null-marker envelope.
     */
    public static JSONArray serializableArray(Object... obj) {
        JSONArray array = new JSONArray();
        if (obj  != null) {
            for (Object object : obj) {
                array.put(serializable(object));
            }
        }
        return array;
    }

    /**
     * array must be non-null. The result always has array's length, and an entry that is not a
     * JSON object or cannot be resolved stays null.
     */
    public static Object[] unSerializableArray(JSONArray array) {
        Object[] objs = new Object[array.length()];
        for (int i = 0; i < array.length(); i++) {
            try {
                objs[i] = unSerializable(array.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return objs;
    }

    /**
     * Also fills a parallel Class array in which index i holds the class used for objs[i]. That is
     * Class.class for a Class marker, and null for a null marker or a failed entry. Names are
     * loaded with plain Class.forName instead of getIType, so a name<arg> form fails and leaves
     * both slots null.
     */
    @SuppressWarnings({  "unchecked" })
	public static JsonArrayResult unSerializableArray_Result(JSONArray array) {
        JsonArrayResult result = new JsonArrayResult();
        int len = array.length();
        Object[] objs = new Object[len];
        Class[] classes = new Class[len];
        for (int i = 0; i < len; i++) {
            try {
                JSONObject json = array.getJSONObject(i);
                if (json != null) {
                    try {
                        String cName = json.getString(CLASS);
                        String data = json.getString(DATA);
                        if (!NullClassName.equals(cName)) {
                            if (DefaultClassName.equals(cName)) {
                                classes[i] = Class.class;
                                objs[i] = Class.forName(data, true, Thread.currentThread()
                                        .getContextClassLoader());
                            } else {
                                Gson gson = getGson();
                                Class<?> isClass = Class.forName(cName, true, Thread.currentThread()
                                        .getContextClassLoader());
                                classes[i] = isClass;
                                objs[i] = gson.fromJson(data, isClass);
                            }
                        }

                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        result.setObjs(objs);
        result.setParamClass(classes);
        return result;
    }
}
