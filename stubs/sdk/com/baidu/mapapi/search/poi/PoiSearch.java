// Stand-in for the Baidu search SDK (not served): the POI search, held as a field type only.
package com.baidu.mapapi.search.poi;

public class PoiSearch {
}
