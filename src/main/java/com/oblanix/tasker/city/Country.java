/*
 * Loads a JSON array of country records from the app's assets and serves them as display strings
 * and dialing codes. The constructor reads the whole file into one string and parses it into an
 * array of JSONObject. getInstance caches the first instance, so later calls reuse it and ignore
 * their context. Each record is read for a "code" integer and a language-suffixed name key.
 */
package com.oblanix.tasker.city;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Country {
    public Country(Context context) {
		String jString = null;
		StringBuilder buf = new StringBuilder();
		InputStream json;
		// Read and encoding failures are only printed; jString then stays null and no array is
		// built.
		try {
			json = context.getAssets().open(file_path);
	        BufferedReader in =
	          new BufferedReader(new InputStreamReader(json, "UTF-8"));
	        String str;
	        while ((str = in.readLine()) != null) {
	        // readLine drops the line breaks, so lines are joined with nothing between them, which
	        // JSON parsing does not need.
	        buf.append(str);
	        }
	        in.close();
	        jString = buf.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        if(jString!=null){
            JSONArray jArray;
            try {
                jArray = new JSONArray(jString);
                int len = jArray.length();
                mCountrys = new JSONObject[len];
                for (int i = 0; i < len; i++){
                	// The cast expects every element to be an object; any other element throws
                	// ClassCastException, which is not caught here.
                	mCountrys[i] = (JSONObject) jArray.get(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
	}
    /**
     * Field initialisers run before the constructor body, so this path is already set when the
     * asset is opened.
     */
    String file_path = "country.json";
	JSONObject[] mCountrys ;
    private static Country mCountry;
    public static Country getInstance(Context context){
        if (mCountry==null){
        	mCountry = new Country(context);
        }
        return mCountry;
    }
    public List<String> getCountryArray(String language){
        int len = mCountrys.length;
        List<String> countryArray = new ArrayList<String>();
    	for (int i = 0 ; i < len; i++){
    		// The key is the literal string "name." plus the language, e.g. "name.en". A record
    		// with that name "X" and code 86 gives "X(+86)"; missing keys give "" and 0, i.e.
    		// "(+0)".
    		countryArray.add(mCountrys[i].optString("name." + language, "") + "(+"+mCountrys[i].optInt("code", 0)+")");
    	}
        return countryArray;
    }
    public int getCode(int index){
        int code = 0;
        // Indexes at or past the end give 0; positions match the order of getCountryArray's list.
        if (index < mCountrys.length){
            code = mCountrys[index].optInt("code", 0);
        }
        return code;
    }
}
