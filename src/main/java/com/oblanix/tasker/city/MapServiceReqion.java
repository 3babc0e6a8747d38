/*
 * Parses a city's service region from JSON: its "name", its "region" short code and an "areas"
 * array. Each element of "areas" is turned into a MapRegionArea, and the list keeps the array
 * order.
 */
package com.oblanix.tasker.city;

import com.oblanix.tasker.network.Entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  MapServiceReqion extends BaseEntity {
    private String name;
    private String sname;  //城市
    private List<MapRegionArea> list;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSName() {
        return sname;
    }

    public void setSName(String name) {
        this.sname = name;
    }
    public List<MapRegionArea> getList() {
        return list;
    }

    public void setList(List<MapRegionArea> list) {
        this.list = list;
    }

    public static MapServiceReqion parse(JSONObject response) throws JSONException {
        String cityName = response.getString("name");
        // The JSON "region" value is what gets stored as sname.
        String cityShortName = response.getString("region");
        MapServiceReqion mapReqion = new MapServiceReqion();
        mapReqion.setSName(cityShortName);
        mapReqion.setName(cityName);
        JSONArray array = response.getJSONArray("areas");
        List<MapRegionArea> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++){
            // A failure in any one area aborts the whole parse, so no partly filled region is
            // returned. getJSONObject throws JSONException when an element is not an object.
            list.add(MapRegionArea.parse(array.getJSONObject(i)));
        }
        mapReqion.setList(list);

        return mapReqion;
    }

}
