package com.midaren.entity;

import android.app.Activity;

/**
 * 侧滑菜单中的一项
 */
public class DrawerFunction {
	private int icon;
	private int info;
	private String title;
	private Class<? extends Activity> targetActivityClazz;

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getInfo() {
		return info;
	}

	public void setInfo(int info) {
		this.info = info;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Class<? extends Activity> getTargetActivityClazz() {
		return targetActivityClazz;
	}

	public void setTargetActivityClazz(Class<? extends Activity> targetActivityClazz) {
		this.targetActivityClazz = targetActivityClazz;
	}
}
