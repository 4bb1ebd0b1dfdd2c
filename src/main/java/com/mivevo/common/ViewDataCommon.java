package com.mivevo.common;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.Inflater;

/**
 * Map records of the old protocol. Compressed payloads are zlib streams; numbers are little-endian
 * (native order) int32/float32; cells one byte each (0 unknown, 1 free, 2 obstacle; in cover maps
 * 1 = cleaned), row by row from (min_x, min_y), x fastest.
 */
public class ViewDataCommon {

    /** zlib inflate; null when the input is not a complete zlib stream. */
    public static byte[] uncompress(byte[] data) {
        if (data == null) {
            return null;
        }
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(data);
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
            byte[] buf = new byte[8192];
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    return null;
                }
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (java.util.zip.DataFormatException e) {
            return null;
        } finally {
            inflater.end();
        }
    }

    /**
     * 4001 global map, uncompressed: int32 size_x (columns), int32 size_y (rows), float32 max_x, max_y,
     * min_x, min_y, resolution (metres per cell), then size_x*size_y cells. mapData is null without cells.
     */
    public static class MapHead {
        public int size_x, size_y;
        public float max_x, max_y, min_x, min_y, resolution;
        public byte[] mapData;

        public MapHead(byte[] data) {
            if (data == null || data.length < 28) {
                return;
            }
            ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
            size_x = b.getInt();
            size_y = b.getInt();
            max_x = b.getFloat();
            max_y = b.getFloat();
            min_x = b.getFloat();
            min_y = b.getFloat();
            resolution = b.getFloat();
            long n = (long) size_x * size_y;
            if (size_x > 0 && size_y > 0 && n <= b.remaining()) {
                mapData = new byte[(int) n];
                b.get(mapData);
            }
        }
    }

    /** 4009 cleaned-area map: the MapHead layout, cells 1 = cleaned. */
    public static class CoverMapHead extends MapHead {
        public byte[] covermapData;

        public CoverMapHead(byte[] data) {
            super(data);
            covermapData = mapData;
        }
    }

    /** 4010 local patch: the whole payload, int32 col, row, w, h, then w*h cells put at (col, row). */
    public static class LocalMap {
        public byte[] maplocalData;

        public LocalMap(byte[] data) {
            maplocalData = data;
        }
    }
}
