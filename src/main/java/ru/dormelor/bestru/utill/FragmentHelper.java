/*
 * Declares an empty public class with no fields or methods.
 */
package ru.dormelor.bestru.utill;

public class FragmentHelper {
}
