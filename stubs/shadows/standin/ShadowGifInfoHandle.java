// Stand-in for the native layer (libpl_droidsonroids_gif.so) of android-gif-drawable, which no JVM can load.
package standin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Robolectric shadow of pl.droidsonroids.gif.GifInfoHandle: a GIF opened from an asset or resource
 * (both come as a file descriptor and an offset) is decoded by BitmapFactory and shown as one still
 * frame. The handle is a key into the decoded frames; natives not shadowed here return 0/false/null.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle")
public class ShadowGifInfoHandle {
    private static final Map<Long, Bitmap> FRAMES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong();

    /** Skips loading the native library. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long openFileDescriptor(FileDescriptor fd, long offset, boolean closeOriginalDescriptor)
            throws IOException {
        // Shadowed instead of the natives behind it, which would get no usable descriptor here. The
        // stream is not closed: the descriptor belongs to the caller's AssetFileDescriptor.
        Bitmap frame = BitmapFactory.decodeStream(
                Channels.newInputStream(new FileInputStream(fd).getChannel().position(offset)));
        if (frame == null) throw new IOException("not a GIF");
        long handle = NEXT.incrementAndGet();
        FRAMES.put(handle, frame);
        return handle;
    }

    @Implementation
    protected static int getWidth(long gifInfoPtr) {
        Bitmap frame = FRAMES.get(gifInfoPtr);
        return frame == null ? 0 : frame.getWidth();
    }

    @Implementation
    protected static int getHeight(long gifInfoPtr) {
        Bitmap frame = FRAMES.get(gifInfoPtr);
        return frame == null ? 0 : frame.getHeight();
    }

    @Implementation
    protected static int getNumberOfFrames(long gifInfoPtr) {
        return 1;
    }

    /**
     * Draws the frame into the drawable's buffer; the next render follows 100 ms later (0 would spin).
     * A freed handle (0 after recycle) gives -1, as the native does.
     */
    @Implementation
    protected static long renderFrame(long gifInfoPtr, Bitmap frameBuffer) {
        Bitmap frame = FRAMES.get(gifInfoPtr);
        if (frame == null) return -1;
        new Canvas(frameBuffer).drawBitmap(frame, 0, 0, null);
        return 100;
    }

    @Implementation
    protected static void free(long gifInfoPtr) {
        FRAMES.remove(gifInfoPtr);
    }
}
