/*
 * A libgdx application listener that creates its SceneRenderer lazily on the GL thread and draws
 * it into a FrameBuffer supplied from outside. On create it loads the VfxConfig at the given path
 * and asks for initialisation only when the touch effect is the water-shader preset. In every
 * other case the renderer stays null and render does nothing. A resize that arrives before the
 * renderer exists is stored and replayed when the renderer is created. Drawing needs a renderer, a
 * frame buffer set through setFrameBuffer, and the ready flag.
 */
package app.wallpaper4;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;

import app.vfx.PresetCatalog;
import app.vfx.VfxConfig;

public class RenderListener implements ApplicationListener {
    private SceneRenderer renderer;

    private FrameBuffer frameBuffer;
    private boolean pendingResize;

    private int width;
    private int height;
    private boolean ready;
    private String path;
    public RenderListener(String path) {
        this.path = path;
    }
    /**
     * Runs from postRunnable. A later call keeps the existing renderer but still sets ready to
     * true.
     */
    private void initRenderer() {
        if (this.renderer == null) {
            this.renderer = new SceneRenderer();
            if (this.pendingResize) this.renderer.resize(this.width, this.height);
        }
        this.ready = true;
    }

    private void verifyAndInit() {
        VfxConfig config = VfxConfig.load(this.path);
        boolean z = true;
        // z stays true only when a touch effect is set and its name equals the water-shader
        // preset's name.
        boolean isWaterShaderTouch = config.hasTouch() && PresetCatalog.waterShaderTouch.name.equals(config.touchName);
        if (!isWaterShaderTouch) {
            z = false;
        }
        if (z) {
            requestInit();
        }
    }

    public void requestInit() {
        Gdx.app.postRunnable(()->{initRenderer();});
    }

    public boolean isReady() {
        return this.ready;
    }

    @Override
    public void create() {
        verifyAndInit();
    }

    @Override
    public void dispose() {
        SceneRenderer sceneRenderer = this.renderer;
        if (sceneRenderer != null) {
            sceneRenderer.dispose();
        }
    }

    public void setOffset(float x, float y) {
        if (this.renderer != null) {
            this.renderer.setOffset(x, y);
        }
    }

    public void setReady(boolean z) {
        this.ready = z;
    }

    public void setFrameBuffer(FrameBuffer fbObject) {
        this.frameBuffer = fbObject;
    }

    @Override
    public void pause() {

    }

    @Override
    public void render() {
        if (this.renderer != null && this.frameBuffer != null && this.ready) {
            this.renderer.update(Gdx.graphics.getDeltaTime());
            this.renderer.draw(this.frameBuffer);
        }
    }

    @Override
    public void resize(int w, int h) {
        // Width and height are always stored, so initRenderer can replay the latest size if it
        // runs later.
        this.width = w;
        this.height = h;
        if (this.renderer == null) {
            this.pendingResize = true;
        } else {
            this.renderer.resize(w, h);
        }
    }

    @Override
    public void resume() {

    }

}
