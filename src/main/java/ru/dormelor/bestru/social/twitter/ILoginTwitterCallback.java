/*
 * Callback that receives the OAuth access token and its secret after login.
 */
package ru.dormelor.bestru.social.twitter;

interface ILoginTwitterCallback {
	void onLogin(String accest_token, String access_tokent_secret);
}
