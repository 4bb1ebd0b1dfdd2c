package com.quadanex.drawmap.bean;

import java.nio.ByteBuffer;

/**
 * Robot pose: int32 mapHeadId, float32 x, y (metres), phi (radians), int32 update (1 = cleaning, paints
 * the path from the previous pose). Section 0x80 and the 4017 push.
 */
public class RobotPoseInfo {
    private int mapHeadId, update;
    private float poseX, poseY, posePhi;

    public RobotPoseInfo(ByteBuffer b) {
        mapHeadId = b.getInt();
        poseX = b.getFloat();
        poseY = b.getFloat();
        posePhi = b.getFloat();
        update = b.getInt();
    }

    public int getMapHeadId() { return mapHeadId; }
    public float getPoseX() { return poseX; }
    public float getPoseY() { return poseY; }
    public float getPosePhi() { return posePhi; }
    public int getUpdate() { return update; }
}
