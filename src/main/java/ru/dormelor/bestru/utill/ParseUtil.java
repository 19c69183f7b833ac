/*
 * Replaces only the first occurrence of a placeholder, either in a new string or in a given
 * StringBuilder in place.
 */
package ru.dormelor.bestru.utill;

public class ParseUtil {
	
	public static String varReplace(String text, String varName, String varValue){
		StringBuilder templateText = new StringBuilder(text);
		int indexOf = templateText.indexOf(varName);
		// For "Hi {n}" and "{n}", the range is 3 to 6 and "Bob" gives "Hi Bob". If the name is
		// absent, the start is -1 and replace throws StringIndexOutOfBoundsException.
		int count = indexOf + varName.length();
		templateText.replace(indexOf, count, varValue);
		return templateText.toString();
	}
	
	public static void varReplace(StringBuilder text, String varName, String varValue){
		int indexOf = text.indexOf(varName);
        int count = indexOf + varName.length();
        text.replace(indexOf, count, varValue);
	}
}
