/*
 * A HashMap from query-parameter names to values, used to build GET query strings.
 */
package ru.dormelor.bestru.utill.http;

import java.util.HashMap;

public class GetKeyValue extends HashMap<String, String> {
}
