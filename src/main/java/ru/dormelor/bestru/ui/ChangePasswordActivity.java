/*
 * Lets the user set a new password by typing it twice and sending both values to the server. A
 * click runs tryToChangePassword, which checks the fields on the UI thread and, if they pass,
 * starts ChangePasswordTask. The task shows the loading dialog, calls changePassword on a worker
 * thread, then hides the dialog. On success it shows a toast and closes the screen; on failure it
 * shows a toast and keeps the screen open. showLoading and hideLoading share the single
 * loadingDialog field.
 */
package ru.dormelor.bestru.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import anews.com.R;

import com.andreabaccega.widget.FormEditText;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import ru.dormelor.bestru.ui.fragment.LoadingDialogFragment;
import ru.dormelor.bestru.utill.InternetStatus;
import ru.dormelor.bestru.utill.http.HttpUtil;

public class ChangePasswordActivity extends ActionBarActivity {

	private FormEditText mNewPassword, mConfirmPassword;
	private Button mChangeBtn;
	/**
	 * Created the first time showLoading runs and reused after that; hideLoading does nothing
	 * while it is still null.
	 */
	private LoadingDialogFragment loadingDialog;
	
	private View.OnClickListener changePasswordListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			tryToChangePassword();
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activty_change_password);
		// Must follow setContentView because findViewById searches the inflated layout; called
		// earlier, the field lookups would return null and setting the listener would fail.
		initViews();
		getSupportActionBar().setTitle(getResources().getString(R.string.str_change_password));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	private void initViews() {
		mNewPassword = (FormEditText) findViewById(R.id.activity_change_password_new);
		mConfirmPassword = (FormEditText) findViewById(R.id.activity_change_password_confirm);
		mChangeBtn = (Button) findViewById(R.id.activity_change_password_btn);
		mChangeBtn.setOnClickListener(changePasswordListener);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow enabled in onCreate simply closes this screen.
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Checks run in order and stop at the first failure, so only one toast appears: with both
	 * fields empty the missing new password is reported, and "abc" against "abd" reports a
	 * mismatch. Only when all checks pass is the task started, with the new password first,
	 * matching params[0] and params[1] in doInBackground.
	 */
	private void tryToChangePassword() {
		String newPassword = mNewPassword.getText().toString();
		String confirmPassword = mConfirmPassword.getText().toString();
		
		if (TextUtils.isEmpty(newPassword)) {
			Toast.makeText(this, getResources().getString(R.string.str_password_not_entered), Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(confirmPassword)) {
			Toast.makeText(this, R.string.str_confirm_password_not_entered, Toast.LENGTH_LONG).show();
		} else if (!newPassword.equals(confirmPassword)) {
			Toast.makeText(this, R.string.str_passwords_not_equal, Toast.LENGTH_LONG).show();
		} else {
			ChangePasswordTask changePasswordTask = new ChangePasswordTask();
			changePasswordTask.execute(newPassword, confirmPassword);
		}
	}
	
	/**
	 * Runs on the worker thread from doInBackground, so it must not touch views. Returns true only
	 * when the device is online, the POST returns without throwing and the body is a JSON object
	 * whose "status" equals "ok" ignoring case. Being offline, any exception from the request, an
	 * empty body, unparsable JSON or any other status all yield false.
	 */
	private boolean changePassword(final String password, final String confirmPassword) {
		InternetStatus internetStatus = new InternetStatus(this);
		
		if (internetStatus.isOnline()) {
			HttpUtil httpUtil = new HttpUtil(this);
			
			MultiValueMap<String, String> passwordMap = new LinkedMultiValueMap<String, String>();
			// Both values are sent as form fields under these keys, in insertion order.
			passwordMap.add("password", password);
			passwordMap.add("password_confirm", confirmPassword);
			
			ResponseEntity<String> response;
			try {
				response = httpUtil.postRequest("https://www.portal.example/api/change_password/", passwordMap);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
			if (!TextUtils.isEmpty(response.getBody())) {
				try {
					JSONObject jsonResponse = new JSONObject(response.getBody());
					// optString yields an empty string when "status" is absent, so a body such as
					// {"error":"x"} falls through to false instead of throwing.
					if ("ok".equalsIgnoreCase(jsonResponse.optString("status"))) {
						return true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return false;
	}
	
	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = LoadingDialogFragment.newInstance(null, getResources().getString(R.string.str_please_waiting));
		}
		
		loadingDialog.show(getSupportFragmentManager(), "loading");
	}
	
	private void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
	
	private class ChangePasswordTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			showLoading();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			// Parameters arrive in the order given to execute: new password, then confirmation.
			return changePassword(params[0], params[1]);
		}
		
		@Override
		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);
			
			// Dismissed before either toast, so the dialog never outlives the request.
			hideLoading();
			
			if (success) {
				Toast.makeText(ChangePasswordActivity.this, R.string.str_password_changed, Toast.LENGTH_LONG).show();
				// The screen closes only on success; after a failure the typed values stay in
				// place for another attempt.
				ChangePasswordActivity.this.finish();
			} else {
				Toast.makeText(ChangePasswordActivity.this, R.string.str_password_not_changed, Toast.LENGTH_LONG).show();
			}
		}
	}
}
