/*
 * Lists the supported cities, each with a display name and a city code kept as a string, and looks
 * them up in either direction. The lookups scan the constants in declaration order, so the arrays
 * from getNames and getCityCodes line up index by index.
 */
package com.midaren.entity;

import java.util.ArrayList;
import java.util.List;

public enum Region{
	/**
	 * The codes are strings and are matched with equals, so "52" finds BEI_JING but " 52" does
	 * not.
	 */
	BEI_JING("北京", "52"),SHI_JIA_ZHUANG("石家庄","138"),WU_HAN("武汉", "180"), CHANG_SHA("长沙", "197");
	
	private String name;
	private String cityCode;
	
	private Region(String name, String cityCode) {
		this.name = name;
		this.cityCode = cityCode;
	}
	
	public static String[] getNames(){
		List<String> list = new ArrayList<String>();
		for (Region c : Region.values()) {
			list.add(c.name);
		}
		
		// Entries follow declaration order, so getNames()[i] and getCityCodes()[i] belong to the
		// same city.
		return list.toArray(new String[list.size()]);
	}
	
	public static String[] getCityCodes(){
		List<String> list = new ArrayList<String>();
		for (Region c : Region.values()) {
			list.add(c.cityCode);
		}
		
		return list.toArray(new String[list.size()]);
	}
	
	public static Region getRegionByName(String name) {
		for (Region c : Region.values()) {
			// equals is called on the constant's own name, so a null argument matches nothing and
			// gives null rather than an exception.
			if (c.name.equals(name)) {
				return c;
			}
		}
		return null;
	}
	
	public static Region getRegionByCode(String code) {
		for (Region c : Region.values()) {
			if (c.cityCode.equals(code)) {
				return c;
			}
		}
		return null;
	}
	
	public static String getName(String cityCode){
		for (Region c : Region.values()) {
			// A miss returns an empty string, whereas getRegionByCode returns null for the same
			// miss.
			if (c.getCityCode().equals(cityCode)) 
				return c.name;
		}
		
		return "";
	}
	
	public static String getCityCode(String name){
		for (Region c : Region.values()) {
			if (c.name.equals(name)) 
				return c.cityCode;
		}
		
		return "";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
	
}
