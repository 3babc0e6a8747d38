/*
 * Holds one named area and its boundary points, parsed from a JSON object with a "name" string and
 * a "coordinates" array of comma-separated pairs. Points are kept in array order.
 */
package com.oblanix.tasker.city;

import com.oblanix.map.BBTLatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapRegionArea {
    private String cityname;
    private List<BBTLatLng> coordinates;


    public MapRegionArea() {
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public List<BBTLatLng> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(List<BBTLatLng> coord) {
        this.coordinates = coord;
    }

    public static MapRegionArea parse(JSONObject response) throws JSONException {

        MapRegionArea mapReqion = new MapRegionArea();
        mapReqion.setCityname(response.getString("name"));

        List<BBTLatLng> pois = new ArrayList<BBTLatLng>();
        JSONArray coordinates = response.getJSONArray("coordinates");
        for (int i = 0; i < coordinates.length(); i++){
            // Same conversion as the city region parser: "a,b" becomes BBTLatLng(b, a). An entry
            // with no comma, or a part that is not a number, throws an unchecked exception rather
            // than JSONException.
            String[] item = coordinates.getString(i).split(",") ;
            pois.add(new BBTLatLng(Double.valueOf(item[1]), Double.valueOf(item[0])));
        }
        mapReqion.setCoordinates(pois);

        return mapReqion;
    }



}
