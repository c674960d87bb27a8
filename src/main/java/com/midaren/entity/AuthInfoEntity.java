/*
 * Describes one verification photo: its kind, local path, server address, creation time and upload
 * status. The four TYPE_ constants are single bits 1, 2, 4 and 8, so they combine into one status
 * mask in which bit 1<<i matches TYPE_TITLE[i] and slot i of AuthInfoManager. equals and hashCode
 * compare all five fields, so two entities are equal only when every field matches.
 */
package com.midaren.entity;

import java.io.Serializable;

/**
 * 认证图片的实体类
 * @see {@link AuthInfoManager}
 */
public class AuthInfoEntity implements Serializable {
	
	/**
	 * Fixed, so serialized instances stay readable for as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 3013354007867307073L;

	/**
	 * 身份证正面
	 */
	public final static int TYPE_A = 1;

	/**
	 * 身份证反面
	 */
	public final static int TYPE_B = 1 << 1;

	/**
	 * 驾驶证左侧
	 */
	public final static int TYPE_C = 1 << 2;

	/**
	 * 驾驶证右侧
	 */
	public final static int TYPE_D = 1 << 3;

	/**
	 * Index i titles the bit 1<<i; index 2, for example, is the TYPE_C title.
	 */
	public final static String[] TYPE_TITLE = { "身份证正面", "身份证背面", "驾照左侧", "驾照右侧" };

	//图片类型 {@link #TYPE_A 等}
	private int type;
	
	//文件的本地地址
	private String fileLocation;
	
	//文件在服务器上保存的地址
	private String remoteFileAddress;
	
	private long createtime;
	
	private int status; //{@link EnumAuthImgUploadStatus}

	public String getRemoteFileAddress() {
		return remoteFileAddress;
	}

	public void setRemoteFileAddress(String remoteFileAddress) {
		this.remoteFileAddress = remoteFileAddress;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFileLocation() {
		return fileLocation;
	}

	public void setFileLocation(String fileLocation) {
		this.fileLocation = fileLocation;
	}


	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit createtime into 32 bits by XORing its two halves, the same result
		// Long.hashCode gives.
		result = prime * result + (int) (createtime ^ (createtime >>> 32));
		result = prime * result + ((fileLocation == null) ? 0 : fileLocation.hashCode());
		// A null field adds 0, which matches equals treating two null fields as equal.
		result = prime * result + ((remoteFileAddress != null) ? remoteFileAddress.hashCode():0);
		result = prime * result + status;
		result = prime * result + type;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AuthInfoEntity other = (AuthInfoEntity) obj;
		if (createtime != other.createtime)
			return false;
		if (fileLocation == null) {
			if (other.fileLocation != null)
				return false;
		} else if (!fileLocation.equals(other.fileLocation))
			return false;
		if (remoteFileAddress == null) {
			if (other.remoteFileAddress != null)
				return false;
		} else if (!remoteFileAddress.equals(other.remoteFileAddress))
			return false;
		if (status != other.status)
			return false;
		if (type != other.type)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "AuthInfoEntity [type=" + type + ", fileLocation=" + fileLocation + ", createtime=" + createtime + ", status="
				+ status + ", remoteFileAddress=" + remoteFileAddress + "]";
	}
	
	
}
