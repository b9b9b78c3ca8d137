/*
 * Draws an effect image spinning about the centre of a white surface. When the surface is created,
 * the image is loaded from assets and scaled to the screen, then a render thread starts. About
 * every 25 ms that thread locks the canvas and calls draw, and each frame turns the image 2 more
 * degrees. The rotated copy is centred on the point computed from the size passed to the
 * constructor. On surface destruction the thread is stopped and joined before the source bitmap is
 * recycled, so the render thread no longer uses the angle or bitmap fields it shares with the UI
 * thread.
 */
package vn.calridor.util.achievement;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.io.InputStream;

class QplayAchievementSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * These are the size given at construction and only set the drawing centre; surfaceChanged
     * ignores the real surface size.
     */
    public float width, height;

    private MyThread thread;
    private Bitmap bmpBackground, bmpDrawingBg;
    private Point pBgCenter, pScreenCenter;
    private Matrix mMatrix;
    private Rect rBackgroundDst;
    private Paint paint;
    public Context myContext;
    /**
     * Stays in 0..358 in steps of 2, so a full turn takes 180 frames, about 4.5 s at the 25 ms
     * frame period.
     */
    private int intAngle;

    class MyThread extends Thread {
        public static final int NORMAL_DELAY_TIME = 25; //ms
        private SurfaceHolder mySurfaceHolder;
        private boolean running = false;
        private long startTime, delayTime;
        private long sleepTime;

        public MyThread(int dt) {
            mySurfaceHolder = getHolder();
            delayTime = dt;
        }

        public MyThread() {
            mySurfaceHolder = getHolder();
            delayTime = NORMAL_DELAY_TIME;
        }

        public void setRunning(boolean b) {
            running = b;
        }

        @Override
        public void run() {
            while (running) {
                Canvas c = null;
                try {
                    startTime = System.currentTimeMillis();
                    c = mySurfaceHolder.lockCanvas(null);

                    synchronized (mySurfaceHolder) {

                        draw(c);

                    }

                } catch (IllegalThreadStateException e) {
                    e.printStackTrace();
                } finally {

                    if (c != null)
                        mySurfaceHolder.unlockCanvasAndPost(c);
                }
                // Sleeps for whatever is left of the frame period: a 10 ms frame sleeps 15 ms,
                // while a 30 ms frame gives a negative value and skips the sleep.
                sleepTime = delayTime - (System.currentTimeMillis() - startTime);
                if (sleepTime > 0)
                    try {
                        sleep(sleepTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
            }
        }
    }

    public QplayAchievementSurfaceView(Context context, float _width, float _height) {
        super(context);

        getHolder().addCallback(this);
        // A translucent pixel format lets the surface blend with the views behind it.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);

        width = _width;
        height = _height;
        // For example, 480x800 gives a centre of (240, 400), where every rotated frame is centred.
        pScreenCenter = new Point((int)_width / 2, (int)_height / 2);

        myContext = context;
        
        rBackgroundDst = new Rect(0, 0, 0, 0);

        paint = new Paint();
        paint.setAntiAlias(true);
        
        mMatrix = new Matrix();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    public void surfaceCreated(SurfaceHolder holder) {
        // The bitmap is loaded before the thread starts so the first draw already has an image and
        // pivot.
        initComponent();

        thread = new MyThread();
        thread.setRunning(true);
        thread.start();

    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        thread.setRunning(false);
        boolean retry = true;
        // Join is retried until the thread has really ended, so recycling the bitmap below cannot
        // race a frame in progress.
        while (retry) {
            try {
                thread.join();
                retry = false;
            } catch (Exception e) {
            }
        }

        releaseComponent();
    }

    public void draw(Canvas canvas) {
        // Any failure in a frame is swallowed, so that frame draws nothing more and the thread
        // keeps running.
        try {
        	loop();
        	
        	canvas.drawColor(0xffffffff);
        	
            canvas.drawBitmap(bmpDrawingBg, null, rBackgroundDst, paint);
        } catch (Exception e) {
        }
    }

    private void loop() {
        intAngle += 2;
        if (intAngle >= 360)
            intAngle -= 360;
        
        mMatrix.reset();
        mMatrix.postRotate(intAngle, pBgCenter.x, pBgCenter.y);
        // Rotation widens the bounding box, so a 100x100 image at 45° becomes about 141x141; the
        // destination rect is rebuilt every frame to keep that box centred.
        bmpDrawingBg = Bitmap.createBitmap(bmpBackground, 0, 0, bmpBackground.getWidth(),
                        bmpBackground.getHeight(), mMatrix, true);
        
        int w = bmpDrawingBg.getWidth() / 2, h = bmpDrawingBg.getHeight() / 2;
        rBackgroundDst.left  = pScreenCenter.x - w;
        rBackgroundDst.right = pScreenCenter.x + w;
        rBackgroundDst.top = pScreenCenter.y - h;
        rBackgroundDst.bottom = pScreenCenter.y + h;
    }

    public void initComponent() {
    	bmpBackground = getBitmapFromFile("acv/acv_bg_effect.png");
        pBgCenter = new Point(bmpBackground.getWidth() / 2, bmpBackground.getHeight() / 2);
        
        intAngle = 0;
        // Starts unrotated, although each draw replaces this with a rotated copy before painting.
        bmpDrawingBg = bmpBackground;
        
    }

    private Bitmap getBitmapFromFile(String strName) {
        InputStream ims = null;
        try {
            ims = myContext.getAssets().open(strName);
            Bitmap tmp = BitmapFactory.decodeStream(ims);
            
            
            DisplayMetrics mDisplayMetrics = getContext().getResources().getDisplayMetrics();
            int iScreenRes = Math.min(mDisplayMetrics.heightPixels, mDisplayMetrics.widthPixels);
            
            // Uses the same rule as the dialog: the shorter screen side over 480, capped at 1.
            float scale = iScreenRes / 480f;
            if(scale > 1)
            	scale = 1;
            
            return Bitmap.createScaledBitmap(tmp, (int)(tmp.getWidth() * scale), (int)(tmp.getHeight() * scale), true);
        } catch (IOException ex) {
        } finally {
            if (ims != null) {
                try {
                    ims.close();
                } catch (IOException ex1) {
                }
                ims = null;
            }
        }
        // Reached only after an IOException.
        return null;
    }

    public void releaseComponent() {
        if (bmpBackground != null)
            bmpBackground.recycle();

        bmpBackground = null;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
