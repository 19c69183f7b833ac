/*
 * Splash screen that decides at startup whether to open the category editor, open the announces
 * screen, or show the social login buttons. onCreate registers a local broadcast receiver under an
 * action name unique to this instance, then starts a background profile check. When the user is
 * authorized, that check either opens announces after a minimum splash time or, on first start,
 * sends CategoryManager operation 1, whose reply comes back through the receiver. The login
 * buttons start WebLoginActivity for a result, and the profile check then runs again. Every UI
 * change made from the worker thread is posted through mHandler.
 */
package ru.dormelor.bestru.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import anews.com.R;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dormelor.bestru.data.category.CategoryManager;
import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.loader.ConstantLoader;
import ru.dormelor.bestru.ui.fragment.InternetOfflineDialogFragment;
import ru.dormelor.bestru.utill.HttpUtil;
import ru.dormelor.bestru.utill.InternetStatus;
import ru.dormelor.bestru.utill.Logger;
import ru.valvario.analitics.AnalyticsTracker;

public class SplashActivity extends SherlockFragmentActivity implements ConstantLoader, DialogInterface.OnClickListener,
		View.OnClickListener {

	private static final String TAG = SplashActivity.class.getSimpleName();

	/**
	 * Host part of LOGIN_URL; WebLoginActivity reads the WebView cookies for this host after
	 * login.
	 */
	public static final String COOKIE_HOST = "www.newsreader.example";

	public static final String HTTP = "https://";

	public static final String LOGIN_URL = HTTP + COOKIE_HOST;

	public static final String AUTH_URL_FACEBOOK = LOGIN_URL + "/api/login/facebook/?/";
	public static final String AUTH_URL_VKONTAKTE = LOGIN_URL + "/api/login/vk-oauth/?/";
	public static final String AUTH_URL_GOOGLE= LOGIN_URL + "/api/login/google-oauth2/?/";
	/**
	 * Used both as the request code for WebLoginActivity and as the operation number the receiver
	 * reacts to, which matches the literal 1 sent by startAnounces.
	 */
	private static final int LOGIN = 1;
	private AnimationDrawable mLoadingAnimation;
	/**
	 * Made unique in onCreate, so replies addressed to this action reach only this instance's
	 * receiver.
	 */
	private String mBroadcastName;
	private Context mContext = this;
	/**
	 * 3000 ms, used both as the profile request timeout and as the minimum time the splash stays
	 * up before announces open.
	 */
	private static final int WAIT_TIME = 3000;
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run on the
	 * UI thread.
	 */
	private Handler mHandler = new Handler();
	private ImageView mLoadingImg;
	private Button mBtnFbLogin, mBtnVkLogin, mBtnGoogleLogin;
	private User mUser;
	private InternetStatus mInternetStatus;

	/**
	 * Получает ответ от сервиса на операцию. Затем производит определённые
	 * операции.
	 */
	private BroadcastReceiver mreceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A default of -1 makes broadcasts without an operation extra fall through and be
			// ignored.
			int operation = intent.getIntExtra("INTENT_OPERATION", -1);
			if (operation == LOGIN) {
				// A reply reporting no update does not move on; it falls back to the
				// online/offline decision instead.
				boolean isUpdated = intent.getBooleanExtra("PARAM_IS_UPDATE", false);
				if (isUpdated) {
					stopAnimation();
					Logger.logVerbose(TAG, "start announce send broadcast");
					// если первый старт приложения, то запускаем активити
					// редактирования категорий.
					if (mUser.isFirstStart()) {
						Intent i = new Intent(mContext, EditCategoriesActivity.class);
						startActivity(i);
						finish();
					}
					// если не первый старт, то запускаем активити со статьями.
					else {
						Logger.logVerbose(TAG, "start announce");
						showAnnouncesForm();
					}
				} else {
					checkInternetStatusAndLogin();
				}

			}

		}
	};

	/**
	 * Called from the receiver, from runnables posted to mHandler and from the profile check's
	 * worker thread; finish() keeps the splash out of the back stack. A splash the user has left
	 * opens nothing.
	 */
	void showAnnouncesForm() {
		if (isFinishing() || isDestroyed()) {
			return;
		}
		// start announces activity
		Intent i = new Intent(mContext, AnouncesActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		mLoadingImg = (ImageView) findViewById(R.id.activity_splash_loading_img);
		mLoadingImg.setBackgroundResource(R.drawable.preloader);
		mLoadingAnimation = (AnimationDrawable) mLoadingImg.getBackground();

		mBtnFbLogin = (Button) findViewById(R.id.activity_splash_btn_login_fb);
		mBtnVkLogin = (Button) findViewById(R.id.activity_splash_btn_login_vk);
		mBtnGoogleLogin = (Button) findViewById(R.id.activity_splash_btn_login_google);

		mUser = User.getInstance(this);
		mInternetStatus = new InternetStatus(this);
		// Example: TAG "SplashActivity" plus the current millis gives an action such as
		// "SplashActivity" followed by the timestamp digits.
		mBroadcastName = TAG + System.currentTimeMillis();
		// Registered before the check starts, so a fast reply cannot be missed; it is unregistered
		// in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(mreceiver, new IntentFilter(mBroadcastName));
		checkLoginAndStartAnounces();
	}

	
	/*Проверяет есть ли интернет, если да, то показывает кнопки логина. Если интернета нету
	 * то если пользователь авторизован то запускает анонсы. Если пользователь неавторизован, то выводит
	 * диалог что необходимо подключить интернет и после подключения продолжить. или закрыть программу
	 */
	private void checkInternetStatusAndLogin() {
		// When the device is online, login buttons are shown even for a stored authorized user,
		// because this path is reached after an update reply reported failure.
		if (mInternetStatus.isOnline()){
			showLoginButtons();
		}
		else if (mUser.isAuthInApp()){
			Intent i = new Intent(mContext, AnouncesActivity.class);
			startActivity(i);
			finish();
		}
		else{
			showOfflineDialog();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so the receiver does not outlive the activity; a
		// delayed announces start still pending is dropped with it.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mreceiver);
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The preloader starts only once the window has focus, after the views are attached and
		// shown.
		if (hasFocus) {
			startAnimation();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_splash_btn_login_google:
		case R.id.activity_splash_btn_login_vk:
		case R.id.activity_splash_btn_login_fb:
			// The tag, set in showLoginButtons, becomes the social key that WebLoginActivity turns
			// into the login URL and the title.
			login((String) view.getTag());
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		switch (id) {

		// Retry path: a second online check either sends the update operation or shows the same
		// dialog again.
		case DialogInterface.BUTTON_POSITIVE:
			// повторно проверяем интернет
			if (mInternetStatus.isOnline()) {
				startAnounces();
			} else {
				showOfflineDialog();
			}
			break;
		case DialogInterface.BUTTON_NEGATIVE:
		case DialogInterface.BUTTON_NEUTRAL:
			// закрываем приложение.
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Leaving via back also stops the analytics tracker and the CategoryManager service.
		super.onBackPressed();
		AnalyticsTracker.getInstance().stop();
		stopService(new Intent(this, CategoryManager.class));
	}

	private void login(String networkTag) {
		Intent i = new Intent(this, WebLoginActivity.class);
		i.putExtra(WebLoginActivity.AUTH_SOCIAL_KEY, networkTag);
		// The result returns to onActivityResult with request code LOGIN.
		startActivityForResult(i, LOGIN);
	}

	private void checkLoginAndStartAnounces() {
		// The profile request does network I/O, so it runs off the main thread; UI work from here
		// goes through mHandler or through activity starts.
		new Thread() {

			@Override
			public void run() {
				// Start time, later used to stretch the splash to at least WAIT_TIME.
				long time = System.currentTimeMillis();
				String response = null;
				if (mInternetStatus.isOnline()) {
					try {
						HttpUtil httpUtil = new HttpUtil(SplashActivity.this);
						response = httpUtil.sendHttp(LOGIN_URL + "/api/v0/profile.json", null, WAIT_TIME).response;
						Logger.logVerbose("profileCheckLog", "response: " + response);
						JSONObject jsonResponse = new JSONObject(response);
						// optLong gives 0 and optString gives "" for missing keys, so an anonymous
						// profile still parses and is stored with id "0".
						long id = jsonResponse.optLong("id");
						String firstName = jsonResponse.optString("first_name");
						String lastName = jsonResponse.optString("last_name");
						String email = jsonResponse.optString("email");
						String avatar = jsonResponse.optString("avatar");
						boolean isModerator = jsonResponse.optBoolean("moderator");
						mUser.setId(String.valueOf(id));
						mUser.setFirstName(firstName);
						mUser.setLastName(lastName);
						mUser.setEmail(email);
						mUser.setModerator(isModerator);
						mUser.setAvatar(avatar);

						// Only a positive id sets the flag; a zero id leaves the stored flag as it
						// was.
						if (id > 0) {
							mUser.setAuthInApp(true);
						}

					} catch (ConnectTimeoutException e) {
						Logger.logError(TAG, e);
					} catch (TimeoutException e) {
						Logger.logError(TAG, e);
					} catch (IOException e) {
						Logger.logError(TAG, e);
					} catch (JSONException e) {
						Logger.logError(TAG, e);
						// т.к. произошла проблема, то предполагаем, что
						// пользователь не авторизирован.
						mUser.setAuthInApp(false);
						mUser.setFirstStart(true);
					}
				}

				if (mUser.isAuthInApp()) {
					if (mUser.isFirstStart()) {
						// если первый старт приложения, то отправляем
						// сервису операцию обновления.
						startAnounces();
					} else {
						// если не первый старт, то запускаем активити со
						// статьями.
						long diff = System.currentTimeMillis() - time;
						if (diff > WAIT_TIME) {
							showAnnouncesForm();
						}else{
							mHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									showAnnouncesForm();									
								}
							}, WAIT_TIME - diff);
						}

					}
				} else {
					// если пользователь не авторизован, то показываем кнопки
					// логина, а при отсутствии интернета ещё и диалог.
					if (!mInternetStatus.isOnline()) {
						showOfflineDialog();
					}
					showLoginButtons();
				}
			}
		}.start();
	}

	/**
	 * Posted because callers include the worker thread. The buttons get their click listeners only
	 * here, and the tags set here are the social keys passed to WebLoginActivity.
	 */
	private void showLoginButtons() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mBtnFbLogin.setTag("facebook");
				mBtnVkLogin.setTag("vk-oauth");
				mBtnGoogleLogin.setTag("google-oauth2");

				mBtnFbLogin.setVisibility(View.VISIBLE);
				mBtnVkLogin.setVisibility(View.VISIBLE);
				mBtnGoogleLogin.setVisibility(View.VISIBLE);

				mLoadingImg.setVisibility(View.GONE);

				mBtnFbLogin.setOnClickListener(SplashActivity.this);
				mBtnVkLogin.setOnClickListener(SplashActivity.this);
				mBtnGoogleLogin.setOnClickListener(SplashActivity.this);
			}
		});
	}

	private void startAnounces() {
		Logger.logVerbose(TAG, "start announce send broadcast update");
		// Operation 1 is sent with this instance's broadcast name; mreceiver reacts only when the
		// reply carries operation 1 in INTENT_OPERATION.
		CategoryManager.sendOperation(this, 1, mBroadcastName, null);
	}

	private void showOfflineDialog() {
		// Posted because callers run on the worker thread, and fragment transactions must run on
		// the main thread.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				InternetOfflineDialogFragment d = new InternetOfflineDialogFragment();
				d.setDialogOnClickListener(SplashActivity.this);
				d.show(getSupportFragmentManager(), "internetOfflineFrag");
			}
		});
	}

	private void startAnimation() {
		mLoadingImg.setVisibility(View.VISIBLE);
		mLoadingAnimation.start();
	}

	private void stopAnimation() {
		// Stops the frames only; the image keeps its visibility, and the activity is finished
		// right after on the paths that call this.
		mLoadingAnimation.stop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code, cancel included, reruns the profile check; the server profile decides
		// whether login worked, not the result code.
		if (requestCode == LOGIN) {
			mBtnFbLogin.setVisibility(View.GONE);
			mBtnVkLogin.setVisibility(View.GONE);
			mBtnGoogleLogin.setVisibility(View.GONE);
			mLoadingImg.setVisibility(View.VISIBLE);
			checkLoginAndStartAnounces();

		}

	}

}
