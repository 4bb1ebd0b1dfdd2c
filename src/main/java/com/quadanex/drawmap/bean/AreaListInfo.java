/*
 * Decodes a wall or area section from a ByteBuffer. It reads from the buffer's current position,
 * in the buffer's own byte order, and leaves the position just past the last point. The header
 * count drives a loop of AreaDataInfo reads, and each of those consumes its own variable-length
 * record.
 */
package com.quadanex.drawmap.bean;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Walls (section 0x10) or areas (0x20): int32 mapHeadId, int32 areaCount, then areaCount x AreaDataInfo
 * {int32 id, int32 type, int32 count, count x (float32 x, float32 y)} (metres).
 */
public class AreaListInfo {
    private int mapHeadId, areaCount;
    private List<AreaDataInfo> areaInfoList = new ArrayList<>();

    public AreaListInfo(ByteBuffer b) {
        mapHeadId = b.getInt();
        areaCount = b.getInt();
        // A zero or negative areaCount adds nothing to the list; a buffer that runs short throws
        // BufferUnderflowException.
        for (int i = 0; i < areaCount; i++) {
            areaInfoList.add(new AreaDataInfo(b));
        }
    }

    public int getMapHeadId() { return mapHeadId; }
    public int getAreaCount() { return areaCount; }
    public List<AreaDataInfo> getAreaInfoList() { return areaInfoList; }

    public static class AreaDataInfo {
        private int id, type, count;
        private float[] x, y;

        /**
         * Consumes 12 + 8*count bytes, e.g. 44 for a four-corner area; a negative count throws
         * NegativeArraySizeException.
         */
        public AreaDataInfo(ByteBuffer b) {
            id = b.getInt();
            type = b.getInt();
            count = b.getInt();
            x = new float[count];
            y = new float[count];
            for (int i = 0; i < count; i++) {
                x[i] = b.getFloat();
                y[i] = b.getFloat();
            }
        }

        public int getId() { return id; }
        public int getType() { return type; }
        public int getCount() { return count; }
        public float[] getX() { return x; }
        public float[] getY() { return y; }
    }
}
