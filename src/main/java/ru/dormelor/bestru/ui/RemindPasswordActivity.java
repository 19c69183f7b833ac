/*
 * Password-reset screen: validates the email, posts it to the reset endpoint on a background task,
 * and reduces the JSON reply to one status code that is shown as a toast. While the request runs,
 * the button is swapped for an animated preloader. A 200 result finishes the activity with
 * RESULT_OK.
 */
package ru.dormelor.bestru.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import anews.com.R;

import com.andreabaccega.widget.FormEditText;

import org.json.JSONObject;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import ru.dormelor.bestru.logger.L;
import ru.dormelor.bestru.utill.http.HttpUtil;

public class RemindPasswordActivity extends ActionBarActivity implements View.OnClickListener {
    private FormEditText mETEmail;
    private Button mBtnRemind;
    private ImageView mLoadingImg;
    private AnimationDrawable mLoadingAnimation;

    private boolean isRemind = false;
    private Context mContext;

    private static final String TAG = RegistrationAnewsAccountActivity.class.getSimpleName();

    /**
     * mContext lets the anonymous task build HttpUtil and show toasts with the activity as the
     * Context.
     */
    public RemindPasswordActivity() {
        mContext = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_remind_password_anews_account);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        Drawable logo = getResources().getDrawable(R.drawable.actionbar_icon);
        actionBar.setLogo(logo);
        actionBar.setTitle(R.string.str_activity_title_remind);

        mETEmail = (FormEditText) findViewById(R.id.activity_remind_password_anews_account_et_email);
        mBtnRemind = (Button) findViewById(R.id.activity_remind_password_anews_btn_remind);
        mLoadingImg = (ImageView) findViewById(R.id.activity_remind_password_loading_img);
        // The preloader drawable must be the background before getBackground is cast to
        // AnimationDrawable below.
        mLoadingImg.setBackgroundResource(R.drawable.preloader);

        mBtnRemind.setOnClickListener(this);
        mLoadingAnimation = (AnimationDrawable) mLoadingImg.getBackground();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // The request starts only for a valid email, and the animation and keyboard hiding follow
        // it. A click while a request runs starts no new request, because remindPassword checks
        // isRemind.
        if (checkValidate()) {
            remindPassword();
            startAnimation();
            //Hide keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mETEmail.getWindowToken(), 0);
        }
    }

    /**
     * Swaps the button for the loading image on the UI thread. Starting the animation is posted to
     * the image so it runs after the view is made visible, and the isRunning check avoids
     * restarting an animation that is already running.
     */
    void startAnimation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingImg.setVisibility(View.VISIBLE);
                mBtnRemind.setVisibility(View.GONE);

                // mLoadingAnimation is AnimationDrawable
                mLoadingImg.post(new Runnable() {
                    public void run() {
                        if (!mLoadingAnimation.isRunning()) {
                            mLoadingAnimation.start();
                        }
                    }
                });
            }
        });
    }

    /**
     * Called from onPostExecute on the UI thread. It restores the button and hides the image, with
     * the stop posted to the image's queue.
     */
    void stopAnimation() {
        mBtnRemind.setVisibility(View.VISIBLE);
        mLoadingImg.post(new Runnable() {
            public void run() {
                mLoadingAnimation.stop();
            }
        });
        mLoadingImg.setVisibility(View.GONE);
    }


    private void remindPassword() {
        // isRemind allows one request at a time and is cleared in onPostExecute.
        if (!isRemind) {
            isRemind = true;

            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... params) {
                    HttpUtil http = new HttpUtil(mContext);
                    MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();

                    parameters.add("email", mETEmail.getText().toString());

                    try {
                        ResponseEntity<String> res = http.postRequest("https://www.portal.example/api/init_password_reset/", parameters);
                        if (HttpUtil.isValidStatusCode(res)) {
                            JSONObject jsObject = new JSONObject(res.getBody());
                            // Reduces the reply to a code. Status "ok", or no "code" key, gives
                            // 200; otherwise the code is the "code" value, or -1 if it is not a
                            // number. For example, {"status":"error","code":998} gives 998, while
                            // {"status":"ok","code":998} gives 200.
                            String status = jsObject.optString("status", "cancel");
                            int code = -1;
                            if ("ok".equalsIgnoreCase(status) || jsObject.has("code") == false) {
                                code = 200;
                            } else {
                                code = jsObject.optInt("code", -1);
                            }
                            return code;
                        }
                    } catch (Exception e) {
                        L.e(e);
                    }
                    // An invalid HTTP status, a body that is not JSON, or any other exception
                    // yields 500, which falls through to the generic error toast.
                    return 500;
                }

                @Override
                protected void onPostExecute(Integer statusCode) {
                    super.onPostExecute(statusCode);

                    stopAnimation();
                    isRemind = false;

                    // A 200 toasts the sent-to-email message and finishes with RESULT_OK. A 998
                    // reports a bad email. Every other code, including -1 and 500, shows
                    // err_on_request.
                    switch (statusCode) {
                        case 200:
                            Toast.makeText(mContext, R.string.str_send_remind_on_email, Toast.LENGTH_LONG).show();
                            setResult(RESULT_OK);
                            finish();
                            break;
                        case 998:
                            Toast.makeText(mContext, R.string.error_email, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            Toast.makeText(mContext, R.string.err_on_request, Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            }.execute();
        }
    }

    /**
     * Only the email field is checked, through FormEditText.testValidity.
     */
    private boolean checkValidate() {
        boolean result = true;

        result &= mETEmail.testValidity();

        return result;
    }
}
