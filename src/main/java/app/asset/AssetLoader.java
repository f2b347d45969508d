/*
 * Opens named assets through the Resources that the DisplaySurface constructor stores, so a
 * surface must exist first; openDataStream wraps openAsset's stream in a DataInputStream.
 */
package app.asset;

import app.render.DisplaySurface;

import java.io.DataInputStream;
import java.io.InputStream;

public class AssetLoader {

    public static DataInputStream openDataStream(String name) {
        return new DataInputStream(openAsset(name));
    }

    public static InputStream openAsset(String name) {
        try {
            return DisplaySurface.resources.getAssets().open(name);

        } catch (Throwable t) {
            // Any failure, including a checked IOException, reaches callers unchanged and
            // undeclared.
            throw rethrow(t);

        }
    }

    // throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T)t;
    }
}
