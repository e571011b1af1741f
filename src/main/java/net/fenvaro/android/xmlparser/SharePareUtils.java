/*
 * Stores and reads single settings in one private SharedPreferences file. Both directions choose
 * the typed accessor from the runtime class of the value being saved, or of the default being
 * read, so the same key must always be written and read with the same boxed type.
 */
package net.fenvaro.android.xmlparser;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存放一些基本的设置
 */

public class SharePareUtils {

    /**
     * Both methods open the preferences file under this name, so everything they write and read
     * lives in one store.
     */
    private static final String FILE_NAME = "music_share_date";
    public static final String ENABLE_SHAKE = "shake_enable";
    public static final String SHAKE_THRESHOLD = "shake_threshold";
    /**
     * 保存数据的方法，我们需要拿到保存数据的具体类型，然后根据类型调用不同的保存方法
     */
    public static void setParam(Context context, String key, Object object){
        // The type comes from the runtime class, so a null value throws NullPointerException here.
        // A type outside the five handled ones, such as Double, writes nothing, but the empty edit
        // is still applied.
        String type = object.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if("String".equals(type)){
            editor.putString(key, (String)object);
        }
        else if("Integer".equals(type)){
            editor.putInt(key, (Integer)object);
        }
        else if("Boolean".equals(type)){
            editor.putBoolean(key, (Boolean)object);
        }
        else if("Float".equals(type)){
            editor.putFloat(key, (Float)object);
        }
        else if("Long".equals(type)){
            editor.putLong(key, (Long)object);
        }
        // apply() updates the in-memory values at once and writes them to disk in the background,
        // so a getParam right after sees the new value.
        editor.apply();
    }

    /**
     * 得到保存数据的方法，我们根据默认值的到底是什么类型，然后调用相应的取得值的方法
     */
    public static Object getParam(Context context, String key, Object defaultObject){
        // The default value chooses the getter, so passing 0 reads an int. If the key holds a
        // different type, SharedPreferences throws ClassCastException.
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        if("String".equals(type)){
            return sp.getString(key, (String)defaultObject);
        }
        else if("Integer".equals(type)){
            return sp.getInt(key, (Integer)defaultObject);
        }
        else if("Boolean".equals(type)){
            return sp.getBoolean(key, (Boolean)defaultObject);
        }
        else if("Float".equals(type)){
            return sp.getFloat(key, (Float)defaultObject);
        }
        else if("Long".equals(type)){
            return sp.getLong(key, (Long)defaultObject);
        }

        // An unhandled default type, such as Double, gives null even when the key exists.
        return	null;
    }

}
