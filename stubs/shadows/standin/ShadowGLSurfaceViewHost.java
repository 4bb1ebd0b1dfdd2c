package standin;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the phone's GL host (the surface behind a GLSurfaceView): under Robolectric no surface is made, so
 * the renderer never hears its size. Here the view's laid-out size is handed to the renderer on its GL thread, as
 * onSurfaceChanged, whenever it changes; the GL thread itself and queued events stay the framework's own.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceViewHost extends ShadowGLSurfaceView {
    @RealObject
    private GLSurfaceView view;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        reflector(Host.class, view).setRenderer(renderer);
        view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            if (r - l != or - ol || b - t != ob - ot) view.queueEvent(() -> renderer.onSurfaceChanged(null, r - l, b - t));
        });
    }

    @ForType(GLSurfaceView.class)
    interface Host {
        @Direct
        void setRenderer(GLSurfaceView.Renderer renderer);
    }
}
