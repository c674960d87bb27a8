package com.midaren.entity;

/**
 * 消费明细，按同名键由getConsumeDetail的content填充
 */
public class Consume extends BaseEntity {
	private String money;
	private String use_type;
	private String time;
	private String balance_amount;
	private String remark;
}
