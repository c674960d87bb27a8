/*
 * Describes one menu item: its label, a count, the fragment class to show when the item is chosen,
 * and an icon resource id. The constructor sets everything except num, which stays 0 until setNum
 * is called.
 */
package com.midaren.entity;

import com.midaren.ui.BaseFragment;

public class MenuEntity {
	String menuName;
	int num;
	/**
	 * 菜单对应的UI
	 */
	Class<? extends BaseFragment> contentUI;
	/**
	 * 菜单对应的图标
	 */
	int icon;
	public String getMenuName() {
		return menuName;
	}
	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}
	/**
	 * Returns a class rather than an instance, so creating the fragment is left to the caller.
	 */
	public Class<? extends BaseFragment> getContentUI() {
		return contentUI;
	}
	public void setContentUI(Class<? extends BaseFragment> contentUI) {
		this.contentUI = contentUI;
	}
	public int getIcon() {
		return icon;
	}
	public void setIcon(int icon) {
		this.icon = icon;
	}
	public MenuEntity(String menuName,
			Class<? extends BaseFragment> contentUI, int icon) {
		super();
		this.menuName = menuName;
		this.contentUI = contentUI;
		this.icon = icon;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	

}
