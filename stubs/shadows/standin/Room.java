package standin;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.zip.Deflater;

/**
 * The room every stand-in robot lives in: 4 m x 3 m of 0.05 m cells with its walls, a sofa and a cupboard; and the
 * writer of the binary map records (as ViewDataCommon reads them: native order int32/float32, zlib, one byte per cell).
 */
final class Room {
    static final float RES = 0.05f, MIN_X = -2f, MIN_Y = -0.1f;
    static final int W = 80, H = 60;
    static final float MAX_X = MIN_X + W * RES, MAX_Y = MIN_Y + H * RES;
    /** 1 free floor, 2 obstacle; row by row from (MIN_X, MIN_Y), x fastest. */
    static final byte[] CELLS = new byte[W * H];

    static {
        for (int i = 0; i < W * H; i++) {
            int cx = i % W, cy = i / W;
            boolean wall = cx == 0 || cy == 0 || cx == W - 1 || cy == H - 1;
            boolean sofa = cx >= 50 && cx < 62 && cy >= 40 && cy < 48, cupboard = cx >= 6 && cx < 12 && cy >= 20 && cy < 34;
            CELLS[i] = (byte) (wall || sofa || cupboard ? 2 : 1);
        }
    }

    private Room() {
    }

    static float x(int cell) {
        return MIN_X + (cell % W + 0.5f) * RES;
    }

    static float y(int cell) {
        return MIN_Y + (cell / W + 0.5f) * RES;
    }

    static int cell(float x, float y) {
        int cx = Math.max(0, Math.min(W - 1, (int) ((x - MIN_X) / RES)));
        return Math.max(0, Math.min(H - 1, (int) ((y - MIN_Y) / RES))) * W + cx;
    }

    /** A record being written. */
    static final class Rec {
        private final ByteBuffer b = ByteBuffer.allocate(1 << 16).order(ByteOrder.nativeOrder());

        Rec s(int v) {
            b.putShort((short) v);
            return this;
        }

        Rec i(int... v) {
            for (int x : v) b.putInt(x);
            return this;
        }

        Rec f(float... v) {
            for (float x : v) b.putFloat(x);
            return this;
        }

        /** A grid head (size_x, size_y, max_x, max_y, min_x, min_y, resolution) and its cells. */
        Rec grid(byte[] cells) {
            i(W, H).f(MAX_X, MAX_Y, MIN_X, MIN_Y, RES);
            b.put(cells);
            return this;
        }

        byte[] raw() {
            return Arrays.copyOf(b.array(), b.position());
        }

        byte[] zlib() {
            Deflater d = new Deflater();
            d.setInput(raw());
            d.finish();
            byte[] out = new byte[b.position() + 64];
            int n = d.deflate(out);
            d.end();
            return Arrays.copyOf(out, n);
        }
    }
}
