/*
 * Doubles single quotes for SQL string literals, so "it's" becomes "it''s".
 */
package ru.dormelor.bestru.utill;

public class SQLUtil {
    public static String doublingApostrophe(String originText) {
        String resultString = originText.replaceAll("'", "''");
        return resultString;
    }
}
