/*
 * Draws textured 2D sprites and bitmap-font text with OpenGL ES 1.x, and maps touches back to
 * sprite names. Init must run first: it sets the context, the screen size, the decode options and
 * the GL state. Registering an image decodes each of its raw-resource bitmaps into a texture id
 * and records the id in NomiImmagini. A bitmap that is already known reuses its id. Animate,
 * called once per frame for each sprite, advances the frame counter by time, stores the sprite's
 * screen rectangle and draws the current texture. ontouch later hit-tests those stored rectangles.
 */
package idteam.app.supertapper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;
import android.util.Log;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class GLEngine {
	
	
	/**
	 * Each row is {image name, bitmap resource name, texture id as text}; several rows share one
	 * id when they name the same bitmap.
	 */
	public ArrayList< String[] > NomiImmagini = new ArrayList< String[] >();
	public ArrayList<Image2D> Images = new ArrayList<Image2D>();
	public ArrayList<LabelEngine> Labels = new ArrayList<LabelEngine>( );
	public ArrayList<LabelMaker> FontLabels = new ArrayList<LabelMaker>( );
	public float Altezza = 320.0f;
    public float Larghezza = 240.0f;
    public float ratio = 1.0f;
    /**
     * This is the last texture id handed out; it starts at -1, so the first new bitmap binds id 0
     * and later ones 1, 2 and so on.
     */
    public int ImagesOpenglSize = -1;
    GL10 GL;
    private Context mContext;
	private Paint mLabelPaint;
	public Typeface mFace;
	PackageManager manager;
	String packagename = "";
	/**
	 * These options are set in Init and used by every decode below.
	 */
	BitmapFactory.Options options;
	
	
	/**
	 * Records ImageName against ImageBitmap; a bitmap already in NomiImmagini reuses its id, and
	 * only a new bitmap is decoded and uploaded.
	 */
	public void AddImage( GL10 gl , final String ImageName , final String ImageBitmap ){
			final int check = CheckIfImageExist( ImageBitmap );
					final String[] nomi = new String[ 3 ] ;
					nomi[ 0 ] = ImageName;
					nomi[ 1 ] = ImageBitmap;
					if ( check != -1 ){
						nomi[ 2 ] = String.valueOf(check);
						NomiImmagini.add( nomi );
						return ;
					} else {
					// The row is added before decoding, so the name resolves through nametopos
					// even if the upload fails.
					ImagesOpenglSize = ImagesOpenglSize + 1;
					nomi[ 2 ] = String.valueOf(ImagesOpenglSize);
					NomiImmagini.add( nomi );	
				    int resId = mContext.getResources().
				    getIdentifier(ImageBitmap, "raw", packagename);
		        	InputStream is = mContext.getResources().openRawResource(resId); 
		        	Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
		        	try { is.close(); } catch (IOException e) { }
				    
					 // Binding the new id before texImage2D makes the upload fill that texture
					 // with linear filtering.
					 gl.glBindTexture(GL10.GL_TEXTURE_2D, ImagesOpenglSize );
					 gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
					 gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
					 GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
				  // texImage2D has copied the pixels to GL, so the bitmap can be released here.
				  bitmap.recycle();	
			
		        	}
				
				
	}
	
	// Returns true when the touched pixel of the current frame is fully transparent
	public boolean GetAlpha( final String soggetto , float x , float y){
		int pixel = 0;
		Bitmap ImmagineTouch;
		boolean stopclip = false;
		int alpha = 255;
	    
		String Nome = "";
    	Image2D oggetto = new Image2D( );
		for ( int ii = 0 ; ii < this.Images.size() ; ii++ ) {
			if ( this.Images.get( ii ).Nome ==  soggetto ){
				oggetto = this.Images.get(ii) ;
				ii = this.Images.size();
			}
		}
		boolean exit = false;
		// This picks the same frame that Animate would draw: FrameBase when it is not animating
		// and FrameBase is set, otherwise the current entry of Immagini. An empty list or an empty
		// name skips the check.
		if ( !oggetto.Animate ){
		 if ( oggetto.FrameBase.equals( "" )  ){
			if ( oggetto.Immagini.size( ) > 0 ){
				if ( oggetto.Immagini.get( oggetto.FrameCount ).equals( "" )){
					 exit = true;
				 }
				 Nome = oggetto.Immagini.get( oggetto.FrameCount );				 
				} else {
				 exit = true;	
				}
		 } else {
		  Nome = oggetto.FrameBase;

		 }
		} else {
		 if ( oggetto.Immagini.size( ) > 0 ){
			if ( oggetto.Immagini.get( oggetto.FrameCount ).equals( "" )){
				 exit = true;
			 }
		 	Nome = oggetto.Immagini.get( oggetto.FrameCount );
			} else {
				 exit = true;	
			}
		}
		
		if ( oggetto.CheckAlpha ){
		 if ( !exit & ( !Nome.equals("") ) ){	
		  
		  int resId = mContext.getResources().
		  getIdentifier(Nome, "raw", packagename);
      	  InputStream is = mContext.getResources().openRawResource(resId); 
 		  ImmagineTouch = BitmapFactory.decodeStream(is, null, options);
 		  try { is.close(); } catch (IOException e) { }
 		  // These ratios map a touch offset into bitmap pixels; a 256 px bitmap drawn 128 wide
 		  // gives ratio 2, so an offset of 10 reads pixel 20.
 		  float ratiox =  ImmagineTouch.getWidth() / oggetto.width;
		  float ratioy =  ImmagineTouch.getHeight() / oggetto.height;
		  int localx = (int) ( x * ratiox );
		  int localy = (int) ( y * ratioy );
 	 	  pixel = ImmagineTouch.getPixel( localx , localy );
 	 	  // Alpha is the top byte of the ARGB pixel; only alpha 0 counts as a see-through touch.
 	 	  alpha = (pixel >> 24) & 0xff;
		   if ( alpha == 0 ){
				stopclip = true;
		   }
		 }
		}   
		
		return stopclip;
		
	}
	
	public void GLInit( GL10 gl ){
		gl.glEnable(GL10.GL_TEXTURE_2D);					//Enable Texture Mapping
		gl.glShadeModel(GL10.GL_SMOOTH); 					//Enable Smooth Shading
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST );
		// Standard alpha blending, so transparent texels of sprites and labels show what was drawn
		// earlier.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_BLEND); 
	 	gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T,GL10.GL_CLAMP_TO_EDGE);
		GL = gl;
	}
	
	
	public void ClearImagesVisibility( ){
		for ( int t = this.Images.size() - 1 ; t > -1 ; t-- ){
			this.Images.get( t ).Visible = false;					
		}
			
	}
		
	
	/**
	 * Returns the name of the image under a down or up touch, or "NULL" when no stored rectangle
	 * contains it. Other actions, such as moves, also return "NULL".
	 */
	public String ontouch( MotionEvent event ){
		int pIndex = 0;
		boolean Alfa = false;
		int x = 0;
		int y = 0;
		String NomeOggetto = "NULL";
		
		int action = event.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK; 
		
		if ( actionCode == MotionEvent.ACTION_UP | actionCode == MotionEvent.ACTION_DOWN |  actionCode == MotionEvent.ACTION_POINTER_DOWN | actionCode == MotionEvent.ACTION_POINTER_UP) {
				if (actionCode == MotionEvent.ACTION_POINTER_UP | actionCode == MotionEvent.ACTION_POINTER_DOWN) {	
					pIndex = 1;
					// The pointer index sits above ACTION_POINTER_ID_SHIFT. It is stored plus one
					// and read back minus one, so a second finger (index 1) gives pIndex 2 and
					// getX(1).
					pIndex = pIndex + (action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
				
				}  
				if (actionCode == MotionEvent.ACTION_UP | actionCode == MotionEvent.ACTION_DOWN){
						x = (int)event.getX();
						y = (int)event.getY();
				} else {
						x = (int)event.getX(pIndex - 1); //multi-touch
						y = (int)event.getY(pIndex - 1); //multi-touch
				}
			
			// Images are scanned from the last registered to the first.
			for ( int t = this.Images.size() - 1 ; t > -1 ; t-- ){
					float left = this.Images.get( t ).xpos;
					float right = ( this.Images.get( t ).xpos + this.Images.get( t ).width);
					float top = this.Images.get( t ).ypos;
					float bottom = ( this.Images.get( t ).ypos + this.Images.get( t ).height);
					// The bounds are strict, so a touch exactly on an edge does not hit the image.
					if(x < right && x > left) {
							if(y < bottom && y > top){
								float currx = x - left;
								float curry = y - top;
								// The scan stops only at a visible, touchable image whose GetAlpha
								// is false. Any other overlapping image leaves its name and the
								// scan goes on, so the result may name a hidden or see-through
								// image further down.
								NomeOggetto = this.Images.get( t ).Nome;
								Log.i("Dario" , "Dario Visible = " + this.Images.get( t ).Visible);
								if (this.Images.get( t ).Visible){
									Alfa = true;
									if ( this.Images.get( t ).Touchable) {
										Alfa = GetAlpha( NomeOggetto , currx , curry );
										}								
									if ( !Alfa	){
										t = -1;
									}
								}
							}
					}
				}
				}
				
				return NomeOggetto;
	}
	
	/**
	 * Like the setters below, this changes only the first image with that name and does nothing
	 * when no name matches.
	 */
	public void SetHideOnFinish( final String soggetto , final boolean hide ){
		for ( int ii = 0 ; ii < this.Images.size() ; ii++ ) {
			if ( this.Images.get(ii).Nome.equals( soggetto ) ){
				Image2D oggetto = this.Images.get(ii);
				oggetto.HideOnFinish = hide;
				ii = this.Images.size();
			}
		}
	}
	
	
	public void SetVisibility( final String soggetto , final boolean visible ){
		for ( int ii = 0 ; ii < this.Images.size() ; ii++ ) {
			if ( this.Images.get(ii).Nome.equals( soggetto ) ){
				Image2D oggetto = this.Images.get(ii);
				oggetto.Visible = visible;
				ii = this.Images.size();
			}
		}
	}
	
	/**
	 * Returns false when no image has that name.
	 */
	public boolean GetVisibility( final String soggetto ){
		boolean Visibile = false;
		for ( int ii = 0 ; ii < this.Images.size() ; ii++ ) {
			if ( this.Images.get(ii).Nome.equals( soggetto ) ){
				Image2D oggetto = this.Images.get(ii);
				Visibile = oggetto.Visible;
				ii = this.Images.size();
			}
		}
		return Visibile;
	}
	
	public boolean GetAnimate( final String soggetto ){
		boolean animate = false;
		for ( int ii = 0 ; ii < this.Images.size() ; ii++ ) {
			if ( this.Images.get(ii).Nome.equals( soggetto ) ){
				Image2D oggetto = this.Images.get(ii);
				animate = oggetto.Animate ;
				ii = this.Images.size();
			}
		}
		return animate;
	}
	
	public void SetRepeat( final String soggetto , final int number ){
		for ( int ii = 0 ; ii < this.Images.size() ; ii++ ) {
			if ( this.Images.get(ii).Nome.equals( soggetto ) ){
				Image2D oggetto = this.Images.get(ii);
				oggetto.repeat = number;
				ii = this.Images.size();
			}
		}
	}
	
	public void SetAnimate( final String soggetto , final boolean animate ){
		for ( int ii = 0 ; ii < this.Images.size() ; ii++ ) {
			if ( this.Images.get(ii).Nome.equals( soggetto ) ){
				Image2D oggetto = this.Images.get(ii);
				oggetto.Animate = animate;
				ii = this.Images.size();
			}
		}
	}


	
	public void SetTouchable( final String soggetto , final boolean touchable ){
		for ( int ii = 0 ; ii < this.Images.size() ; ii++ ) {
			if ( this.Images.get(ii).Nome.equals( soggetto ) ){
				Image2D oggetto = this.Images.get(ii);
				oggetto.Touchable = touchable;
				ii = this.Images.size();
			}
		}
	}
	
	
	/**
	 * Looks up the sprite by name and marks it visible. It stores the rectangle ontouch uses,
	 * steps the frame at most once per 1000/fps ms, then draws the chosen texture as a quad placed
	 * at (x, y) from the top-left of the screen.
	 */
	public void Animate( 
			                GL10 gl , final String soggetto , boolean Base ,  float width 	 , float height , 
			                float rotazione  , float x , float y , boolean flipH , boolean flipV , long fps , boolean loop  ){
		long newtime = System.currentTimeMillis();
	    int frames = 1;		
		Image2D oggetto = new Image2D( );				
		
		for ( int ii = 0 ; ii < this.Images.size() ; ii++ ){				
			if ( this.Images.get(ii).Nome.equals( soggetto ) ){
				oggetto = this.Images.get(ii);
				frames = this.Images.get( ii ).frames;
				ii = this.Images.size();
			}
		}
		// Each call shows the sprite again; within this call only HideOnFinish below can hide it,
		// and the frame is still drawn.
		oggetto.Visible = true;
		oggetto.loop = loop;
		
		if (oggetto.Visible){
			
			    // This rectangle, in screen pixels, is what ontouch tests against.
			    oggetto.xpos = x;
				oggetto.ypos = y;
				oggetto.height = height;
				oggetto.width = width;
							
				// Set All The States We Need To Be In For Drawing
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, oggetto.vertexBuffer);
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, oggetto.textureBuffer);
				
				// fps must be positive; integer division makes fps 30 a 33 ms step.
				long step = 1000 / fps;
				if ( ( newtime - oggetto.oldtime > step )  ) {
					oggetto.oldtime = newtime;
					// Frames advance unless the sprite is in base mode and idle; in that case the
					// counter is held at 0.
					if ( !Base | oggetto.Animate ){

						 oggetto.FrameCount++;
						 
						 // At the end of a pass, a looping sprite restarts. Otherwise repeat
						 // counts down: repeat 2 gives passes ending at 1 and 0, then -1 is
						 // clamped to 0, the animation stops and HideOnFinish may hide the sprite.
						 if ( oggetto.FrameCount >= frames ){
							 oggetto.FrameCount = 0;
							 oggetto.Animate = false;
							 if ( !oggetto.loop ){						
								oggetto.repeat--;
								if ( oggetto.repeat < 0 ){
									oggetto.repeat = 0;
									oggetto.Animate = false;
									if ( oggetto.HideOnFinish ){
										oggetto.Visible = false;
									}
									
								} else {
									oggetto.FrameCount = 0;
									oggetto.Animate = true;
								}
								
							} else {
								oggetto.Animate = true;
							}
						 }		
						 
						} else {
							oggetto.FrameCount = 0;
						}
					}
						boolean exit = false;
						int valore = 0;
					    // An idle sprite in base mode draws FrameBase; otherwise it draws the
					    // current frame, and nametopos turns the bitmap name into its texture id.
					    if ( !oggetto.Animate & Base ){
						 if ( oggetto.FrameBase.equals( "" ) ){
							 exit = true;
						 }
						 valore = nametopos ( oggetto.FrameBase );				    	 
						} else if ( oggetto.Immagini.size( ) > 0 ){
							 if ( oggetto.Immagini.get( oggetto.FrameCount ).equals( "" ) ){
								 exit = true;
							 }
						  valore = nametopos ( oggetto.Immagini.get( oggetto.FrameCount ) );  	
						} else {
							exit = true;
						}
				if ( !exit ){
						gl.glPushMatrix();
						gl.glBindTexture(GL10.GL_TEXTURE_2D, valore );			
			 			// After scaling by sprite size over screen size, the translation is in
			 			// scaled units. With Larghezza 240, width 60 and x 0, the centre sits at
			 			// (30 - 120) / 120 = -0.75 half-screens, so lx = -0.75 / 0.25 = -3.
			 			gl.glScalef(width / Larghezza, height / Altezza ,  0.0f);
			 			float zx = -( Larghezza / 2 );
			 			float dx = x + ( zx + ( width / 2) );
			 			float lx = dx / ( Larghezza / 2);
			 			lx = lx / ( width / Larghezza );
			 			float zy = -( Altezza / 2 );
			 			float dy = zy + height / 2;
			 			// yScroll shifts the sprite before the y axis is flipped. Altezza - y -
			 			// height turns a top-down y into a bottom-up one, so the centre lands at
			 			// (Altezza/2 - y - height/2) / (Altezza/2).
			 			y = y + oggetto.yScroll;
			 			float ly = ( dy + ( Altezza  - y - height ) ) / ( Altezza / 2);			 			
			 			ly = ly / ( height / Altezza );
			 			gl.glTranslatef( lx , ly ,  0.0f);   
			 			
				if( rotazione != 0 ){
					// Subtracting from 360 turns rotazione into a clockwise turn, since glRotatef
					// about +z turns counterclockwise.
					gl.glRotatef( 360 - rotazione ,  0.0f ,  0.0f ,  1.0f);
				}
						// A 180° turn about z flips both axes; about y alone it mirrors
						// left-right, and about x alone it mirrors top-bottom.
						if ( flipH & flipV ){
							gl.glRotatef(180.0f ,  0.0f ,  0.0f ,  1.0f);
						} 
						if ( flipH & !flipV ){
							gl.glRotatef(180.0f ,  0.0f ,  1.0f ,  0.0f);
						} 
						if ( !flipH & flipV ){
							gl.glRotatef(180.0f ,  1.0f ,  0.0f ,  0.0f);
						}
						
						 // Each vertex has three floats, so the vertex count is the array length /
						 // 3.
						 gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, oggetto.vertices.length / 3);
						 gl.glPopMatrix();	
				}		 
		}

	}

	
	/**
	 * Must run before any image or label is loaded. inScaled false decodes raw bitmaps at their
	 * own pixel size, and ARGB_8888 keeps the alpha that GetAlpha reads. If the package lookup
	 * fails, the error is only printed and packagename keeps its previous value.
	 */
	public void Init( GL10 gl , Context context , float altezza , float larghezza , float ratioy ){
		mContext = context;
		this.Altezza = altezza;
		this.ratio = ratioy;
		this.Larghezza = larghezza;
		if (options == null) {
			options = new BitmapFactory.Options();
		}
		options.inScaled = false;
		options.inJustDecodeBounds = false;
		options.inDither = true;
		options.inSampleSize = 1;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
			        manager = mContext.getPackageManager(); 
			        try { 
			            PackageInfo info = manager.getPackageInfo(( mContext.getPackageName() ), 0); 
			            packagename = info.packageName;
			        } catch (Exception e) { 
			            System.out.println( "Exception in Init() : e = " + e );
			         } 
		GLInit( gl );
	}
	
	  /**
	   * drawtext later finds this LabelEngine by comparing its FontName with the name given there.
	   */
	  public void AddLabelFont( GL10 gl , String fontname , String FontFile , int R , int G , int B ){
		InitPaint( mContext , FontFile , R , G , B );
		LabelEngine numeri = new LabelEngine( );
		this.Labels.add( numeri );
		numeri.initialize( gl , mLabelPaint , mFace , fontname );
	  }
	
	  /**
	   * One Paint is shared by all labels, so each call overwrites its size, colour and typeface.
	   * The font is loaded from assets/fonts/.
	   */
	  public void InitPaint( Context context , String Fontname , int R , int G , int B ){
		  mContext = context;
		  if (mLabelPaint == null) {
				mLabelPaint = new Paint();
		  }
		  mLabelPaint.setTextSize(36);
		  mLabelPaint.setAntiAlias(true);
		  mLabelPaint.setARGB( 0xff , R , G , B );
		  mFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + Fontname );
		  mLabelPaint.setTypeface( mFace );
		  
	  }
	
	 /**
	  * Builds a 1024x512 LabelMaker atlas named fontname, then fills it through initlabels with
	  * the paint just configured.
	  */
	 public void AddLabels( GL10 gl , String fontname , String FontFile , String[] Stringhe ,  int R , int G , int B , float size  ){
		  
               
		 InitPaint( mContext , FontFile , R , G , B   );
		 LabelMaker label = new LabelMaker( true , 1024, 512 , mFace );
		 FontLabels.add( label );
		 label.initialize(gl);
		 label.Name = fontname;
		 initlabels( gl , Stringhe ,  R , G , B , size  );	 
			                 
	 }
	    
	 /**
	  * Always fills the last LabelMaker added, so it must follow the AddLabels call that created
	  * it. Each string's label id is kept as {text, id} in StringLabels, and adds must stay
	  * between beginAdding and endAdding.
	  */
	 public void initlabels( GL10 gl , String[] Stringhe ,  int R , int G , int B , float size ){
		 int indice = this.FontLabels.size() - 1;
		 mLabelPaint.setARGB( 0xff , R , G , B );
		 mLabelPaint.setTextSize( size );
			 
		 this.FontLabels.get( indice ).beginAdding(gl);
		
		  for ( int k = 0 ; k < Stringhe.length ; k++ ){
			   String temp = Stringhe[ k ];
		       int mLabel = this.FontLabels.get( indice ).add(gl, temp , mLabelPaint);
		       String[] tempString = new String[ 2 ] ;
		       tempString[ 0 ] = temp;
		       tempString[ 1 ] = String.valueOf( mLabel );
		       this.FontLabels.get( indice ).StringLabels.add( tempString ); 
		  }					                  
				                  
		  this.FontLabels.get( indice ).endAdding(gl);	  
		  
	    }
	    
	  /**
	   * Draws with the first label engine whose FontName matches and draws nothing if none does.
	   * With Offset set, the text ends at x: a width of 40 at size 0.5 starts 20 px to the left.
	   */
	  public void drawtext( GL10 gl , String FontName  , String testo , float x , float y , float size , boolean Offset ){
		  for ( int K = 0 ; K < this.Labels.size() ; K++ ){
			  if ( this.Labels.get( K ).FontName.equals( FontName ) ){
				  
					this.Labels.get( K ).setValue( testo );
					float offset  = this.Labels.get( K ).width();
					if ( Offset ){
						this.Labels.get( K ).draw( gl , x - ( offset * size ) , y , this.Larghezza , this.Altezza ,  size );
					} else {
						this.Labels.get( K ).draw( gl , x , y , this.Larghezza , this.Altezza ,  size );
					}
					K = this.Labels.size( );
			  }
		  }
	  }
		
		
	 
	  public void DrawNumber( GL10 gl , String FontName  , int numero , float x , float y , float size , boolean offset  ){
		  drawtext( gl ,  FontName  , String.valueOf( numero ) , x , y , size , offset );
	  }	  
	  
	  
	  /**
	   * Appends a new Image2D, then registers FrameBase and every frame. Frame bitmaps are
	   * registered under their own names, which ReloadGLTextures2 uses to find their rows;
	   * Framebase must not be null.
	   */
	  public void loadGLTextures2( GL10 gl , String ImageName , String[] Frames , String Framebase , boolean touchable , boolean eCheckAlpha  ) {   
   
        this.Images.add( new Image2D() );
        this.Images.get( this.Images.size( ) - 1 ).Nome = ImageName;
        this.Images.get( this.Images.size( ) - 1 ).Touchable = touchable;
        this.Images.get( this.Images.size( ) - 1 ).CheckAlpha = eCheckAlpha; 
        this.Images.get( this.Images.size( ) - 1 ).Init2( Frames , Framebase );
        if ( !Framebase.equals( "" ) ){
        	AddImage( gl , ImageName , Framebase );
        }
        if ( Frames != null ){
         for( int i = 0 ; i < Frames.length ; i++ ){
        	 AddImage( gl , Frames[ i ] , Frames[ i ] );
         }
        }
	}
	
	/**
	 * Returns the texture id of the first row whose bitmap column matches, or -1.
	 */
	public int CheckIfImageExist( final String  NomeImmagine){
		int posizione = -1;
		boolean trovato = false;
		for ( int ii = 0 ; ii < this.NomiImmagini.size() ; ii ++ ){
			if ( !trovato & this.NomiImmagini.get( ii )[ 1 ].equals( NomeImmagine ) ){
				trovato = true;
				posizione = Integer.valueOf( this.NomiImmagini.get( ii )[ 2 ] );
				ii = this.NomiImmagini.size( );
			}
		}
		
		return posizione;
	}
	
	

	
	/**
	 * Swaps the bitmaps of an existing image in place by re-uploading into the old texture ids.
	 * Every row that shares an id therefore shows the new picture too. Base rows are matched by
	 * image name and frame rows by the old frame name.
	 */
	public void ReloadGLTextures2( GL10 gl , final String soggetto , String[] Frames , String Framebase , boolean touchable , boolean eCheckAlpha  ) {   
 
	  boolean trovato = false; 
	 
	  if ( !Framebase.equals( "" ) ){
		   for( int ii = 0 ; ii < NomiImmagini.size() ; ii ++ ){
			      
				  if ( this.NomiImmagini.get( ii )[ 0 ].equals( soggetto ) ){
					  
					   final String oldframe = this.NomiImmagini.get( ii )[ 1 ];
					   // The id is looked up before the bitmap column is overwritten on the next
					   // line; afterwards the old bitmap name could no longer be found.
					   final int check = CheckIfImageExist( oldframe );
					   NomiImmagini.get( ii )[ 1 ] = Framebase;
					   if( !trovato & check != -1  ){
					      ReAddImage( gl , check , Framebase );
					      trovato = true;
					   }
					   
					   for ( int i = 0 ; i < this.Images.size() ; i++ ) {
							if ( this.Images.get(i).Nome.equals( soggetto ) ){
								Image2D oggetto = this.Images.get(i);
								oggetto.FrameBase = Framebase;
								i = this.Images.size();
							}
						} 
					  
				  }
			  }
	  }
	  
      if ( Frames != null ){
           for ( int i = 0 ; i < this.Images.size() ; i++ ) {
				if ( this.Images.get(i).Nome.equals( soggetto ) ){
					Image2D oggetto = this.Images.get(i); 
					for ( int ii = 0 ; ii < Frames.length ; ii++ ){
		        		 // Frame ii of the image is replaced by position, so Frames maps onto
		        		 // Immagini entry by entry.
		        		 final String Immagineold = oggetto.Immagini.get( ii );
		        		 oggetto.Immagini.set(ii, Frames[ ii ]);
		        		 trovato = false; 
			        	 for( int iii = 0 ; iii < NomiImmagini.size() ; iii ++ ){
						      if ( this.NomiImmagini.get( iii )[ 0 ].equals( Immagineold ) ){
						           final int check = CheckIfImageExist( Immagineold );
								   this.NomiImmagini.get( iii )[ 0 ] = Frames[ ii ];
								   this.NomiImmagini.get( iii )[ 1 ] = Frames[ ii ];
								   if( !trovato & check != -1  ){
								     ReAddImage( gl , check , Frames[ ii ] );
								     trovato = true;
 								   }
							  }
						  }
		        	 }
					 i = this.Images.size();
				}
		   }  
        }
         
   }
	
	/**
	 * Decodes ImageBitmap and uploads it into the existing texture ID, replacing that texture's
	 * contents for every name that maps to it.
	 */
	public void ReAddImage( GL10 gl , int ID ,  String ImageBitmap ){
		int resId = mContext.getResources().
	    getIdentifier(ImageBitmap, "raw", packagename);
    	InputStream is = mContext.getResources().openRawResource(resId); 
	 	Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
	 	try { is.close(); } catch (IOException e) { }
		gl.glBindTexture(GL10.GL_TEXTURE_2D, ID );
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D , 0 , bitmap , 0);
		bitmap.recycle();	
	}
	
		
	 /**
	  * Unboxes the list into an int array in iteration order.
	  */
	 public static int[] ConvertIntegers(List<Integer> integers)
	 {
	    int[] ret = new int[integers.size()];
	    Iterator<Integer> iterator = integers.iterator();
	    for (int i = 0; i < ret.length; i++)
	    {
	        ret[i] = iterator.next().intValue();
	    }
	    return ret;
	 }
	 
	
	/**
	 * Returns the texture id recorded for a bitmap name, or 0 when the name is empty or unknown.
	 */
	public int nametopos( final String nome ){
		int i;
		int numero = 0;
		if ( !nome.equals( "" ) ){
			for( i = 0 ; i < this.NomiImmagini.size() ; i++ ){
				if ( this.NomiImmagini.get( i )[ 1 ].equals( nome ) ){
					numero = Integer.valueOf( this.NomiImmagini.get( i )[ 2 ] );
					i = this.NomiImmagini.size();
				}
			}
		
			 return numero;
		} else {
			 return numero;
		}
	} 
	
}
