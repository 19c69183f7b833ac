package anews.com.views.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import anews.com.R;

/**
 * The ad page between posts; the pager gives it width only once an ad is loaded.
 */
public class FullNewsAdFragment extends AbsFullNewsFragment {

    public static FullNewsAdFragment newInstance() {
        return new FullNewsAdFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ads_news, container, false);
    }
}
