/*
 * Drives GLEngine, LabelEngine with LabelMaker, and audiofactory on the GL of ShadowGLSurfaceView,
 * with a new engine set up before each test. The tests cover frame timing, repeat counting and
 * hiding at the end, touch picking through transparent pixels, texture sharing between images of
 * one bitmap, the rotation that flips apply, glyph-based text width and placement, and string
 * atlases. A Proxy GL records the last two-component vertex quad and the last glRotatef, so
 * drawing can be checked without a real GL context. The draw and step helpers call Animate with
 * fixed arguments.
 */
package idteam.app.supertapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.opengl.Matrix;
import android.view.MotionEvent;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;

import gl.ShadowGLSurfaceView;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/** GLEngine, LabelEngine with LabelMaker, and audiofactory. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	/**
	 * One shared GL for the setup and for most draws; only the flip and text tests swap in the
	 * recorder.
	 */
	final GL10 gl = ShadowGLSurfaceView.GL;
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new instance for each test method, so every test starts from an empty engine.
	 */
	GLEngine engine = new GLEngine();

	@Before
	public void setUp() {
		// Init runs before every test, because each test loads or draws right after it.
		engine.Init(gl, app, 480, 800, 1);
	}

	void draw(String name, boolean base, float size, boolean loop) {
		// Draws at (0, 0) with rotation 0, both flips off and the same size on both axes.
		engine.Animate(gl, name, base, size, size, 0, 0, 0, false, false, 5, loop);
	}

	/** Draws once with the frame's time (1000 / fps) over. */
	void step(Image2D image, boolean loop) {
		// With oldtime at 0 the elapsed time is the whole clock, far more than one frame, so the
		// next draw is expected to move on one frame.
		image.oldtime = 0;
		draw(image.Nome, false, 100, loop);
	}

	@Test
	public void framesAdvanceByFpsRepeatAndHideOnFinish() {
		engine.loadGLTextures2(gl, "Anim", new String[] {"talpa0", "talpa1"}, "", true, false);
		Image2D image = engine.Images.get(0);
		// An oldtime in the future makes the elapsed time negative, so no frame has passed and
		// FrameCount stays 0.
		image.oldtime = System.currentTimeMillis() + 10000;
		draw("Anim", false, 100, true);
		assertEquals("within 1000 / fps", 0, image.FrameCount);
		step(image, true);
		assertEquals(1, image.FrameCount);
		step(image, true);
		// With loop on and two frames, the second step passes frame 1 and wraps back to 0.
		assertEquals("loops", 0, image.FrameCount);
		assertTrue(image.Animate);

		// With loop off and one repeat, the test expects these steps: to frame 1, a wrap that uses
		// the repeat, and frame 1 again. It stays animating and visible until the fourth step ends
		// the last pass, which stops and hides the image.
		engine.SetRepeat("Anim", 1);
		engine.SetHideOnFinish("Anim", true);
		for (int i = 0; i < 3; i++) step(image, false);
		assertTrue("one repeat left", image.Animate);
		assertTrue(image.Visible);
		step(image, false);
		assertFalse(image.Animate);
		assertFalse(image.Visible);
	}

	MotionEvent down(float x, float y) {
		// Builds the down event directly, so GLEngine.ontouch is tested without any view.
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
	}

	@Test
	public void aTouchOnATransparentPixelGoesToTheImageBelow() {
		engine.loadGLTextures2(gl, "Lower", null, "pannello", true, false);
		engine.loadGLTextures2(gl, "Upper", null, "btplay", true, true);
		draw("Lower", true, 240, true);
		// Both are drawn as base frames, size 240, from (0, 0). Upper is drawn later and is
		// expected to win where its pixel is opaque.
		draw("Upper", true, 240, true);
		assertEquals("Upper", engine.ontouch(down(120, 120)));
		// This point falls on a pixel that Upper's alpha check treats as transparent, so the touch
		// goes on to Lower below it.
		assertEquals("Lower", engine.ontouch(down(10, 10)));
		engine.SetTouchable("Lower", false);
		assertEquals("not touchable", "Upper", engine.ontouch(down(120, 120)));
	}

	@Test
	public void imagesOfOneBitmapShareATexture() {
		engine.loadGLTextures2(gl, "A", null, "btnext", true, true);
		engine.loadGLTextures2(gl, "B", null, "btnext", true, true);
		engine.loadGLTextures2(gl, "C", null, "btback", true, true);
		// The third element of each NomiImmagini row matches for A and B, which name the same
		// bitmap, and differs for C.
		assertEquals(engine.NomiImmagini.get(0)[2], engine.NomiImmagini.get(1)[2]);
		assertNotEquals(engine.NomiImmagini.get(0)[2], engine.NomiImmagini.get(2)[2]);
		// Two distinct bitmaps were loaded. The test expects 1 here, and position 1 for the second
		// bitmap, btback.
		assertEquals(1, engine.ImagesOpenglSize);
		assertEquals(1, engine.nametopos("btback"));
	}

	/** A GL that records where the last label quad was drawn, and the last rotation. */
	float[] quad = new float[8];
	float[] rotation = new float[16];
	GL10 recorder = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
			(proxy, method, args) -> {
				// LabelMaker.draw2 passes 2-component vertices. duplicate() reads the 8 floats
				// without moving the buffer's own position.
				if (method.getName().equals("glVertexPointer") && (Integer) args[0] == 2) {
					((FloatBuffer) args[3]).duplicate().get(quad);
				}
				if (method.getName().equals("glRotatef")) {
					// Rebuilds the matrix that glRotatef would apply, so a test can map points
					// through it.
					Matrix.setRotateM(rotation, 0, (Float) args[0], (Float) args[1], (Float) args[2], (Float) args[3]);
				}
				// Returning null fits only GL calls that return nothing.
				return null;
			});

	@Test
	public void bothFlipsMirrorBothAxes() {
		engine.loadGLTextures2(gl, "Img", null, "btplay", true, false);
		// Both flips are on. The recorded rotation must map (1, 0.5) to (-1, -0.5), mirroring both
		// axes.
		engine.Animate(recorder, "Img", true, 100, 100, 0, 0, 0, true, true, 5, true);
		float[] corner = new float[4];
		Matrix.multiplyMV(corner, 0, rotation, 0, new float[] {1, 0.5f, 0, 1}, 0);
		assertEquals(-1, corner[0], 1e-5);
		assertEquals(-0.5f, corner[1], 1e-5);
	}

	@Test
	public void textWidthsComeFromTheGlyphsAndOffsetRightAligns() {
		engine.AddLabelFont(gl, "Font", "sm.ttf", 255, 255, 0);
		LabelEngine font = engine.Labels.get(0);
		Paint paint = new Paint();
		paint.setTextSize(36);
		// The same face at size 36 predicts the widths the font is expected to use.
		paint.setTypeface(Typeface.createFromAsset(app.getAssets(), "fonts/sm.ttf"));
		font.setValue("123");
		float width = 0;
		// The width is the sum of each glyph's width rounded up one by one: ceil per character,
		// not ceil of the whole string.
		for (String c : new String[] {"1", "2", "3"}) width += (float) Math.ceil(paint.measureText(c));
		assertEquals(width, font.width(), 0);

		// The recorder keeps the last glyph's quad: with Offset the text ends at x.
		float last = (float) Math.ceil(paint.measureText("3"));
		engine.drawtext(recorder, "Font", "123", 500, 100, 2, true);
		// With Offset, the text ends at x = 500, so at scale 2 the last glyph starts at 500 - 2 *
		// last.
		assertEquals(500 - 2 * last, quad[0], 0.01);
		assertEquals("bottom at y", 100, quad[1], 0.01);
		engine.DrawNumber(recorder, "Font", 123, 500, 100, 2, false);
		// Without Offset, the text starts at 500, and the last glyph of 123 follows the first two:
		// 500 + 2 * (width - last).
		assertEquals(500 + 2 * (width - last), quad[0], 0.01);
	}

	@Test
	public void addLabelsMakesAStringAtlas() {
		engine.AddLabels(gl, "Worlds", "sm.ttf", new String[] {"FARM - 1", "FARM - 2"}, 255, 255, 255, 30);
		LabelMaker atlas = engine.FontLabels.get(0);
		assertEquals("Worlds", atlas.Name);
		// Row 1 holds the label's text followed by "1", the same index that getWidth takes.
		assertArrayEquals(new String[] {"FARM - 2", "1"}, atlas.StringLabels.get(1));
		assertTrue(atlas.getWidth(1) > 0);
	}

	@Test
	public void audiofactoryPlaysEffectsByNameAndLoops() throws Exception {
		// Every media source reports a 1000 ms duration with no preparation delay, so players can
		// be prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		audiofactory sounds = new audiofactory();
		sounds.init(app, new int[] {R.raw.click, R.raw.tada});
		// The effect is found by its resource entry name, and the second argument is the playback
		// rate checked below.
		sounds.Playsound("tada", 1.5f);
		ShadowSoundPool pool = Host.effects(sounds);
		assertFalse(pool.wasResourcePlayed(R.raw.click));
		assertEquals(1.5f, pool.getResourcePlaybacks(R.raw.tada).get(0).rate, 0);

		sounds.Playsound2("basesupertapper", true, 1, 1);
		assertTrue(sounds.Isplaying2());
		MediaPlayer first = sounds.mp;
		sounds.Playsound2("basesupertapper", true, 1, 1);
		// Starting the track again releases the earlier MediaPlayer, which is left in the END
		// state.
		assertEquals("the previous player is released", ShadowMediaPlayer.State.END, shadowOf(first).getState());
		sounds.Stopsound2();
		assertFalse(sounds.Isplaying2());
	}
}
