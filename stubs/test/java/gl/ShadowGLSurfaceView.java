// Stand-in for GLSurfaceView's render thread (Robolectric has no GPU and no GL thread): keeps the
// renderer and calls it on the main thread. The first requestRender creates the surface at the
// game's reference size of 800x480; every requestRender draws one frame.
package gl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {

    public static final GL10 GL = NullGL.create();

    private GLSurfaceView.Renderer renderer;
    private boolean created;

    public GLSurfaceView.Renderer getRenderer() {
        return renderer;
    }

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    /**
     * The mode is ignored: unlike a continuous GLSurfaceView, frames come only from requestRender.
     */
    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    protected void requestRender() {
        if (!created) {
            created = true;
            renderer.onSurfaceCreated(GL, null);
            renderer.onSurfaceChanged(GL, 800, 480);
        }
        renderer.onDrawFrame(GL);
    }

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onResume() {
    }
}
