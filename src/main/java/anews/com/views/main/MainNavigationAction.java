package anews.com.views.main;

/**
 * A move between bottom tabs started from elsewhere: the tab it went to and where it came from.
 */
public class MainNavigationAction {

    private int mTo;
    private int mFrom;

    public MainNavigationAction(int to, int from) {
        this.mTo = to;
        this.mFrom = from;
    }

    public int getFrom() {
        return mFrom;
    }
}
