package com.midaren.entity;

import java.io.Serializable;

/**
 * 消息，由JsonUtil.unSerializableObject按同名键从getMsgList的消息json生成
 */
public class Message implements Serializable {
	private String id;
	private String title;
	private String content;
	private String receive_time;
	private String is_read;//"1"为已读

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getReceive_time() {
		return receive_time;
	}

	public String getIs_read() {
		return is_read;
	}
}
