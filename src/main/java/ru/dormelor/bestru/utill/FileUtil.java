package ru.dormelor.bestru.utill;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import ru.dormelor.bestru.logger.L;

/**
 * Serialized objects in the app's private files.
 */
public class FileUtil {

	/** The object stored under the name, or null when there is none or it cannot be read. */
	public static Object readObjectFromFile(Context context, String name) {
		try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(name))) {
			return in.readObject();
		} catch (FileNotFoundException e) {
			return null;
		} catch (Exception e) {
			L.e(e);
			return null;
		}
	}

	public static boolean witeObjectToFile(Context context, Object object, String name) {
		try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE))) {
			out.writeObject((Serializable) object);
			return true;
		} catch (Exception e) {
			L.e(e);
			return false;
		}
	}

	public static boolean deleteFile(Context context, String name) {
		return context.deleteFile(name);
	}
}
