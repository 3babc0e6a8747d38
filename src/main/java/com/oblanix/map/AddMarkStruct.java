/*
 * Holder for one map marker: coordinates plus an icon id, set once in the constructor and only
 * readable afterwards.
 */
package com.oblanix.map;

public class AddMarkStruct {
	
	private double lat;
	private double lon;
	private int markIcon;
	
	public AddMarkStruct(double lat, double lon, int markIcon) {
		super();
		this.lat = lat;
		this.lon = lon;
		this.markIcon = markIcon;
	}
	public double getLat() {
		return lat;
	}
	public double getLon() {
		return lon;
	}
	public int getMarkIcon() {
		return markIcon;
	}
	
}
