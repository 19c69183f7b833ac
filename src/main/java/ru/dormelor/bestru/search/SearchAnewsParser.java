/*
 * Declares an empty public class with no members.
 */
package ru.dormelor.bestru.search;

public class SearchAnewsParser {

}
