/* Stand-in for Twitter Kit's TwitterSession (twitter-core, not served): a signed-in user; none is ever made here. */
package com.twitter.sdk.android.core;

public class TwitterSession {
}
