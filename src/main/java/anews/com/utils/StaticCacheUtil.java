package anews.com.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Server answers kept as files in the application's files directory.
 */
public class StaticCacheUtil {

    /**
     * The saved text, or null when nothing was saved under that name.
     */
    public static String getData(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) return null;
        try (FileInputStream inputStream = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int count = inputStream.read(bytes, read, bytes.length - read);
                if (count < 0) break;
                read += count;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveData(Context context, String data, String fileName) {
        try (FileOutputStream outputStream = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
            outputStream.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
