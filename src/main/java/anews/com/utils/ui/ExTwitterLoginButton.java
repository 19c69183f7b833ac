/*
 * Restyles the Twitter login button with the app's logo, a fixed "TWITTER" label, white bold text
 * and its own background. Every constructor calls init, so the styling applies however the view is
 * created, including from layout XML.
 */
package anews.com.utils.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import anews.com.R;

import com.twitter.sdk.android.core.identity.TwitterLoginButton;

public class ExTwitterLoginButton extends TwitterLoginButton {
    public ExTwitterLoginButton(Context context) {
        super(context);
        init();
    }

    public ExTwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExTwitterLoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        final Resources resources = getResources();
        super.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_twitter_logo, 0, 0, 0);
        super.setText("TWITTER");
        super.setTextColor(resources.getColor(R.color.tw__solid_white));
        // getDimensionPixelSize already returns pixels, so the size is set in COMPLEX_UNIT_PX to
        // avoid scaling it a second time.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.tw__login_btn_text_size));
        super.setTypeface(Typeface.DEFAULT_BOLD);
        super.setBackgroundResource(R.drawable.button_auth_twitter_normal);
            // All-caps is applied only on API level 21 and above, while the label text is already
            // upper case everywhere.
            if (Build.VERSION.SDK_INT >= 21) {
                super.setAllCaps(true);
            }
    }
}
