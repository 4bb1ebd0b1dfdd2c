package com.quadanex.drawmap.bean;

import java.nio.ByteBuffer;

/**
 * Map section (0x02): int32 mapHeadId, int32 sizeX (columns), int32 sizeY (rows), float32 maxX, maxY,
 * minX, minY, resolution (metres per cell), then sizeX*sizeY cells of one byte (0 unknown, 1 free,
 * 2 obstacle), row by row from (minX, minY), x fastest.
 */
public class MapHeadInfo {
    private int mapHeadId, sizeX, sizeY;
    private float maxX, maxY, minX, minY, resolution;
    private byte[] map;

    public MapHeadInfo(ByteBuffer b) {
        mapHeadId = b.getInt();
        sizeX = b.getInt();
        sizeY = b.getInt();
        maxX = b.getFloat();
        maxY = b.getFloat();
        minX = b.getFloat();
        minY = b.getFloat();
        resolution = b.getFloat();
        map = new byte[Math.max(0, sizeX) * Math.max(0, sizeY)];
        b.get(map);
    }

    public int getMapHeadId() { return mapHeadId; }
    public int getSizeX() { return sizeX; }
    public int getSizeY() { return sizeY; }
    public float getMaxX() { return maxX; }
    public float getMaxY() { return maxY; }
    public float getMinX() { return minX; }
    public float getMinY() { return minY; }
    public float getResolution() { return resolution; }
    public byte[] getMap() { return map; }
}
