/*
 * Copies a picked image from a content Uri into one file in the app's files directory, then flags
 * the new image in the shared preference store; hasImage and loadImage read that same file back.
 * The image file only appears through the final rename, so a reader sees either the previous image
 * or the complete new one.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps the background image in the app's private storage. Saving raises hasnewimage, which the
 * running wallpaper engine's listener answers by reloading the image.
 */
public class ImageStore {
    public static final String FILE_NAME = "background_image";

    /**
     * Always the same path, so save, check and load meet on one file, and each new save replaces
     * the old image.
     */
    public File imageFile(Context c) {
        return new File(c.getFilesDir(), FILE_NAME);
    }

    /**
     * A null Uri and a resolver that gives no stream both end as IOException, before any file is
     * touched.
     */
    public void saveImage(Uri uri, Context c) throws IOException {
        InputStream in = uri == null ? null : c.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        // Copied beside the stored image first, so a failed copy leaves no broken image behind.
        File part = new File(c.getFilesDir(), FILE_NAME + ".part");
        try (InputStream input = in; OutputStream out = new FileOutputStream(part)) {
            // Copies in 8192-byte chunks until read signals the end with -1, so images of any size
            // pass through.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            part.delete();
            throw e;
        }
        // The rename puts the complete copy in place of any earlier image.
        if (!part.renameTo(imageFile(c))) {
            throw new IOException("Cannot store " + uri);
        }
        // Listeners hear only changes, so the flag is removed first: a flag that no engine cleared
        // still signals the new image.
        SharedPreferences prefs = c.getSharedPreferences("velronor.borderlight", Context.MODE_PRIVATE);
        prefs.edit().remove("velronor.borderlight.hasnewimage").apply();
        prefs.edit().putBoolean("velronor.borderlight.hasnewimage", true).apply();
    }

    public boolean hasImage(Context c) {
        return imageFile(c).isFile();
    }

    /** Decodes the stored image, or gives null when there is none. */
    public Bitmap loadImage(Context c) {
        // BitmapFactory gives null for a file it cannot decode, so callers get null both for no
        // image and for an unreadable one.
        return hasImage(c) ? BitmapFactory.decodeFile(imageFile(c).getPath()) : null;
    }
}
