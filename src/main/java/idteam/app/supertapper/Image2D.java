package idteam.app.supertapper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * One drawable image of GLEngine: its flags, its frames and the unit quad that GLEngine.Animate
 * scales and draws as a triangle strip.
 */
public class Image2D {
	
	public String Nome = "";
	public boolean Visible = false;
	public boolean Touchable = false;
	public boolean CheckAlpha = false;
	public boolean Animate = false;
	public boolean HideOnFinish = false;
	public boolean loop = false;
	public String FrameBase = "";
	public ArrayList<String> Immagini = new ArrayList<String>();
	public int frames = 0;
	public int FrameCount = 0;
	public int repeat = 0;
	public float xpos = 0;
	public float ypos = 0;
	public float width = 0;
	public float height = 0;
	public float yScroll = 0;
	public long oldtime = 0;
	
	// Quad from -1 to 1 on both axes, in strip order: bottom-left, bottom-right, top-left, top-right
	public float vertices[] = {
			-1.0f, -1.0f, 0.0f,
			 1.0f, -1.0f, 0.0f,
			-1.0f,  1.0f, 0.0f,
			 1.0f,  1.0f, 0.0f
	};
	
	// The bitmap's top row (t = 0) goes to the quad's top
	private float texture[] = {
			0.0f, 1.0f,
			1.0f, 1.0f,
			0.0f, 0.0f,
			1.0f, 0.0f
	};
	
	public FloatBuffer vertexBuffer;
	public FloatBuffer textureBuffer;
	
	public Image2D( ){
		vertexBuffer = ToBuffer( vertices );
		textureBuffer = ToBuffer( texture );
	}
	
	/**
	 * Direct buffer in native byte order, 4 bytes per float, because GL reads the memory itself
	 * and a heap array or the wrong byte order would not reach it as floats.
	 */
	private static FloatBuffer ToBuffer( final float[] valori ){
		ByteBuffer byteBuf = ByteBuffer.allocateDirect( valori.length * 4 );
		byteBuf.order( ByteOrder.nativeOrder() );
		FloatBuffer buffer = byteBuf.asFloatBuffer();
		buffer.put( valori );
		// put leaves the position at the end, and GL reads from the position, so it goes back to
		// the first value.
		buffer.position( 0 );
		return buffer;
	}
	
	/**
	 * Sets the animation frames (null for none) and the base frame ("" for none).
	 */
	public void Init2( String[] Frames , String Framebase ){
		FrameBase = Framebase;
		// Cleared first so calling Init2 again replaces the frames instead of adding to them.
		Immagini.clear();
		if ( Frames != null ){
			for ( int i = 0 ; i < Frames.length ; i++ ){
				Immagini.add( Frames[ i ] );
			}
		}
		frames = Immagini.size();
		// FrameCount restarts at the first frame, so it never points past a shorter new list.
		FrameCount = 0;
	}
	
}
