package com.quadanex.drawmap.bean;

import java.nio.ByteBuffer;

/**
 * Dock: int32 mapHeadId, float32 x, y (metres), phi (radians). Section 0x08, the 4019 push and the old
 * 4012 record.
 */
public class RobotChargeInfo {
    private int mapHeadId;
    private float poseX, poseY, posePhi;

    public RobotChargeInfo(ByteBuffer b) {
        mapHeadId = b.getInt();
        poseX = b.getFloat();
        poseY = b.getFloat();
        posePhi = b.getFloat();
    }

    public int getMapHeadId() { return mapHeadId; }
    public float getPoseX() { return poseX; }
    public float getPoseY() { return poseY; }
    public float getPosePhi() { return posePhi; }
}
