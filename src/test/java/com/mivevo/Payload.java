package com.mivevo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.zip.Deflater;

/** Builds map records the way the robot sends them (as ViewDataCommon reads them): native order, zlib when asked. */
public class Payload {
    private final ByteBuffer b = ByteBuffer.allocate(4096).order(ByteOrder.nativeOrder());

    public Payload s(int v) { b.putShort((short) v); return this; }
    public Payload i(int... v) { for (int x : v) b.putInt(x); return this; }
    public Payload f(float... v) { for (float x : v) b.putFloat(x); return this; }
    public Payload b(int... v) { for (int x : v) b.put((byte) x); return this; }

    public byte[] raw() {
        return Arrays.copyOf(b.array(), b.position());
    }

    public byte[] zlib() {
        Deflater d = new Deflater();
        d.setInput(raw());
        d.finish();
        byte[] out = new byte[b.position() + 64];
        return Arrays.copyOf(out, d.deflate(out));
    }
}
