/*
 * Lets a screen tell whether the soft keyboard should be hidden.
 */
package anews.com.interfaces;

public interface HidingKeyboard {
    boolean isNeedHideKeyboard();
}
