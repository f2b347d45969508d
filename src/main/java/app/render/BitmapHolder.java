/*
 * Wraps one Android Bitmap, built in one of four ways: a blank RGB_565 image of a given size, a
 * crop of another holder in one of eight orientations, or a decode of an asset stream or of a byte
 * range. Drawing into the image goes through a CanvasPainter that getCanvas makes on first use and
 * then keeps, so every caller shares its paint and color. Width, height and recycle read the
 * wrapped bitmap each time they are called.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;

import app.asset.AssetLoader;

public class BitmapHolder {
    static Matrix identityMatrix;
    private Bitmap bitmap;
    /**
     * Row-major 3x3 values for Matrix.setValues: this one maps (x, y) to (-x, y), a left-right
     * flip, and the next maps it to (x, -y), a top-bottom flip.
     */
    private static float[] mirrorXValues = {-1, 0, 0, 0, 1, 0, 0, 0, 1};
    private static float[] mirrorYValues = {1, 0, 0, 0, -1, 0, 0, 0, 1};
    private static Matrix mirrorXMatrix = new Matrix();
    private static Matrix mirrorYMatrix = new Matrix();
    private CanvasPainter canvasWrapper;

    static {
        // Runs once when the class loads, so the shared mirror matrices are set before any crop
        // uses them.
        mirrorXMatrix.setValues(mirrorXValues);
        mirrorYMatrix.setValues(mirrorYValues);
        identityMatrix = new Matrix();
    }

    private BitmapHolder(Bitmap bitmap){
        this.bitmap = bitmap;
    }

    public static BitmapHolder create(int width, int height) {
        // RGB_565 keeps no alpha channel, and a bitmap made this way is mutable, so it can back
        // the Canvas built in getCanvas.
        Bitmap created = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        return new BitmapHolder(created);
    }

    /**
     * Copies the width by height region at (x, y) and orients it by code: 0 none, 1 top-bottom
     * flip, 2 left-right flip, 3 a 180 degree turn, 5 a 90 degree turn, 6 a 270 degree turn, and 4
     * and 7 a top-bottom flip followed by a 90 or 270 degree turn. For codes 4 to 7 the result is
     * height wide and width tall, so a 16x8 region comes out 8x16. Any other code leaves the
     * bitmap null.
     */
    public static BitmapHolder cropTransformed(BitmapHolder source, int x, int y, int width, int height, int transform) {
        Bitmap bitmap = null;
        Bitmap sourceBitmap = source.getBitmap();
        // A new Matrix for each call; only the static mirror matrices are shared between calls.
        Matrix matrix = new Matrix();
        switch(transform) {
            case 0:
                bitmap =  Bitmap.createBitmap(sourceBitmap, x, y, width, height);
                break;
            case 1:
                matrix.reset();
                matrix.postConcat(mirrorYMatrix);
                bitmap =  Bitmap.createBitmap(sourceBitmap, x, y, width, height, matrix, true);
                break;
            case 2:
                matrix.reset();
                matrix.postConcat(mirrorXMatrix);
                bitmap =  Bitmap.createBitmap(sourceBitmap, x, y, width, height, matrix, true);
                break;
            case 3:
                matrix.reset();
                matrix.postRotate(180.0F);
                bitmap =  Bitmap.createBitmap(sourceBitmap, x, y, width, height, matrix, true);
                break;
            case 4:
                matrix.reset();
                // postConcat and then postRotate apply the flip first and the turn second.
                matrix.postConcat(mirrorYMatrix);
                matrix.postRotate(90.0F);
                bitmap =  Bitmap.createBitmap(sourceBitmap, x, y, width, height, matrix, true);
                break;
            case 5:
                matrix.reset();
                matrix.postRotate(90.0F);
                bitmap =  Bitmap.createBitmap(sourceBitmap, x, y, width, height, matrix, true);
                break;
            case 6:
                matrix.reset();
                matrix.postRotate(270.0F);
                bitmap =  Bitmap.createBitmap(sourceBitmap, x, y, width, height, matrix, true);
                break;
            case 7:
                matrix.reset();
                matrix.postConcat(mirrorYMatrix);
                matrix.postRotate(270.0F);
                bitmap =  Bitmap.createBitmap(sourceBitmap, x, y, width, height, matrix, true);
                break;
            default:
                break;
        }

        return new BitmapHolder(bitmap);
    }

    public static BitmapHolder fromAsset(String path) throws IOException {
        InputStream stream = AssetLoader.openAsset(path);
        if (stream == null) {
            // A null stream becomes an IOException whose message carries the path.
            throw new IOException("for " + path);
        } else {
            // If decoding fails, the holder gets a null bitmap and no exception is thrown.
            Bitmap decoded = BitmapFactory.decodeStream(stream);
            // The stream is closed once decodeStream returns, whether or not it produced a bitmap.
            stream.close();
            return new BitmapHolder(decoded);
        }
    }

    public static BitmapHolder fromBytes(byte[] data, int offset, int length) {
        // decodeByteArray reads length bytes from offset and returns null when they do not decode;
        // the holder then wraps null.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length);
        return new BitmapHolder(bitmap);
    }

    /**
     * Builds the painter on the first call and returns the same one afterwards, so color, alpha
     * and clip set through it carry over to the next caller. Only a mutable bitmap can back a
     * Canvas.
     */
    public CanvasPainter getCanvas() {
        if(canvasWrapper == null) {
            Canvas canvas = new Canvas();
            canvas.setBitmap(bitmap);
            canvasWrapper = new CanvasPainter(canvas);
        }

        return canvasWrapper;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight(){
        return bitmap.getHeight();
    }

    public Bitmap getBitmap(){
        return bitmap;
    }

    public void recycle() {
        // The isRecycled check makes any call after the first do nothing.
        if(!bitmap.isRecycled()){
            bitmap.recycle();
        }
    }
}
