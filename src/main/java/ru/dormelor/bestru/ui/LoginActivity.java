/*
 * Entry screen for adding the app's account. If an account of the configured type already exists,
 * it sets RESULT_OK, shows a toast and closes. Otherwise it wires up the two login buttons and
 * defaults its result to RESULT_CANCELED.
 */
package ru.dormelor.bestru.ui;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import anews.com.R;

public class LoginActivity extends AccountAuthenticatorActivity implements View.OnClickListener {
	private static final int REQUEST_CODE=1;
	private static final int PERIOD_UPDATE=43200;

	private final Context mContext=this;

	
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_login);
		
		AccountManager am=AccountManager.get(mContext);
		
		Account[] accounts=am.getAccountsByType(getString(R.string.str_account_type));
		
		// Any existing account of this type counts as logged in.
		if (accounts!=null && accounts.length>0){
			setResult(RESULT_OK);
			Toast.makeText(this, R.string.str_account_always_added, Toast.LENGTH_LONG).show();
			finish();
		}else{
			findViewById(R.id.activity_login_btn_login_with_fb).setOnClickListener(this);
			findViewById(R.id.activity_login_btn_login_without_reg).setOnClickListener(this);
			setResult(RESULT_CANCELED);
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			// The without-registration button opens EditCategoriesActivity; this screen stays open
			// behind it, and its result remains RESULT_CANCELED.
			case R.id.activity_login_btn_login_without_reg:
				
				// Open the activity for editing categories
				Intent categoryListIntent = new Intent(LoginActivity.this, EditCategoriesActivity.class);
				startActivity(categoryListIntent);				

			break;
		}
	}

}
