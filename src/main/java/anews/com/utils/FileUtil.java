/*
 * Reads a raw resource into a string: readRawTextFile opens the resource and closes it through
 * try-with-resources, and readStream copies any stream into memory and decodes it as UTF-8.
 */
package anews.com.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {

    /**
     * @return the text of a res/raw file, or null when it cannot be read
     */
    public static String readRawTextFile(Context context, int rawResId) {
        try (InputStream in = context.getResources().openRawResource(rawResId)) {
            return readStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Package-private so StaticCacheUtil can reuse it; it leaves closing the stream to the caller.
     */
    static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
