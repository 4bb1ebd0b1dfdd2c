package com.quadanex.drawmap.bean;

import java.nio.ByteBuffer;

/**
 * One point of the cleaning path: float32 x, y (metres).
 */
public class HistoryPoseInfo {
    private float poseX, poseY;

    public HistoryPoseInfo(ByteBuffer b) {
        poseX = b.getFloat();
        poseY = b.getFloat();
    }

    public float getPoseX() { return poseX; }
    public float getPoseY() { return poseY; }
}
