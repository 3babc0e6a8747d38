/*
 * Builds a named city region with its boundary points from a JSON object. parse reads the "name"
 * and "region" strings and a "coordinates" array of comma-separated number pairs, turning each
 * pair into a BBTLatLng. A missing key makes parse throw JSONException before any object is
 * returned.
 */
package com.oblanix.tasker.city;

import com.oblanix.map.BBTLatLng;
import com.oblanix.tasker.network.Entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapCityReqion extends BaseEntity {
    private String name;
    private String sname;
    private List<BBTLatLng> coordinates;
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

    /**
     * parse stores the JSON "region" value through this setter.
     */
    public void setSName(String name) {
        this.sname = name;
    }

    public List<BBTLatLng> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(List<BBTLatLng> coord) {
        this.coordinates = coord;
    }

    public static MapCityReqion parse(JSONObject response) throws JSONException {
        String cityName = response.getString("name");
        String cityShortName = response.getString("region");
        MapCityReqion mapReqion = new MapCityReqion();
        mapReqion.setSName(cityShortName);
        mapReqion.setName(cityName);

        List<BBTLatLng> pois = new ArrayList<>();
        JSONArray coordinates = response.getJSONArray("coordinates");
        for (int i = 0; i < coordinates.length(); i++){
            // Each string is split on commas, and the second part is passed as the first
            // constructor argument. So "a,b" becomes BBTLatLng(b, a). A string with no comma, or
            // with a part that is not a number, throws an unchecked exception instead of
            // JSONException.
            String[] item = coordinates.getString(i).split(",") ;
            pois.add(new BBTLatLng(Double.valueOf(item[1]), Double.valueOf(item[0])));
        }
        mapReqion.setCoordinates(pois);

        return mapReqion;
    }

}
