/*
 * Android view base for game screens. The constructor makes the new canvas the static current one
 * and takes the screen size from the default display, swapped to the configured orientation unless
 * setScreenSize ran first. Key and touch events go to handlers created on first use; the key
 * handler is chosen by SDK level, and the touch handler also by a pointer count found through
 * reflection. Visibility and focus changes are queued in pendingEvents, and an InputEventLoop
 * thread drains the queue and calls onShow and onHide. Static scale, translation and key fields
 * are shared with the handlers, which map raw input before calling the onPointer and onKey hooks.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android.wrapper.GameConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.midlet.GameMidlet;

/**
* 游戏循环的画布。
* 这个类是android特有
*/
public abstract class GameCanvas  extends Displayable
{
	public final void requestRedraw() {
		postInvalidate();
	}
	
	boolean visible = false;
	
    public GameCanvas() { 
    	  	
    	// Each new canvas replaces the static current reference.
    	current = this;    	
    	Context context = AppContext.getContext();
    	if (context != null) {
    		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    		if (wm != null) {
    			Display display = wm.getDefaultDisplay();    			
    			if (display != null) {
        			// Sizes given through setScreenSize win, and the display is read only when no
        			// override is set.
        			if (!sizeOverridden) {
        				screenWidth = display.getWidth();
            			screenHeight = display.getHeight();
            			
            			// The swap makes the long side match the configured orientation: a 480x800
            			// display with landscape configured gives 800x480. Any other orientation
            			// value keeps the display size as it is.
            			if (GameConfig.screenOrientation.compareTo("landscape") == 0 
            					&& screenWidth < screenHeight) {
            				int i = screenWidth;
            				screenWidth = screenHeight;
            				screenHeight = i;
            			} 
            			else if (GameConfig.screenOrientation.compareTo("portrait") == 0 
            					&& screenWidth > screenHeight) {
            				int i = screenWidth;
            				screenWidth = screenHeight;
            				screenHeight = i;
            			}
        			}
        			
        			new StringBuilder("orientation: ").append(display.getOrientation());
    			} else 
    			    new StringBuilder("Can't detect screen size. display is null!!! Using default: ").append(screenWidth).append("x").append(screenHeight);
    		} else 
    		    new StringBuilder("Can't detect screen size. windowManager is null!!! Using default: ").append(screenWidth).append("x").append(screenHeight);
    	} else 
    	    new StringBuilder("Can't detect screen size. context is null!!! Using default: ").append(screenWidth).append("x").append(screenHeight);
    }
    
	//to be extended
	@Override
	public void draw(GL10 g){
	}
	
	@Override
	public void onPause() {
		
	}
	
	@Override
	public void onResume() {
		
	}
	
	@Override
	public final boolean onKeyEvent(KeyEvent event) {
		// The handler is created on the first key event and reused afterwards. An SDK string below
		// 5 selects the handler that does no key tracking.
		if (keyHandler == null) {
			if (Integer.parseInt(Build.VERSION.SDK) < 5) { //Android 2.0 
				keyHandler = new LegacyKeyHandler(this);
			} 
			else {
				keyHandler = new TrackingKeyHandler(this);
			}
		}
		return keyHandler.onKeyEvent(event);
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (touchHandler == null) {
			touchHandler = createTouchHandler();
		}				
		return touchHandler.onTouchEvent(event);
	}
	
	/**
	 * Looks up Pointer_GetNumPointers and Pointer_SetCurrentPointer(int). They must be declared on
	 * the runtime class itself or, when useGLLib is set, on the class named GLLib in that class's
	 * package; getDeclaredMethod does not see inherited methods. Any failure, including a result
	 * that is not an Integer, sets maxPointers to 1, which selects SingleTouchHandler.
	 */
	private TouchHandler createTouchHandler() {
		TouchHandler handler = null;
		Method setPointerMethod = null;
		try {
			Class cls = this.getClass();
			if (useGLLib) {
				String className = cls.getPackage().getName() + ".GLLib";
				cls = Class.forName(className);				
			}
			Method method = cls.getDeclaredMethod("Pointer_GetNumPointers");
			if (!method.isAccessible()) {
				method.setAccessible(true);
			}
			setPointerMethod = cls.getDeclaredMethod("Pointer_SetCurrentPointer", Integer.TYPE);
			if (!setPointerMethod.isAccessible()) {
				setPointerMethod.setAccessible(true);
			}			
			// The count goes into the static maxPointers, which later sizes the multi-touch
			// handlers' per-pointer arrays.
			maxPointers = (Integer)method.invoke(this);				
		} catch (Exception e) {
			new StringBuilder("Exception get num pointer:").append(e.toString());
			maxPointers = 1;
		}
		
		new StringBuilder("Num pointer:").append(maxPointers);
		
		// With a count of 2, SDK below 5 gives SingleTouchHandler, SDK 5 to 7 gives
		// LegacyMultiTouchHandler, and FROYO (8) and up gives MultiTouchHandler.
		if (maxPointers == 1 || setPointerMethod == null) {			
			handler = new SingleTouchHandler(this);
		} else {
			int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
			if (sdkVersion < 5) {
				handler = new SingleTouchHandler(this);
			} 
			else if (sdkVersion < android.os.Build.VERSION_CODES.FROYO) {
				handler = new LegacyMultiTouchHandler(this, setPointerMethod);
			}
			else {
				handler = new MultiTouchHandler(this, setPointerMethod);				
			}
		}
		return handler;
	}
	
	/**
	 * These are hooks for subclasses. The touch handlers call them with coordinates already
	 * divided by scale and shifted by translation, or with -1, -1 for a release while the canvas
	 * is not visible.
	 */
	public void onPointerDragged(int x, int y){		
	}
	
	public void onPointerPressed(int x, int y){		
	}
	
	public void onPointerReleased(int x, int y){		
	}
	
	/**
	 * Key hooks receive menuKey or backKey for the menu and back keys. Other keys pass their
	 * Android code when raw keys are enabled, and auto-repeated downs are not passed on.
	 */
	public void onKeyPressed(int keyCode) {
	};

	public void onKeyReleased(int keyCode) {
	};	
	
	@Override
	public final int getWidth(){
		// A size of -1 means none was set, so the view's own size is used. The same holds in
		// getHeight.
		return screenWidth == -1 ? super.getWidth() : screenWidth;
	}
	
	@Override
	public final int getHeight(){
		return screenHeight == -1 ? super.getHeight() : screenHeight;
	}
	
	@Override
	public final void onSizeChanged(int width, int height){
		// Applies the constructor's orientation swap, but only to local values; the static size
		// fields are left unchanged.
		int shownWidth = width, shownHeight = height;
		if (GameConfig.screenOrientation.compareTo("landscape") == 0 && width < height) {
			shownWidth = height;
			shownHeight = width;
		}
		else if (GameConfig.screenOrientation.compareTo("portrait") == 0 && width > height) {
			shownWidth = height;
			shownHeight = width;
		}
		new StringBuilder("Canvas.onSizeChange: ").append(shownWidth).append(", ").append(shownHeight).append(" orientation:").append(GameConfig.screenOrientation);
	};
	
	@Override
	public final void onVisibilityChanged(boolean visibility) {
		// visible holds the last visibility value passed in, so a repeat of the same value is
		// dropped. It starts false, so an initial hide is dropped too.
		if (visible == visibility) {
			new StringBuilder("Canvas.onGameInterrupt IGNORED twice!: ").append(visibility);
			return;
		}
		// The queue is shared with the InputEventLoop thread, so it is read and added to under its lock.
		synchronized(pendingEvents) {
			pendingEvents.add(new Boolean(visibility));
		
			// the flags are read but not used
			boolean interruptFlag = GameMidlet.interruptFlag;
			if (pendingEvents.get(0).booleanValue()) { 
				boolean resumeFlag = GameMidlet.resumeFlag;
			}
		}
		
		// Only one InputEventLoop is started while the flag is set. The loop clears
		// eventThreadRunning under the queue lock when it finds the queue empty, so the next
		// change here starts a fresh thread.
		if (!eventThreadRunning) {
			eventThreadRunning = true;
			Thread t = new Thread(new InputEventLoop(this));
			t.start();		
		}
		visible = visibility;
	}
	
	@Override
	public final void onShown(boolean visibility) {
		getCanvas().onShown(visibility);
	}
	
	public void onShow(){
		
	}
	public void onHide(){
		
	}
	
	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
		new StringBuilder("Canvas.onWindowFocusChanged: ").append(hasFocus);
		// Focus gain and loss go through the same queue as visibility, so a focus change equal to
		// the last visibility value is dropped.
		onVisibilityChanged(hasFocus);
	}
	
	/**
	 * Both fields are shared with InputEventLoop. pendingEvents holds visibility values in arrival
	 * order, with true meaning shown.
	 */
	public boolean eventThreadRunning = false;
	public ArrayList<Boolean> pendingEvents = new ArrayList<Boolean>();	
	private KeyHandler keyHandler;
	private TouchHandler touchHandler;
    public static GameCanvas current = null;
    /**
     * Default pointer count, replaced by createTouchHandler on the first touch event. The
     * multi-touch handlers size their arrays from it on their own first event.
     */
    public static int maxPointers = 2;
    public static GL10 gl;
    private static boolean useGLLib = true;

    /**
     * Stays -1 until the constructor or setScreenSize sets a size.
     */
    private static int screenWidth = -1;
    private static int screenHeight = -1;
    
    private static boolean sizeOverridden = false;
    
    /**
     * InputEventLoop sets this to 1 after a resume and to 0 after a pause.
     */
    public static int pointerState = 0;
    
    /**
     * Negative codes passed to the key hooks in place of the Android menu and back keys.
     */
    static int backKey = -7;
    static int menuKey = -8;
    static boolean rawKeysEnabled = true;
    
    private static Paint bitmapPaint = null;
    
    /**
     * Touch handlers map a raw position as raw / scale - translate. For example, raw x 400 with
     * scaleX 2 and translateX 10 gives 190.
     */
    static float scaleX = 1;
    static float scaleY = 1;
    
    static int translateX = 0;
    static int translateY = 0;
		
	public static void setTranslation(int x, int y, int min, int max){
		translateX = x;
		translateY = y;
	} 	
	
	/**
	 * Keeps one filtering Paint while filtering is enabled and drops it when disabled.
	 */
	public static void setBitmapFilter(boolean applyFilter) {
		if (applyFilter) {
			if (bitmapPaint == null) {
				bitmapPaint = new Paint();
				bitmapPaint.setFilterBitmap(true);
			}
		} else {
			bitmapPaint = null;
		}
	}
	
	public static void enableRawKeys(boolean enable)
    {
        rawKeysEnabled = true;
    }
    
    /**
     * Marks the size as overridden, so a canvas constructed afterwards keeps these values instead
     * of reading the display.
     */
    public static void setScreenSize(int width, int height){
    	sizeOverridden = true;
    	screenWidth = width;
    	screenHeight = height;
    }
    public static float getScaleX()
    {
    	return scaleX;
    }
    public static float getScaleY()
    {
    	return scaleY;
    }
    public static void resetBackKey(int key){
    	backKey = -7;
    }
    public static void resetMenuKey(int key){
    	menuKey = -8;
    }

    public static void setScale(float x,float y)
    {
    	scaleX = x;
    	scaleY = y;
    	
    }
    public static int getTranslateX(){
    	return translateX;
    }
    public static int getTranslateY(){
    	return translateY;
    }
}
