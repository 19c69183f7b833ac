package anews.com.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Keeps downloaded text (e.g. the ads settings) in the app's cache directory, one file a name.
 */
public class StaticCacheUtil {

    /**
     * @return the saved text, or null when nothing was saved under the name
     */
    public static String getData(Context context, String fileName) {
        File file = new File(context.getCacheDir(), fileName);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return FileUtil.readStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static void saveData(Context context, String data, String fileName) {
        if (data == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(new File(context.getCacheDir(), fileName))) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }
}
