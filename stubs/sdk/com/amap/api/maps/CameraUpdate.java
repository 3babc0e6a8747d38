// Stand-in for the AMap map SDK (not served in this form): a change of where the map looks.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {

    /** The camera after this change, from the camera before it (null before any change). */
    abstract CameraPosition apply(CameraPosition current);
}
