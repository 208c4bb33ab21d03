/*
 * Wraps one SharedPreferences file, cpic_sso_data in private mode, behind a single shared
 * instance. create stores the given Context on that instance, and every other method opens the
 * preferences again through it, so create must run before any read or write. saveOrUpdate, delete
 * and deleteAll each commit synchronously and return the commit result, while get and getAll read
 * from the preferences' full map.
 */
package com.talsaria.xgx.sxtbweb.mam;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 描述：数据存储管理类 <br />
 */
public class DataStorage {

    /**
     * Built once when the class loads; create only replaces the context on this one instance, so
     * the Context from the most recent create call is used by every caller.
     */
    private static DataStorage reference = new DataStorage();
    private Context context;
    public static final String NAME = "cpic_sso_data";

    private DataStorage() {
    }

    /**
     * 功能：获取数据存储管理类的实例 <br />
     * 参数：@param context
     * 返回值：DataStorage <br />
     * @param context
     * @return
     */
    public static DataStorage create(Context context) {
        if(reference==null){
            reference = new DataStorage();
        }
        reference.context = context;
        return reference;
    }

    private SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * 功能：添加或更新配置 <br />
     * 参数：@param key
     * 参数：@param data
     * 返回值：boolean <br />
     * @param <T>
     * @param key
     * @param data
     * @return
     */
    public <T> boolean saveOrUpdate(String key,T data){
        getSharedPreferences().edit().remove(key);
        // Only String, Long, Boolean, Float and Integer are written; any other type, such as a
        // Double or null, falls through to return false and nothing is stored.
        if(data instanceof String){
            return getSharedPreferences().edit().putString(key, (String) data).commit();
        }
        if(data instanceof Long){
            return getSharedPreferences().edit().putLong(key, (long) data).commit();
        }
        if(data instanceof Boolean){
            return getSharedPreferences().edit().putBoolean(key, (boolean) data).commit();
        }
        if(data instanceof Float){
            return getSharedPreferences().edit().putFloat(key, (float) data).commit();
        }
        if(data instanceof Integer){
            return getSharedPreferences().edit().putInt(key, (int) data).commit();
        }

        return false;
    }

    /**
     * 功能：删除 <br />
     * 参数：@param key
     * 返回值：boolean <br />
     * @param key
     * @return
     */
    public boolean delete(String key){
        return getSharedPreferences().edit().remove(key).commit();
    }

    public boolean deleteAll(){
        return getSharedPreferences().edit().clear().commit();
    }

    /**
     * 功能：获取SharePrefernces的存储信息 <br />
     * 参数：@param key
     * 返回值：T <br />
     * @param <T>
     * @return
     */
	@SuppressWarnings("unchecked")
    public <T> T get(String key){
        // Returns null for an absent key; the cast is unchecked, so reading an Integer saved
        // through saveOrUpdate into a Long variable fails with ClassCastException at the caller's
        // assignment.
        return (T) getSharedPreferences().getAll().get(key);
    }

    /**
     * 功能：获取所有的存储数据 <br />
     * 返回值：Map<String,?> <br />
     * @return
     */
    public Map<String, ?> getAll(){
        return getSharedPreferences().getAll();
    }

}
