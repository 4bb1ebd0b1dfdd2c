package com.quadanex.drawmap.bean;

import java.nio.ByteBuffer;

/**
 * Spot (navigation point) section (0x40): int32 mapHeadId, float32 x, y (metres).
 */
public class SpotInfo {
    private int mapHeadId;
    private float poseX, poseY;

    public SpotInfo(ByteBuffer b) {
        mapHeadId = b.getInt();
        poseX = b.getFloat();
        poseY = b.getFloat();
    }

    public int getMapHeadId() { return mapHeadId; }
    public float getPoseX() { return poseX; }
    public float getPoseY() { return poseY; }
}
