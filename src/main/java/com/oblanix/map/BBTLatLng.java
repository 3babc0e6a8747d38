package com.oblanix.map;

import java.io.Serializable;

/**
 * A point of the app's own, independent of the map SDKs: latitude first, in degrees.
 */
public class BBTLatLng implements Serializable {

	private static final long serialVersionUID = 1L;

	private final double lat;
	private final double lng;

	public BBTLatLng(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
