/*
 * Keeps the verification images in memory, at most one AuthInfoEntity in each slot 0–3, behind one
 * shared instance, and saves an entry's server address to the app's shared preferences. Callers
 * fill slots with add, read them back with find or getAuthsArray, clear them with remove, and call
 * save once an entry's remote address is known. The static helpers need no instance: they read a
 * status bitmask in which bit 1<<i set means slot i is done.
 */
package com.midaren.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.midaren.config.Consts;
import com.midaren.entity.AuthInfoEntity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用以管理{@link AuthInfoEntity}实体类
 */
public class AuthInfoManager {
	
	/**
	 * Created on the first getInstance call and reused after that, so later calls ignore their
	 * context argument.
	 */
	private static AuthInfoManager _instance;
	/**
	 * Indexed by slot; add and remove(entity) use getType() directly as the index, so a type must
	 * be 0–3 or the array access throws.
	 */
	private AuthInfoEntity[] authsArray = new AuthInfoEntity[4];
	private Context context;

	public AuthInfoManager(Context context) {
		this.context = context;
	}
	
	public static AuthInfoManager getInstance(Context context){
		if(_instance==null){
			_instance=new AuthInfoManager(context);
		}
		return _instance;
	}
	
	public void add(AuthInfoEntity entity){
		authsArray[entity.getType()]=entity;
	}
	
	public AuthInfoEntity find(int type){
		return authsArray[type];
	}
	
	public void remove(AuthInfoEntity entity){
		authsArray[entity.getType()]=null;
	}
	
	public void remove(int type){
		authsArray[type]=null;
	}

	/**
	 * 获得管理的（验证图片）数组
	 * @return
	 */
	public AuthInfoEntity[] getAuthsArray(){
		// Hands out the live field, so writes by the caller change what find and save see.
		return authsArray;
	}
	
	/**
	 * 获得未上传图片的 数组{@link AuthInfoEntity#getType()}
	 * @param status 
	 * @return
	 */
	public static Integer[] getUnApproved(int status){
		// Collects the slots whose bit is clear, in ascending order; status 5 (TYPE_A and TYPE_C
		// set) gives [1, 3], status 0 gives all four, and 15 gives an empty array.
		ArrayList<Integer> arr = new ArrayList<Integer>(4);
		if ((status & AuthInfoEntity.TYPE_A) != AuthInfoEntity.TYPE_A) {
			arr.add(0);
		}
		if ((status & AuthInfoEntity.TYPE_B) != AuthInfoEntity.TYPE_B) {
			arr.add(1);
		}
		if ((status & AuthInfoEntity.TYPE_C) != AuthInfoEntity.TYPE_C) {
			arr.add(2);
		}
		if ((status & AuthInfoEntity.TYPE_D) != AuthInfoEntity.TYPE_D) {
			arr.add(3);
		}
		return arr.toArray(new Integer[arr.size()]);
	}

	public static HashMap<Integer,Integer> getTypeStatus(int statusCodes){
		// Every slot 0–3 always gets an entry: 1 when its bit is set, 0 when it isn't; statusCodes
		// 6 (TYPE_B and TYPE_C) gives {0=0, 1=1, 2=1, 3=0}.
		HashMap<Integer,Integer> hm = new HashMap<Integer, Integer>();
		if ((statusCodes & AuthInfoEntity.TYPE_A) != AuthInfoEntity.TYPE_A) {
			hm.put(0, 0);
		}else{
			hm.put(0, 1);
		}
		if ((statusCodes & AuthInfoEntity.TYPE_B) != AuthInfoEntity.TYPE_B) {
			hm.put(1, 0);
		}else{
			hm.put(1, 1);
		}
		if ((statusCodes & AuthInfoEntity.TYPE_C) != AuthInfoEntity.TYPE_C) {
			hm.put(2, 0);
		}else{
			hm.put(2, 1);
		}
		if ((statusCodes & AuthInfoEntity.TYPE_D) != AuthInfoEntity.TYPE_D) {
			hm.put(3, 0);
		}else{
			hm.put(3, 1);
		}
		return hm;
	}
	
	public void save(int type){
		// An entity must already be added for this type, since its type and remote address are
		// read straight from it.
		AuthInfoEntity entity = this.find(type);
		
		SharedPreferences sp = context.getSharedPreferences(Consts.PREFERENCES_FILENAME, 
    			Context.MODE_PRIVATE);
    	Editor editor = sp.edit();
    	// The key is the prefix followed by the type number, so each slot has its own entry;
    	// commit writes synchronously before returning.
    	editor.putString(Consts.KEY_PREF_AUTH_PARAM_KEY_PREFIX+entity.getType(), entity.getRemoteFileAddress());
    	editor.commit();
	}
	
	public void doTest(){
	}

	@Override
	public String toString() {
		final StringBuffer sb=new StringBuffer();
		sb.append("当前manager的认证信息情况:\n");
		// Empty slots are skipped, so the text lists only the slots that hold an entity.
		for (AuthInfoEntity e: authsArray) {
			if(e!=null){
				sb.append(e.toString());
			}
		}
		sb.append("-------------------\n");
		return sb.toString();
	}
	
}
