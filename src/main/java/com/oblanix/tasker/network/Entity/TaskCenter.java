/*
 * Builds a list of task entries from a JSON array with the static parse, turning each element into
 * one item in array order. Each item holds display texts, an integer reward kept as a string, an
 * optional condition flag with its text, and progress split into a rate and a count. The second
 * constructor sets some fields directly, while parse uses the no-argument constructor and the
 * setters.
 */
package com.oblanix.tasker.network.Entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskCenter extends BaseEntity {
    private double event_rate;
    private double event_count;
    private String header;
    private String reward;
    private String remind_txt;
    /**
     * True only for entries whose category is 1; conditionText is set only in that case.
     */
    private boolean isCondition=false;

    private String content;
    private String remark;
    private String extcond;
    private String timeStr;
    private String task_text;
    private String conditionText;

    public TaskCenter(){

    }

    /**
     * The int arguments widen into the double fields event_rate and event_count.
     */
    public TaskCenter(int event_rate, int event_count, String header, String reward, String task_condition, String remind_txt, boolean isCondition) {
        super();
        this.event_rate = event_rate;
        this.event_count = event_count;
        this.header = header;
        this.reward = reward;
        this.remind_txt = remind_txt;
        this.isCondition = isCondition;
    }

    /**
     * An empty array gives an empty list. In every element, name, content, extcond, task_text,
     * remark, reward, task_time, category and process are required. One missing key throws
     * JSONException and the whole list is discarded.
     */
    public static List<TaskCenter> parse(JSONArray dataList) throws JSONException {
        List<TaskCenter> centerList = new ArrayList<>();
        for(int i=0; i<dataList.length(); i++){
            TaskCenter item=new TaskCenter();
            JSONObject js=dataList.getJSONObject(i);
            item.setHeader(js.getString("name"));
            item.setContent(js.getString("content"));
            item.setExtcond(js.getString("extcond"));
            item.setTask_text(js.getString("task_text"));
            item.setRemind_txt(js.optString("extcond_text",""));//可以为空
            item.setRemark(js.getString("remark"));
            // reward is read as an int and then turned into text, so 30 becomes "30".
            item.setReward(String.valueOf(js.getInt("reward")));
            item.setTimeStr(js.getString("task_time"));
            
            // Any category other than 1 leaves isCondition false and conditionText null.
            if(js.getInt("category")==1){
                item.setCondition(true);
                item.setConditionText(js.getString("category_text"));
            }
            // "process" 格式为 "rate,count"
            String[] str=js.getString("process").split(",");
            // For "3,10" the split gives a rate of 3.0 and a count of 10.0. A value with no comma
            // has no second part, so str[1] throws ArrayIndexOutOfBoundsException. A non-numeric
            // part throws NumberFormatException. Neither is caught here.
            item.setEvent_rate(Double.valueOf(str[0]));
            item.setEvent_count(Double.valueOf(str[1]));

            centerList.add(item);
        }
    return centerList;
    }

    public double getEvent_rate() {
        return event_rate;
    }

    public void setEvent_rate(double event_rate) {
        this.event_rate = event_rate;
    }

    public double getEvent_count() {
        return event_count;
    }

    public void setEvent_count(double event_count) {
        this.event_count = event_count;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public boolean isCondition() {
        return isCondition;
    }

    public void setCondition(boolean condition) {
        isCondition = condition;
    }

    public String getRemind_txt() {
        return remind_txt;
    }

    public void setRemind_txt(String remind_txt) {
        this.remind_txt = remind_txt;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getExtcond() {
        return extcond;
    }

    public void setExtcond(String extcond) {
        this.extcond = extcond;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    public String getTask_text() {
        return task_text;
    }

    public void setTask_text(String task_text) {
        this.task_text = task_text;
    }

    public String getConditionText() {
        return conditionText;
    }

    public void setConditionText(String conditionText) {
        this.conditionText = conditionText;
    }
}
