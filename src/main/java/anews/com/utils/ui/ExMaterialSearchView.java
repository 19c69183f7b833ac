package anews.com.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

/**
 * The search field of the main screen; lets the screen style the text field itself.
 */
public class ExMaterialSearchView extends MaterialSearchView {

    public ExMaterialSearchView(Context context) {
        super(context);
    }

    public ExMaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExMaterialSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TextView getSearchTextView() {
        return mSearchSrcTextView;
    }
}
