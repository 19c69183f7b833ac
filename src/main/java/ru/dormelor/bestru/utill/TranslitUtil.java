package ru.dormelor.bestru.utill;

/**
 * Cyrillic to Latin transliteration, used for the lowercase search titles (title_lowercase).
 */
public class TranslitUtil {

	private static final String CYRILLIC = "абвгдеёжзийклмнопрстуфхцчшщъыьэюяАБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ";
	private static final String[] LATIN = { "a", "b", "v", "g", "d", "e", "e", "zh", "z", "i", "y", "k", "l", "m",
			"n", "o", "p", "r", "s", "t", "u", "f", "h", "ts", "ch", "sh", "sch", "", "y", "", "e", "yu", "ya" };

	/** Each Cyrillic letter becomes its Latin spelling (in its case); other characters stay. */
	public static String translitCyrilicToLatin(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder result = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			int index = CYRILLIC.indexOf(ch);
			if (index < 0) {
				result.append(ch);
			} else if (index < LATIN.length) {
				result.append(LATIN[index]);
			} else {
				String latin = LATIN[index - LATIN.length];
				result.append(latin.isEmpty() ? latin : Character.toUpperCase(latin.charAt(0)) + latin.substring(1));
			}
		}
		return result.toString();
	}
}
