package com.mivevo.glview;

/**
 * Told by the map view what a global map payload held.
 */
public interface MapDataParseListener {
    /** A map arrived; false when it has no cells (0 x 0). */
    void isGetGlobalData(boolean isGet);

    /** A map with cells was drawn; the live (lidar) data may be requested. */
    void callGetLidarMap();

    /** The payload held no map. */
    void callRefreshMap();
}
