/* Stand-in for ActionBar-PullToRefresh 0.9's Options (not served): how far (share of the view's height) a pull must go. */
package uk.co.senab.actionbarpulltorefresh.library;

public class Options {
    float refreshScrollDistance = 0.5f;

    public static Builder create() {
        return new Builder();
    }

    public static class Builder {
        private final Options mOptions = new Options();

        public Builder scrollDistance(float refreshScrollDistance) {
            mOptions.refreshScrollDistance = refreshScrollDistance;
            return this;
        }

        public Options build() {
            return mOptions;
        }
    }
}
