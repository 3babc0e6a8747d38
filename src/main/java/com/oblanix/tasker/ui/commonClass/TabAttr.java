package com.oblanix.tasker.ui.commonClass;

/**
 * One tab of a TabTitleIndicator: its page index, its title and the number its badge starts
 * with (0 shows no badge).
 */
public class TabAttr {
	private int index;
	private String title;
	private int badgeNum;

	public TabAttr(int index, String title, int badgeNum) {
		this.index = index;
		this.title = title;
		this.badgeNum = badgeNum;
	}

	public int getIndex() {
		return index;
	}

	public String getTitle() {
		return title;
	}

	public int getBadgeNum() {
		return badgeNum;
	}
}
