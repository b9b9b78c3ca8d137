/*
 * Static helpers: a descending Integer comparator, logging that runs only in debug mode, and
 * loading of bitmaps or text from assets or class resources.
 */
package vn.calridor.game.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;

public class SunUtil {
    /**
     * Reverses the natural order, so sorting 3, 7, 5 gives 7, 5, 3. It compares with relational
     * operators rather than subtraction, so extreme values cannot overflow.
     */
    public static class DescendingComparator implements Comparator<Integer> {
        @Override
        public int compare(Integer lhs, Integer rhs) {
            if( lhs.intValue() > rhs.intValue() ) {
                return -1;
            }
            if( lhs.intValue() < rhs.intValue() ) {
                return  1;
            }
            return 0;
        }
    }

    /**
     * Both log methods stay silent until this is set to true; it is static, so one switch covers
     * all callers.
     */
    public static boolean debugMode = false;

    public final static void  log (String msg, int priority) {
        if( debugMode ) {
            Log.println(priority, "yocity", msg);
        }
    }

    public final static void  log ( String tag, String msg, int priority) {
        if( debugMode ) {
            Log.println(priority, tag, msg);
        }
    }
    /**
     * A scale of zero or below falls back to 1. For example, 201x100 at 0.5 gives 100x50, because
     * the int cast truncates 100.5. Returns null on IOException, and the finally block closes the
     * stream.
     */
    public static Bitmap getBitmapFromAsset(Context context, String fileName, float scale){
        Bitmap tmp;
        InputStream ims = null;
        try {
            ims = context.getAssets().open(fileName);
            tmp = BitmapFactory.decodeStream(ims);
            if( scale <= 0.0f ) {
                scale = 1.0f;
            }

            return Bitmap.createScaledBitmap(tmp,(int)(tmp.getWidth()*scale),( int)(tmp.getHeight()*scale),true );
        }
        catch(IOException ex){
            return null;
        }
        finally {
            if( ims != null ) {

                try {
                    ims.close();
                } catch (IOException e) {}
                ims = null;
            }
        }
    }

    /**
     * Class.getResourceAsStream resolves the name relative to the package of cls unless it starts
     * with a slash. A missing resource returns null, and the scaling works as in
     * getBitmapFromAsset.
     */
    public static Bitmap getBitmapFromPackage(Class cls, String fileName, float scale){
        Bitmap tmp;
        InputStream ims = null;
            ims = cls.getResourceAsStream(fileName);
        if( ims == null ) {
            return null;
        }
            tmp = BitmapFactory.decodeStream(ims);
        if( scale <= 0.0f ) {
            scale = 1.0f;
        }
        try {
            ims.close();
        } catch (IOException e) {
            ims = null;
        }

        return Bitmap.createScaledBitmap(tmp,(int)(tmp.getWidth()*scale),( int)(tmp.getHeight()*scale),true );
    }

    /**
     * Reads in 4096-byte chunks until read returns 0 or less and decodes with the platform default
     * charset. An empty asset gives an empty string, and any exception gives null.
     */
    public static String getStringFromTextAsset(Context context, String fileName) {
        String content="";
        InputStream ims = null;
        try {
            ims = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte buffer[] = new byte[4096];
            int len;
            while ((len = ims.read(buffer)) > 0)
                out.write(buffer, 0, len);
            ims.close();
            content = new String(out.toByteArray());
        } catch(Exception e) {
            System.out.println(e);
            return  null;
        }
        return content;
    }
}
