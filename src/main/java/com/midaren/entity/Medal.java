package com.midaren.entity;

/**
 * 勋章(优惠券)，按同名键由getMedalList的content填充
 */
public class Medal extends BaseEntity {
	private String id;
	private String name;
	private String desc;
	private String validDate;//有效期
	private String status;//"1"未使用 "2"已使用 "3"已过期

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getValidDate() {
		return validDate;
	}

	public String getStatus() {
		return status;
	}
}
