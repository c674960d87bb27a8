package com.midaren.entity;

/**
 * 城市区域。按同名键由eduoRegions的content填充，并保存在本地数据库表EduoRegion中。
 */
public class EduoRegion {
	private String region_name;//城市名
	private String city;//城市编号

	public String getCity() {
		return city;
	}

	public String getRegion_name() {
		return region_name;
	}
}
