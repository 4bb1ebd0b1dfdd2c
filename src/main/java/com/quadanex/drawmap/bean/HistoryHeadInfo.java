/*
 * Decodes a path section from the buffer's current position, consuming 12 + 8*count bytes.
 */
package com.quadanex.drawmap.bean;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Path section (0x04): int32 mapHeadId, int32 poseId, int32 count, then count x HistoryPoseInfo.
 */
public class HistoryHeadInfo {
    private int mapHeadId, poseId;
    private List<HistoryPoseInfo> historyPoseInfo = new ArrayList<>();

    public HistoryHeadInfo(ByteBuffer b) {
        mapHeadId = b.getInt();
        poseId = b.getInt();
        // The point count is read once as the loop start and is not kept; zero or negative yields
        // an empty list.
        for (int i = b.getInt(); i > 0; i--) {
            historyPoseInfo.add(new HistoryPoseInfo(b));
        }
    }

    public int getMapHeadId() { return mapHeadId; }
    public int getPoseId() { return poseId; }
    public List<HistoryPoseInfo> getHistoryPoseInfo() { return historyPoseInfo; }
}
