/*
 * Registration form that validates name, email and password, posts them to the registration
 * endpoint on a background task, and hands the response body to the User singleton, which returns
 * a code. A code of 200 finishes with RESULT_OK; any other code shows a toast and keeps the form
 * open. The email field is prefilled with the first Google account name on the device.
 */
package ru.dormelor.bestru.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import anews.com.R;

import com.andreabaccega.formedittextvalidator.AndValidator;
import com.andreabaccega.formedittextvalidator.Validator;
import com.andreabaccega.widget.FormEditText;

import java.util.LinkedList;
import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.logger.L;
import ru.dormelor.bestru.utill.http.HttpUtil;

public class RegistrationAnewsAccountActivity extends ActionBarActivity implements View.OnClickListener {
	private static final String TAG = RegistrationAnewsAccountActivity.class.getSimpleName();
	private Button mBtnRegistration;
	private FormEditText mETName;
	private EditText mETSurname;
	private FormEditText mETEmail;
	private FormEditText mETPassword;

	private boolean isRegistration = false;
	private Context mContext;

	/**
	 * mContext is set in the constructor so that the anonymous task and showError can use the
	 * activity as a Context.
	 */
	public RegistrationAnewsAccountActivity() {
		mContext = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_registration_new_account);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setHomeButtonEnabled(true);

        Drawable logo = getResources().getDrawable(R.drawable.actionbar_icon);
        actionBar.setLogo(logo);

		actionBar.setTitle(R.string.str_activity_title_registration_anews_account);

		// The caller sees RESULT_CANCELED unless a registration later succeeds and overrides it.
		setResult(RESULT_CANCELED);

		mBtnRegistration = (Button) findViewById(R.id.activity_registration_new_account_btn_reg);
		mETName = (FormEditText) findViewById(R.id.activity_registration_new_account_et_name);
		// The first name must contain a non-blank character, since leading and trailing spaces are
		// ignored; the value sent is trimmed too.
		mETName.addValidator(new AndValidator(new Validator(
				getString(R.string.error_field_must_not_be_empty)) {

			@Override
			public boolean isValid(EditText et) {
				return et.getText().toString().trim().length() > 0;
			}
		}));
		mETSurname = (EditText) findViewById(R.id.activity_registration_new_account_et_surname);
		mETEmail = (FormEditText) findViewById(R.id.activity_registration_new_account_et_email);
		mETEmail.setText(getEmail());

		mETPassword = (FormEditText) findViewById(R.id.activity_registration_new_account_et_pwd);
		// The password needs at least six characters, counted untrimmed: "abcde" fails and
		// "abcdef" passes.
		mETPassword.addValidator(new AndValidator(new Validator(getString(R.string.password_is_short)) {

			@Override
			public boolean isValid(EditText et) {
				return et.getText().length() > 5;
			}
		}));

		mBtnRegistration.setOnClickListener(this);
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
		// isRegistration blocks a second request while one is in flight. It is set only after
		// validation passes and is reset in onPostExecute, whatever the outcome.
		if (!isRegistration && checkCorrect()) {
			isRegistration = true;

			//Hide keyboard
			InputMethodManager imm = (InputMethodManager)getSystemService(
				      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mETEmail.getWindowToken(), 0);

			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					HttpUtil http = new HttpUtil(mContext);
					MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();

					parameters.add("first_name", mETName.getText().toString().trim());
					parameters.add("password", mETPassword.getText().toString());
					parameters.add("email", mETEmail.getText().toString());
					// last_name is sent only when the surname field is non-empty.
					if(mETSurname.length()>0) {
						parameters.add("last_name", mETSurname.getText().toString());
					}

					try {
						ResponseEntity<String> res = http.postRequest("https://www.portal.example/api/register/", parameters);
						// A status that is not valid, or any exception, makes the task return
						// null, which is passed on to authByProfileResponce unchanged.
						if (HttpUtil.isValidStatusCode(res)) {
							return res.getBody();
						}
					} catch (Exception e) {
						L.e(e);
					}
					return null;
				}

				@Override
				protected void onPostExecute(String responce) {
					isRegistration = false;
					// The code comes from User parsing the response. Codes 105, 109 and 998 map to
					// their own messages, and any other non-200 code maps to default_err.
					int code = User.getInstance(getApplicationContext()).authByProfileResponce(responce);
					switch (code) {
						case 200:
							setResult(RESULT_OK);
							finish();
							break;
						case 105:
							showError(getString(R.string.this_email_is_exist));
							break;
						case 109:
							showError(getString(R.string.check_email));
							break;
						case 998:
							showError(getString(R.string.enter_incorrect_param));
							break;
					default:
						showError(getString(R.string.default_err));
						break;
					}
				}
			}.execute();
		}
	}

	/**
	 * Uses &= rather than && so that every field is tested and each invalid one shows its error at
	 * once. The surname is never validated.
	 */
	private boolean checkCorrect() {
		boolean result = true;

		result &= mETName.testValidity();
		result &= mETEmail.testValidity();
		result &= mETPassword.testValidity();

		return result;
	}

	private void showError(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
	}

	// Извлечь адреса электронной почты учетной записи
	public String getEmail() {
		// Returns the name of the first account of type com.google, or the empty initial value
		// when there are none.
		AccountManager accountManager = AccountManager.get(this); 
		Account[] accounts = accountManager.getAccountsByType("com.google");
		List<String> possibleEmails = new LinkedList<String>();

		String email = "";//возврат без ошибок- если список пуст

		for (Account account : accounts) {
			email = account.name;
			break;
		}
		return email;
	}
}
