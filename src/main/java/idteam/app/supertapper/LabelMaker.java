package idteam.app.supertapper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * A strip texture of text labels: each label is drawn once into the strike bitmap, which is then
 * uploaded as one texture, and drawn as a textured quad in pixel coordinates.
 */
public class LabelMaker {
	
	public String Name = "";
	public ArrayList< String[] > StringLabels = new ArrayList< String[] >();
	
	private boolean mFullColor;
	private int mStrikeWidth;
	private int mStrikeHeight;
	private Typeface mFace;
	private int mTextureID = 0;
	
	private Bitmap mBitmap;
	private Canvas mCanvas;
	// Next free place in the strip and the height of the current row
	private float mU;
	private float mV;
	private float mLineHeight;
	// One row per label: u, v, width, height in pixels
	private ArrayList< float[] > mLabels = new ArrayList< float[] >();
	
	private FloatBuffer mVertexBuffer;
	private FloatBuffer mTextureBuffer;
	
	public LabelMaker( boolean fullColor , int strikeWidth , int strikeHeight , Typeface face ){
		mFullColor = fullColor;
		mStrikeWidth = strikeWidth;
		mStrikeHeight = strikeHeight;
		mFace = face;
		// Eight floats: four corners with two coordinates each, reused and overwritten by every
		// draw2.
		mVertexBuffer = ByteBuffer.allocateDirect( 8 * 4 ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
		mTextureBuffer = ByteBuffer.allocateDirect( 8 * 4 ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
	}
	
	public void initialize( GL10 gl ){
		int[] textures = new int[ 1 ];
		gl.glGenTextures( 1 , textures , 0 );
		mTextureID = textures[ 0 ];
		gl.glBindTexture( GL10.GL_TEXTURE_2D , mTextureID );
		gl.glTexParameterf( GL10.GL_TEXTURE_2D , GL10.GL_TEXTURE_MIN_FILTER , GL10.GL_NEAREST );
		gl.glTexParameterf( GL10.GL_TEXTURE_2D , GL10.GL_TEXTURE_MAG_FILTER , GL10.GL_LINEAR );
		gl.glTexParameterf( GL10.GL_TEXTURE_2D , GL10.GL_TEXTURE_WRAP_S , GL10.GL_CLAMP_TO_EDGE );
		gl.glTexParameterf( GL10.GL_TEXTURE_2D , GL10.GL_TEXTURE_WRAP_T , GL10.GL_CLAMP_TO_EDGE );
	}
	
	public void shutdown( GL10 gl ){
		int[] textures = new int[] { mTextureID };
		gl.glDeleteTextures( 1 , textures , 0 );
	}
	
	public void beginAdding( GL10 gl ){
		Bitmap.Config config = mFullColor ? Bitmap.Config.ARGB_8888 : Bitmap.Config.ALPHA_8;
		mBitmap = Bitmap.createBitmap( mStrikeWidth , mStrikeHeight , config );
		mCanvas = new Canvas( mBitmap );
		// The strip starts fully transparent, so space between labels draws nothing.
		mBitmap.eraseColor( 0 );
		mU = 0;
		mV = 0;
		mLineHeight = 0;
		mLabels.clear();
	}
	
	/**
	 * Draws the text at the next free place of the strip, on the next row when this one is full,
	 * and returns the label's index.
	 */
	public int add( GL10 gl , String text , Paint paint ){
		paint.setTypeface( mFace );
		// ascent() is negative (above the baseline), so it is negated; both are rounded up to
		// whole pixels so the label box covers the glyphs, e.g. ascent -27.3 and descent 6.1 give
		// a height of 28 + 7 = 35.
		float ascent = (float) Math.ceil( -paint.ascent() );
		float descent = (float) Math.ceil( paint.descent() );
		float width = paint.measureText( text );
		float height = ascent + descent;
		// A label that does not fit the rest of the row starts a new row, below the tallest label
		// of the row just ended.
		if ( mU + width > mStrikeWidth ){
			mU = 0;
			mV += mLineHeight;
			mLineHeight = 0;
		}
		// drawText takes the baseline, so mV + ascent puts the label's top edge at mV.
		mCanvas.drawText( text , mU , mV + ascent , paint );
		mLabels.add( new float[] { mU , mV , width , height } );
		mU += width;
		mLineHeight = Math.max( mLineHeight , height );
		// The index is valid until the next beginAdding clears the list.
		return mLabels.size() - 1;
	}
	
	/**
	 * Needs initialize before it for the texture name; the bitmap and canvas are dropped here, so
	 * add works again only after beginAdding.
	 */
	public void endAdding( GL10 gl ){
		gl.glBindTexture( GL10.GL_TEXTURE_2D , mTextureID );
		GLUtils.texImage2D( GL10.GL_TEXTURE_2D , 0 , mBitmap , 0 );
		mBitmap.recycle();
		mBitmap = null;
		mCanvas = null;
	}
	
	public float getWidth( int labelID ){
		// Unscaled width in strip pixels.
		return mLabels.get( labelID )[ 2 ];
	}
	
	/**
	 * Sets a projection in pixels with y up, (0,0) at the bottom-left of the view.
	 */
	public void beginDrawing( GL10 gl , float viewWidth , float viewHeight ){
		gl.glMatrixMode( GL10.GL_PROJECTION );
		// Both matrices are pushed here and popped in endDrawing, so every beginDrawing needs its
		// endDrawing.
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glOrthof( 0.0f , viewWidth , 0.0f , viewHeight , 0.0f , 1.0f );
		gl.glMatrixMode( GL10.GL_MODELVIEW );
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glBindTexture( GL10.GL_TEXTURE_2D , mTextureID );
		gl.glEnableClientState( GL10.GL_VERTEX_ARRAY );
		gl.glEnableClientState( GL10.GL_TEXTURE_COORD_ARRAY );
	}
	
	/**
	 * Draws label labelID with its bottom-left corner at (x, y), scale times its size.
	 */
	public void draw2( GL10 gl , float x , float y , int labelID , float scale ){
		float[] label = mLabels.get( labelID );
		float w = label[ 2 ] * scale;
		float h = label[ 3 ] * scale;
		// Pixels become 0..1 texture fractions, e.g. a label at u = 64, 32 wide in a 256-wide
		// strip spans 0.25 to 0.375.
		float u0 = label[ 0 ] / mStrikeWidth;
		float u1 = ( label[ 0 ] + label[ 2 ] ) / mStrikeWidth;
		float v0 = label[ 1 ] / mStrikeHeight;
		float v1 = ( label[ 1 ] + label[ 3 ] ) / mStrikeHeight;
		mVertexBuffer.clear();
		mVertexBuffer.put( new float[] { x , y , x + w , y , x , y + h , x + w , y + h } ).position( 0 );
		mTextureBuffer.clear();
		// The bitmap's top row (v0) goes to the quad's top corners (y + h), so the text stands
		// upright under a y-up projection.
		mTextureBuffer.put( new float[] { u0 , v1 , u1 , v1 , u0 , v0 , u1 , v0 } ).position( 0 );
		gl.glVertexPointer( 2 , GL10.GL_FLOAT , 0 , mVertexBuffer );
		gl.glTexCoordPointer( 2 , GL10.GL_FLOAT , 0 , mTextureBuffer );
		gl.glDrawArrays( GL10.GL_TRIANGLE_STRIP , 0 , 4 );
	}
	
	public void endDrawing( GL10 gl ){
		gl.glMatrixMode( GL10.GL_PROJECTION );
		gl.glPopMatrix();
		gl.glMatrixMode( GL10.GL_MODELVIEW );
		gl.glPopMatrix();
	}
	
}
