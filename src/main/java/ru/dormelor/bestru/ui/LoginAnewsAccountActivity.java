/*
 * Signs a user in with a login and a password against a remote login endpoint. A click on the
 * enter button validates both fields, then a background task posts them as form parameters. The
 * task returns the response body, or null on a bad status or any exception, and User turns it into
 * a result code. The activity result stays RESULT_CANCELED unless the code is 200, when it becomes
 * RESULT_OK and the screen closes.
 */
package ru.dormelor.bestru.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import anews.com.R;

import com.andreabaccega.widget.FormEditText;

import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.logger.L;
import ru.dormelor.bestru.utill.http.HttpUtil;

public class LoginAnewsAccountActivity extends ActionBarActivity implements
		View.OnClickListener {
	private static final String TAG = LoginAnewsAccountActivity.class
			.getSimpleName();

	private FormEditText mETLogin;
	private FormEditText mETPassword;
	private Button mBtnLogin;

	private Context mContext = this;
	/**
	 * True while a login request is running; set in login and cleared in onPostExecute, which runs
	 * on the main thread.
	 */
	private boolean isLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_anews_account);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		Drawable logo = getResources().getDrawable(R.drawable.actionbar_icon);
		actionBar.setLogo(logo);
		actionBar.setTitle(R.string.str_activity_title_enter);
		// The default result, so leaving by back or home reports a cancellation to the caller.
		setResult(RESULT_CANCELED);

		mETLogin = (FormEditText) findViewById(R.id.activity_login_anews_account_et_email);
		mETPassword = (FormEditText) findViewById(R.id.activity_login_anews_account_et_pwd);
		mBtnLogin = (Button) findViewById(R.id.activity_login_anews_btn_enter);

		findViewById(R.id.activity_login_anews_account_tv_remind_pwd)
				.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			isHandled = super.onOptionsItemSelected(item);
			break;
		}
		return isHandled;
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {
		case R.id.activity_login_anews_account_tv_remind_pwd:
			// Opens the password reminder screen and leaves this one open underneath.
			Intent remindPasswordIntent = new Intent(mContext, RemindPasswordActivity.class);
			startActivity(remindPasswordIntent);
			break;
		case R.id.activity_login_anews_btn_enter:
			if (checkValidate()) {
				login();
			}
			break;
		default:
			break;
		}
	}

	private boolean checkValidate() {
		boolean isError = false;

		// Both fields are tested even when the first fails, because |= does not short-circuit; the
		// method returns true only when both pass.
		isError |= !mETLogin.testValidity();
		isError |= !mETPassword.testValidity();

		return !isError;
	}

	private void login() {
		// Ignores further taps while a request is in flight, so a double tap sends one request.
		if (!isLogin) {
			isLogin = true;
			new AsyncTask<Void, Void, String>() {
	
				@Override
				protected String doInBackground(Void... params) {
					HttpUtil http = new HttpUtil(mContext);
					MultiValueMap<String, String> parameters = new LinkedMultiValueMap<String, String>();
					parameters.add("username", mETLogin.getText().toString());
					parameters.add("password", mETPassword.getText().toString());
					try {
						ResponseEntity<String> res = http.postRequest(
								"https://www.portal.example/api/login/", parameters);
						// Only a status accepted by HttpUtil.isValidStatusCode returns the body; a
						// rejected status or a logged exception both end in null.
						if (HttpUtil.isValidStatusCode(res)){
							return res.getBody();
						}
					} catch (Exception e) {
						L.e(e);
					}
					return null;
				}
	
				@Override
				protected void onPostExecute(String responce) {
					isLogin =false;
					// The response can be null here, and User maps it to a code.
					int code = User.getInstance(getApplicationContext()).authByProfileResponce(responce);
					// 100: wrong login data, 200: authorized
					switch (code) {
						case 100:
							Toast.makeText(mContext, R.string.err_entered_incorect_params, Toast.LENGTH_LONG).show();
							break;
						case 200:
							setResult(RESULT_OK);
							finish();
							break;
						default:
							// Any code other than 100 or 200 shows a generic request error and
							// keeps the screen open for another try.
							Toast.makeText(mContext, R.string.err_on_request, Toast.LENGTH_LONG).show();
							break;
					}
					
				}
		}.execute();
		}
	}

}
