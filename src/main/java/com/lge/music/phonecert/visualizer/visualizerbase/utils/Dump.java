/*
 * Captures an OpenGL framebuffer region that starts at the origin into a Bitmap and writes it as a
 * JPEG under a dumpvisualizer folder on external storage. BitmapDump reads the pixels and hands
 * the Bitmap to the private dump helper. That helper creates the folder if it is absent and names
 * each file with System.nanoTime(), so repeated captures get distinct names.
 */
package com.lge.music.phonecert.visualizer.visualizerbase.utils;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.IntBuffer;

public class Dump {
    
    /**
     * Returns false for a null bitmap or when opening or writing the stream throws, and otherwise
     * returns what Bitmap.compress reported; the stream is closed in finally either way.
     */
    private static boolean dump(String dirPath, Bitmap bitmap) {
        if (bitmap == null)
            return false;
        
        File f = new File(dirPath);
        if (!f.exists())
            f.mkdir();

        boolean result = false;
        OutputStream os = null;
        try {
            os = new FileOutputStream(dirPath + "/" + System.nanoTime() + ".jpg");
            result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            Log.e("TEST", "saveJpegDataToFile  success?? : "+result);
        }
        catch (Exception e) {
            Log.e("TEST","saveJpegDataToFile : " + e.getMessage());
            return false;
        }
        finally {
            if (os != null) {
                try {
                    os.close();
                }
                catch (IOException e) {
                    Log.e("TEST",e.getMessage());
                }
            }
        }
        return result;
    }
    
    public static void BitmapDump(int width, int height) {
        // Pack alignment 1 removes row padding, so width*height ints hold exactly one four-byte
        // pixel each.
        GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 1);
        
        IntBuffer pixelBuffer = IntBuffer.allocate(width*height);
        int[] pixels = new int[width*height];

        // Reads from whatever framebuffer is bound in the GL context current on the calling
        // thread, so this must run on the GL thread.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        
        IntBuffer b = (IntBuffer)pixelBuffer;
        b.get(pixels);
        
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);                
        String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/dumpvisualizer";
        Dump.dump(folderPath, bitmap);
    }
    
}
