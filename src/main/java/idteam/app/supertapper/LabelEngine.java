/*
 * Draws short strings with OpenGL ES from a fixed 46-character set: initialize builds a LabelMaker
 * texture with one label per character and records each label's id and width. draw and width look
 * characters up through GetCharPosition. initialize must run with a live GL context before either
 * of them, and again after shutdown.
 */
package idteam.app.supertapper;

import android.graphics.Paint;
import android.graphics.Typeface;

import javax.microedition.khronos.opengles.GL10;

public class LabelEngine
{
	/**
	 * Both arrays are indexed by position in Caratteri, which has exactly 46 characters. Widths
	 * are rounded up to whole pixels.
	 */
	private int[] mWidth = new int[46];
	private int[] mLabelId = new int[46];
	public String FontName = "";
	
	private final static String Caratteri = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-+:/*°% !.";
	private final static String sStrike = "0123456789";
	
	private String mText = "";
	private LabelMaker mLabelMaker = null;

	public void initialize(final GL10 gl, final Paint WorkingPaint, final Typeface mFace,final String Fontname)
	{
		// The atlas height fits one line of the font and its width fits every character side by
		// side, both rounded up to a power of two for the GL texture.
		int h = roundUpPower2((int) WorkingPaint.getFontSpacing());
		int w = roundUpPower2((int) (WorkingPaint.measureText(Caratteri) + 9)); //9 pixel di margine sulla larghezza della texture
		
		
		mLabelMaker = new LabelMaker(true, w, h, mFace);
		
		mLabelMaker.initialize(gl);
		mLabelMaker.beginAdding(gl);
		
		String s;
		int numerodigit = Caratteri.length();
		for (int i = 0; i < numerodigit; i++) 
		{
			s = Caratteri.substring(i, i + 1);
			mLabelId[i] = mLabelMaker.add(gl, s, WorkingPaint);
			mWidth[i] = (int) Math.ceil(mLabelMaker.getWidth(i));
		}
		
		mLabelMaker.endAdding(gl);
		FontName = Fontname;
	}

	/**
	 * Deallocate the resources of the LabelMaker.
	 */
	public void shutdown(final GL10 gl)
	{
		mLabelMaker.shutdown(gl);
		mLabelMaker = null;
	}
	
	
	
	/**
	 * Smears the highest set bit of x-1 into every lower bit, then adds one. For x=100: 99 becomes
	 * 127, which returns 128. An exact power such as 64 stays 64.
	 */
	private int roundUpPower2(final int x)
	{
		int y = x - 1;
		y |= y >> 1;
		y |= y >> 2;
		y |= y >> 4;
		y |= y >> 8;
		y |= y >> 16;
		return y + 1;
	}
	
	public void setValue(String Testo)
	{
		mText= Testo;
	}
	

	public void draw(final GL10 gl, float sx, final float sy, final float viewWidth, final float viewHeight, float Scala)
	{
		 
		int numerocaratteri = mText.length();
		int numerodigit,i;
		
		mLabelMaker.beginDrawing(gl, viewWidth, viewHeight);
		
		char c;
		for (i = 0; i < numerocaratteri; i++)
		{
			
			c = mText.charAt(i);
			// Characters not in Caratteri, lowercase letters included, resolve to index 0 and are
			// drawn as '0'.
			numerodigit = GetCharPosition(c);
			
			mLabelMaker.draw2(gl, sx, sy, mLabelId[ numerodigit], Scala);
			// Advances the pen by the scaled glyph width, while width() sums the same widths
			// unscaled.
			sx += mWidth[numerodigit] * Scala;
			
		}
		mLabelMaker.endDrawing(gl);
	}
	
	private int GetCharPosition(char caratteredaverificare)
	{
		
		int numerodigit = Caratteri.length();
		int Posizione = 0;
		for (int i = 0; i < numerodigit; i++)
		{
			
			if (Caratteri.charAt(i)==caratteredaverificare)
			{
				Posizione = i;
				i = numerodigit;
			}
		}
		
		return Posizione;
		
	}

	public float width()
	{
		
		float totale = 0;
		int numerocaratteri = mText.length();
		int numerodigit;
		
		for (int i = 0; i < numerocaratteri; i++)
		{
			char c = mText.charAt(i);
			numerodigit = GetCharPosition(c);
			totale += mWidth[numerodigit];
		}
		
		return totale;
	
	}




	
	
	private String format(final int value)
	{
		return Integer.toString(value);
	}
}
