package com.oblanix.tasker.network.Entity;

import org.json.JSONObject;

/**
 * The "pageinfo" part of a list answer: the current page and the page count.
 */
public class Pageinfo {
    private int curpage;
    private int pagecount;

    public int getCurpage() {
        return curpage;
    }

    public int getPagecount() {
        return pagecount;
    }

    /**
     * Missing or non-numeric fields read as 0.
     */
    public static Pageinfo parse(JSONObject data) {
        Pageinfo info = new Pageinfo();
        info.curpage = data.optInt("curpage", 0);
        info.pagecount = data.optInt("pagecount", 0);
        return info;
    }
}
