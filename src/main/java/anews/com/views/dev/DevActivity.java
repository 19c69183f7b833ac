package anews.com.views.dev;

import android.os.Bundle;

import anews.com.R;
import anews.com.utils.AppActivity;

/**
 * The developers' panel that the dev notification opens.
 */
public class DevActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev_activity);
    }
}
