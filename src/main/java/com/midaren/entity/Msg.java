package com.midaren.entity;

/**
 * 消息，按同名键由getMsgList的消息json填充
 */
public class Msg {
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

	/** 是否已读 */
	public boolean getIs_read() {
		return "1".equals(is_read);
	}

	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}
}
