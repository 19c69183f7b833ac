/*
 * Receives the id of the subscription help item that was clicked.
 */
package anews.com.interfaces;

public interface OnSubsHelpClickListener {
    void onSubsHelpClicked(int id);
}
