/*
 * Models one flow-state snapshot read from a JSON object: current and next state codes, a title,
 * state text, up to two button labels, the step names with the current step index, and two
 * PopupInfo dialogs. The static parse fills all of these in one pass and returns null for an empty
 * object. getStepNameById combines the current index with the step list to pick a single label.
 */
package com.oblanix.tasker.network.Entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StateContent extends BaseEntity {

   /**
    * Index into mStepNames, taken from flow.curr; -1 means there is no current step.
    */
   private int mCurStep;
   private String mCurState;
   private String mNextState;
   private String mTitle;
   private String mStateText;
   private String mNextActionText;
   private String mCancelActionText;
   /**
    * Step labels in flow order; getStepNames copies them into a new list on each call.
    */
   private String[] mStepNames;
   private int mStepTotal;
   private int mStepCur;

   /**
    * Dialog read from the popup1 key and exposed as the enter dialog; popup2 comes from the popup2
    * key and is exposed as the end dialog.
    */
   private PopupInfo popup1;
   private PopupInfo popup2;

    
   /*
   |  "curr": "arrive",                                    // code, 当前状态
   |  "next": "finished",                                  // code, 下个状态
   |  "btn": ["确认送达，大功告成", "联系客户"],           // string list
   |  "title": "正在配送",                                 // string, 标题
   |  "flow" : {                                       // 流程
   |      "curr" : 1,                                  // int, 当前步骤
   |      "step" : ["接单", "去取货", "取货", "配送", "送达"] // list
   |  },
   |  "state": "即将到达目的地",     // string, 当前状态详情
   |  "popup1": { ... },           // 对话框
   |  "popup2": { ... }            // 对话框
   */

    public void setCurState(String curState) {
        mCurState = curState;
    }

    public String getCurState() {
        return mCurState;
    }

    public void setNextState(String nextState) {
        mNextState = nextState;
    }

    public String getNextState() {
        return mNextState;
    }

    public void setStateText(String stateText) {
        mStateText = stateText;
    }

    public String getStateText() {
        return mStateText;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
    public String getTitle(){ return mTitle; }

    public void setNextActionText(String text) {
        mNextActionText = text;
    }

    public String getNextActionText() {
        return mNextActionText;
    }

    public void setCancelActionText(String text) {
        mCancelActionText = text;
    }

    public String getCancelActionText() {
        return mCancelActionText;
    }


    public void setCurrStep(int curStep){
        mCurStep = curStep;
    }

    public int getStepCur() { return mCurStep; }

    public void setStepNames(String[] stepNames){
        mStepNames = stepNames;
    }

    /**
     * A fresh ArrayList is built on each call, so changes to the returned list do not touch
     * mStepNames.
     */
    public List<String> getStepNames(){

        List<String> stepNames = new ArrayList<String>();

        for (String name : mStepNames) {
            stepNames.add(name);
        }

        return stepNames;
    }

    /**
     * 根据步骤号，返回当前状态描述
     * @return 当前步骤名称，步骤号为 -1 时返回空字符串
     */
    public String getStepNameById(){

        String stepName = "";
        int id = getStepCur();

        // An id of -1 is the no-step case and gives an empty string.
        if(id == -1){
            stepName = "";
        }
        else {
            List<String> stepList = getStepNames();

            // An index past the end is clamped to the last step: with five steps and id 7, the
            // result is the name at index 4.
            if(id >= stepList.size()){

                //超出范围时取最后一个步骤
                stepName = getStepNames().get(stepList.size()-1);

            } else {

                stepName = getStepNames().get(id);
            }
        }

        return stepName;
    }

    /**
     * Returns the stored info so the call can be chained.
     */
    public PopupInfo setPopupDlgEnter(PopupInfo info){
        popup1 = info;
        return popup1;
    }

    public PopupInfo getPopupDlgEnter(){
        return popup1;
    }

    public PopupInfo setPopupDlgEnd(PopupInfo info){
        popup2 = info;
        return popup2;
    }

    public PopupInfo getPopupDlgEnd(){
        return popup2;
    }

    /**
     * curr, next, title, state, btn, flow (with its curr and step) and both popups are all
     * required. Any missing one throws JSONException, and no entity is returned.
     */
    public static StateContent parse(JSONObject response) throws JSONException {
        StateContent entity = new StateContent();

        int len = 0;

        if (response.length() == 0) {
            entity = null;
        } else {
            String value = response.getString("curr");
            entity.setCurState(value);
            value = response.getString("next");
            entity.setNextState(value);
            value = response.getString("title");
            entity.setTitle(value);
            value = response.getString("state");
            entity.setStateText(value);

            JSONArray btns = response.getJSONArray("btn");
            len = btns.length();
            // The first label becomes the next-action text; optString gives "" if btn is an empty
            // array.
            value = btns.optString(0);
            entity.setNextActionText(value);
            // A cancel label is set only when btn has at least two entries. With a single button,
            // getCancelActionText stays null.
            if(len>1){
                value = btns.optString(1);
                entity.setCancelActionText(value);
            }

            JSONObject stepInfo = response.getJSONObject("flow");

            int curStep = stepInfo.getInt("curr");
            entity.setCurrStep(curStep);

            JSONArray stepArr = stepInfo.getJSONArray("step");
            len = stepArr.length();
            // The array is sized to the JSON list, so an index from flow.curr maps directly onto a
            // step name.
            String[] steps = new String[len];
            for(int i=0; i<steps.length; i++) {
                value = stepArr.optString(i);
                steps[i] = value;
            }

            entity.setStepNames(steps);

            JSONObject popup1 = response.getJSONObject("popup1");
            entity.setPopupDlgEnter(PopupInfo.parse(popup1));

            JSONObject popup2 = response.getJSONObject("popup2");
            entity.setPopupDlgEnd(PopupInfo.parse(popup2));

        }

        return entity;
    }
}
