/*
 * Callback that receives the OAuth request token once it has been fetched.
 */
package ru.dormelor.bestru.social.twitter;

import twitter4j.auth.RequestToken;

interface IOnGetTwitterTokenCallback {
	void onGetTokenCallback(RequestToken requesToken);
}
