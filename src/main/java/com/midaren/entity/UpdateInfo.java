/*
 * Update descriptor filled from the checkAppUpdate response: a force flag, the version name, the
 * version notes and the download path. OtherEngineImpl passes it to its caller only when
 * download_path is non-empty.
 */
package com.midaren.entity;

public class UpdateInfo extends BaseEntity {
	private static final long serialVersionUID = 2089428585233321077L;
	int force_update;
	String version_name;
	String version_content;
	String download_path;
	
	@Override
	public String toString() {
		return "UpdateInfo [force_update=" + force_update + ", version_name="
				+ version_name + ", version_content=" + version_content
				+ ", download_path=" + download_path + "]";
	}
	public int getForce_update() {
		return force_update;
	}
	public void setForce_update(int force_update) {
		this.force_update = force_update;
	}
	public String getVersion_name() {
		return version_name;
	}
	public void setVersion_name(String version_name) {
		this.version_name = version_name;
	}
	public String getVersion_content() {
		return version_content;
	}
	public void setVersion_content(String version_content) {
		this.version_content = version_content;
	}
	public String getDownload_path() {
		return download_path;
	}
	public void setDownload_path(String download_path) {
		this.download_path = download_path;
	}
	/**
	 * A static accessor that returns this class's own serialVersionUID constant, not any instance
	 * data.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
