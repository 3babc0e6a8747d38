/*
 * Input for one route search: a type, start and end coordinates, and a list of intermediate
 * points, all set in the constructor.
 */
package com.oblanix.map;

import java.util.List;

public class RoutSearchInputStruct {
	private int routsearchType;
	private double  sLat;
	private double  sLon;
	private double  eLat;
	private double  eLon;
	private List<BBTLatLng> wayNodes;
	public RoutSearchInputStruct(int routsearchType, double sLat, double sLon,
			double eLat, double eLon,List<BBTLatLng> wayNodes) {
		super();
		this.routsearchType = routsearchType;
		this.sLat = sLat;
		this.sLon = sLon;
		this.eLat = eLat;
		this.eLon = eLon;
		// The list is kept by reference, so later changes made by the caller show through
		// getWayNodes.
		this.wayNodes = wayNodes;
	}
	public int getRoutsearchType() {
		return routsearchType;
	}
	/**
	 * geteLan returns the end latitude and getsLan returns the start latitude.
	 */
	public double geteLan() {
		return eLat;
	}
	public double geteLon() {
		return eLon;
	}
	public double getsLan() {
		return sLat;
	}
	public double getsLon() {
		return sLon;
	}
	public List<BBTLatLng> getWayNodes()
	{
		return wayNodes;
	}
}
