package anews.com.views.news;

import anews.com.utils.AppFragment;

/**
 * A page of the full-news pager; the activity tells it when it becomes the selected page.
 */
public abstract class AbsFullNewsFragment extends AppFragment {

    public void onPageSelected() {
    }
}
