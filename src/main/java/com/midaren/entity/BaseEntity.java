/*
 * Serializable base for the server-response entities: it carries the raw content string plus the
 * errno and errstr error fields, which every subclass inherits alongside its own data.
 */
package com.midaren.entity;

import java.io.Serializable;

public class BaseEntity implements Serializable {
	protected static final long serialVersionUID = -4475326279629876819L;
	protected String content;
	protected String errno;
	protected String errstr;
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getErrno() {
		return errno;
	}
	public void setErrno(String errno) {
		this.errno = errno;
	}
	public String getErrstr() {
		return errstr;
	}
	public void setErrstr(String errstr) {
		this.errstr = errstr;
	}
	@Override
	public String toString() {
		return "BaseEntity [errno=" + errno + ", errstr=" + errstr
				+ ", content=" + content + "]";
	}
}
