/*
 * Holds one state step read from a server JSON object: the current and next state codes, a title,
 * a state description and the label of the next action button. The static parse method is the only
 * code here that fills it, by reading each key in turn into the matching setter.
 */
package com.oblanix.tasker.network.Entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdate extends BaseEntity {
    //当前状态
    private String mCurState;
    //下一个状态
    private String mNextState;
    //状态描述文字
    private String mStateText;
    private String mTitle;
    private int mStepCur;
    private int mStepTotal;
    private String mNextActionText;

    public void setCurState(String curState) {
        this.mCurState = curState;
    }
    public String getCurState() {
        return mCurState;
    }
    public void setNextState(String nextState) {
        this.mNextState = nextState;
    }
    public String getNextState() {
        return mNextState;
    }

    public void setStateText(String stateText) {
        this.mStateText = stateText;
    }

    public String getStateText() {
        return mStateText;
    }
    public void setTitle(String title) {
        this.mTitle = title;
    }
    public String getTitle() {
        return mTitle;
    }

    public void setNextActionText(String text) {
        this.mNextActionText = text;
    }

    public String getNextActionText() {
        return mNextActionText;
    }


    public static CheckUpdate parse(JSONObject response) throws JSONException {
        CheckUpdate entity = new CheckUpdate();
        JSONObject jo = response;
        // An empty object yields null rather than an entity, so callers must check for null; a
        // missing curr, next, title, state or btn key instead throws JSONException from getString
        // or getJSONArray.
        if (jo.length() == 0) {
            return null;
        }
        String t;
        t = jo.getString("curr");
        entity.setCurState(t);
        t = jo.getString("next");
        entity.setNextState(t);
        t = jo.getString("title");
        entity.setTitle(t);
        t = jo.getString("state");
        entity.setStateText(t);
        JSONArray jo1=jo.getJSONArray("btn");
        // Only the first entry of the btn array is kept; optString returns an empty string when
        // the array is empty, so [] gives "" rather than an exception.
        t=jo1.optString(0);
        entity.setNextActionText(t);
        return entity;

    }

}
