/*
 * Plain holder for one side-menu entry: two int values and a checked flag, all of them changeable
 * after construction.
 */
package com.oblanix.tasker.network.Entity;

/**
 * 描述：侧边菜单实体类
 *
 */
public class NavigationMenuItem{
	private int itemLog;
	private int itemIcon;
	private boolean isChecked = false;
	/**
	 * Arguments come in the order checked flag, itemLog, itemIcon; both ints share a type, so
	 * swapping them still compiles.
	 */
	public NavigationMenuItem(boolean isChecked, int itemLog, int itemIcon) {
		super();
		this.isChecked=isChecked;
		this.itemIcon = itemIcon;
		this.itemLog = itemLog;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public int getItemLog() {
		return itemLog;
	}
	public void setItemLog(int itemLog) {
		this.itemLog = itemLog;
	}
	public int getItemIcon() {
		return itemIcon;
	}
	public void setItemIcon(int itemIcon) {
		this.itemIcon = itemIcon;
	}
	
}
