/*
 * Lists the two upload states of a verification photo, each with the numeric code that
 * AuthInfoEntity keeps in status and a display title.
 */
package com.midaren.entity;

public enum EnumAuthImgUploadStatus {

	NOT_UPLOAD(0,"未上传"),UPLOADED(1,"已上传");

	/**
	 * 枚举类型编号
	 */
	private int enumCode;

	/**
	 * 枚举类型标题
	 */
	private String enumTitle;

	EnumAuthImgUploadStatus(int enumCode, String enumTitle) {
		this.enumCode = enumCode;
		this.enumTitle = enumTitle;
	}

	public int getEnumCode() {
		return this.enumCode;
	}

	public String getEnumTitle() {
		return this.enumTitle;
	}

	/**
	 * Scans the constants in order; an unknown code returns null.
	 */
	public static EnumAuthImgUploadStatus valueOfByCode(int enumCode) {
		for (EnumAuthImgUploadStatus dataType : EnumAuthImgUploadStatus.values()) {
			if (dataType.getEnumCode() == enumCode) {
				return dataType;
			}
		}
		return null;
	}
	
	/**
	 * Gives the title, so use name() where the constant's name is wanted.
	 */
	public String toString() {
		return this.enumTitle;
	}
}
