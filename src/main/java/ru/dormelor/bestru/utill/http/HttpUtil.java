/*
 * Sends GET, POST, PUT and DELETE requests through a CustomRestTamplate, each with a User-Agent
 * header built from the package version code, and returns the response body as a String entity.
 * The public request methods consult a static flag before sending; once it is set, nothing is sent
 * and null is returned. A 401 client error, or a JSON body whose "status" is not "ok" and whose
 * "code" is from 100 to 199, runs logout. Logout sets that flag, clears user data, cookies and
 * social sessions, and restarts the app at the splash screen. The query-string variants build
 * "{name}" URI templates and pass the values separately so the template expands and encodes them
 * in order.
 */
package ru.dormelor.bestru.utill.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;

import com.facebook.Session;

import java.util.Set;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;

import ru.dormelor.bestru.data.DataManagerService;
import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.ui.SplashActivity;
import ru.dormelor.bestru.utill.Analytics;

/**
 * Util class for network request
 */
public class HttpUtil {

    /**
     * Per-instance template; clearCookie and addCookie act on its cookie store.
     */
    private CustomRestTamplate restTemplate;

    private Context mContext;
    static public final int UNAUTHORIZE_CODE = 109;
    /**
     * Shared by every instance and thread. Only logout and setIgnoreRequestsFlag write it, and
     * once true every request method returns null until setIgnoreRequestsFlag(false) is called.
     */
    private static volatile boolean ignoreRequestsFlag = false;

    public HttpUtil(Context context) {
        this.mContext = context;
        restTemplate = new CustomRestTamplate(context);
    }

    /**
     * Send GET request
     *
     * @param url
     * @return
     */
    public ResponseEntity<String> getRequest(String url) {
        // Typed as String[] so overload resolution picks the varargs method; a bare null would be
        // ambiguous among the two-argument getRequest overloads.
        String[] params = null;
        return getRequest(url, params);
    }

    /**
     * Send GET request
     *
     * @param url
     * @return
     * @throws RestClientException
     */
    public ResponseEntity<String> getRequest(String url, String... params) {
        ResponseEntity<String> stringResponse = null;
        if (!ignoreRequestsFlag) {
            restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
            try {
                HttpHeaders headers = getHeaders(mContext);

                // Params is null when called from getRequest(url); otherwise its values fill the
                // "{name}" placeholders in the url by position.
                if (params == null) {
                    stringResponse = restTemplate.exchange(url, HttpMethod.GET, new HttpEntity(headers), String.class);
                } else {
                    stringResponse = restTemplate.exchange(url, HttpMethod.GET, new HttpEntity(headers), String.class, params);

                }

            } catch (HttpClientErrorException e) {
                // Only a 401 logs out; other client errors are swallowed and leave the response
                // null. Other exceptions from exchange, such as server errors, are not caught
                // here.
                if (e.getStatusCode().value() == 401) {
                    logout(mContext);
                }
            }
        }

        // The body may also ask for logout. A null response, from a skipped or failed request,
        // passes through as null.
        return checkAuth(stringResponse);
    }

    /**
     * Check auth result before return
     *
     * @param stringResponse
     * @return
     */
    private ResponseEntity<String> checkAuth(ResponseEntity<String> stringResponse) {
        ResponseEntity<String> authStringResponse = null;
        if (stringResponse != null) {
            authStringResponse = stringResponse;
            try {
                String status = new JSONObject(stringResponse.getBody()).optString("status", "ok");

                JSONObject jsonResponse = new JSONObject(stringResponse.getBody());
              //if status == ok -> ignored
                if (!"ok".equalsIgnoreCase(status)) {
                    if (jsonResponse.has("code")) {
                        int bestCode = jsonResponse.optInt("code", -1);
                        if (bestCode >= 100 && bestCode < 200) {

                            logout(mContext);
                        }
                    }

                }
            } catch (Exception e) {
            }


        }

        return authStringResponse;
    }

    /**
     * Get headers for builder request
     *
     * @param mContext for get User-Agent
     * @return headers for request
     */
    private HttpHeaders getHeaders(Context mContext) {
        HttpHeaders headers = new HttpHeaders();
        // A null hint gives "anews-android-client/<versionCode>".
        headers.setUserAgent(getUserAgent(mContext, null));
        return headers;
    }

    /**
     * Send GET request
     *
     * @param url
     * @return
     * @throws RestClientException
     */
    public ResponseEntity<String> getRequest(String url, String eTag) {
        ResponseEntity<String> stringResponse = null;
        // A null or empty tag falls back to the plain GET, which applies the flag and auth checks
        // itself.
        if (eTag == null || eTag.equals("")) {
            stringResponse = getRequest(url);
        } else {
            if (!ignoreRequestsFlag) {
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                try {
                    restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                    HttpHeaders headers = getHeaders(mContext);
                    // The tag is sent in the request's ETag header.
                    headers.setETag(eTag);
                    stringResponse = restTemplate.exchange(url, HttpMethod.GET, new HttpEntity(headers), String.class);

                } catch (HttpClientErrorException e) {
                    if (e.getStatusCode().value() == 401) {
                        logout(mContext);
                    }
                }
                // Runs only inside the flag branch, so when the flag is set this returns null
                // without parsing.
                stringResponse = checkAuth(stringResponse);
            }
        }
        return stringResponse;
    }

    public ResponseEntity<String> getRequest(String url, GetKeyValue keyValue) throws RestClientException {

        ResponseEntity<String> stringResponce = null;
        if (keyValue == null) {
            stringResponce = getRequest(url);
        } else {

            // Builds url?k1={k1}&k2={k2} and fills params in the same key order. For example,
            // {"page":"2"} gives url?page={page} with params ["2"]. HashMap order is arbitrary,
            // but placeholders and values share one iteration, so they stay paired. An empty map
            // adds no "?" and passes an empty, non-null array.
            StringBuilder builder = new StringBuilder(url);
            int i = 0;
            Set<String> keys = keyValue.keySet();
            String[] params = new String[keys.size()];
            for (String key : keys) {
                if (i == 0) {
                    builder.append("?");
                } else {
                    builder.append("&");
                }
                builder.append(key).append("=").append("{").append(key).append("}");
                params[i] = keyValue.get(key);
                i++;
            }

            stringResponce = getRequest(builder.toString(), params);
        }

        return stringResponce;
    }

    public ResponseEntity<String> getRequestLineParams(String url, String... params) {
        // params are given as key, value pairs
        ResponseEntity<String> request = null;
        // Params alternate name, value. For example, ("q","cats","page","2") becomes
        // url?q={q}&page={page} with values ["cats","2"].
        if (!ignoreRequestsFlag) {
            if (params == null) {
                request = getRequest(url);
            } else {
                try {
                    // The RestClientException for an odd count is not caught by the handler below,
                    // so it reaches the caller.
                    if (params.length % 2 != 0)
                        throw new RestClientException("params count must divide 2");

                    StringBuilder requestBuilder = new StringBuilder(url);

                    String[] newParams = new String[params.length / 2];

                    boolean isFirst = true;
                    for (int i = 0; i < params.length; i++) {
                        if (i % 2 != 0) {
                            newParams[i / 2] = params[i];
                        } else {
                            if (isFirst) {
                                isFirst = false;
                                requestBuilder.append("?");
                            } else {
                                requestBuilder.append("&");
                            }
                            requestBuilder.append(params[i]).append("=").append("{").append(params[i]).append("}");
                        }
                    }
                    request = getRequest(requestBuilder.toString(), newParams);
                } catch (HttpClientErrorException e) {
                    if (e.getStatusCode().value() == 401) {
                        logout(mContext);
                    }
                }
            }
        }
        // The inner getRequest already ran checkAuth. Repeating it cannot log out twice, because
        // logout checks the flag first.
        return checkAuth(request);
    }

    /**
     * @param ctx Context to get PackageManager
     * @return String with nameHint + separator "/" + version code.
     * Default name: "anews-android-client/"
     */
    public String getUserAgent(Context ctx, String nameHint) {
        // Stays 1 if the package cannot be found.
        int v = 1;

        try {
            v = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return nameHint != null ? nameHint + "/" + v : "anews-android-client/" + v;
    }

    /**
     * Post interface without parameters
     *
     * @param url
     * @return
     * @throws RestClientException
     */
    public ResponseEntity<String> postRequest(String url) throws RestClientException {
        // The null body is replaced with an empty form map in the two-argument overload.
        return postRequest(url, null);
    }

    /**
     * Post interface with parameters
     *
     * @param url
     * @param params
     * @return
     * @throws RestClientException
     */
    public ResponseEntity<String> postRequest(String url, MultiValueMap<String, String> params)

            throws RestClientException {


        ResponseEntity<String> stringResponse = null;
        if (!ignoreRequestsFlag) {
            // The form converter writes the MultiValueMap body as an
            // application/x-www-form-urlencoded form.
            restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
            restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
            HttpHeaders headers = getHeaders(mContext);
            MultiValueMap<String, String> mapParams = params == null ? new LinkedMultiValueMap<String, String>() : params;
            try {
                HttpEntity<MultiValueMap<String, String>> httpEntity = new HttpEntity<MultiValueMap<String, String>>(mapParams, headers);
                stringResponse = restTemplate.exchange(url, HttpMethod.POST, httpEntity, String.class);
            } catch (HttpClientErrorException e) {
                // Unlike GET, PUT and DELETE, POST rethrows client errors other than 401 to the
                // caller.
                if (e.getStatusCode().value() == 401) {
                    logout(mContext);
                } else {
                    throw e;
                }
            }

        }
        return checkAuth(stringResponse);
    }

    /**
     * Send request "Delete"
     *
     * @param url
     * @return
     * @throws RestClientException
     */
    public ResponseEntity<String> deleteRequest(String url) throws RestClientException {
        ResponseEntity<String> stringResponse = null;

        if (!ignoreRequestsFlag) {
            restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
            HttpHeaders headers = getHeaders(mContext);
            try {
                stringResponse = restTemplate.exchange(url, HttpMethod.DELETE, new HttpEntity(headers), String.class);
            } catch (HttpClientErrorException e) {
                if (e.getStatusCode().value() == 401) {
                    logout(mContext);
                }
            }
        }

        return checkAuth(stringResponse);
    }

    /**
     * Returns null when the flag is set or on a 401. Params are passed through as given, and no
     * empty map is substituted for null.
     */
    @Nullable
    public ResponseEntity<String> putRequest(String url, MultiValueMap<String, String> params)
            throws RestClientException {

        ResponseEntity<String> stringResponse = null;
        if (!ignoreRequestsFlag) {
            restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
            restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
            HttpHeaders headers = getHeaders(mContext);
            try {
                HttpEntity<MultiValueMap<String, String>> httpEntity = new HttpEntity<MultiValueMap<String, String>>(params, headers);
                stringResponse = restTemplate.exchange(url, HttpMethod.PUT, httpEntity, String.class);
            } catch (HttpClientErrorException e) {
                if (e.getStatusCode().value() == 401) {
                    logout(mContext);
                }
            }
        }
        return checkAuth(stringResponse);
    }

    /**
     * Synchronized and guarded by the flag, so when many requests hit 401 at once only the first
     * caller runs the teardown. The flag is set before anything else, so requests started during
     * teardown are skipped. It remains set afterwards.
     */
    private static synchronized void logout(Context context) {
        if(!ignoreRequestsFlag) {
            ignoreRequestsFlag = true;

            Intent intent = new Intent();
            intent.putExtra("userlogout", true);
            User user = User.getInstance(context);

            user.delete();

            // A static method has no template of its own, so a fresh instance is used to clear its
            // cookie store.
            HttpUtil httpUtil = new HttpUtil(context);
            httpUtil.clearCookie();


            DataManagerService.sendOperation(context, 11, null, null);

            Session session = new Session(context);
            // Clears the Facebook session token, then the user's facebook, vk-oauth and twitter
            // logins.
            session.closeAndClearTokenInformation();
            user.logout("facebook");
            user.logout("vk-oauth");
            user.logout("twitter");

            Analytics.trackEvent(context, "logout", "User and settings", "Logout");
            Intent intentSplash = new Intent(context, SplashActivity.class);
            // NEW_TASK is needed when the context is not an Activity, and CLEAR_TASK makes the
            // splash screen the only activity in the new task.
            intentSplash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intentSplash);
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }

    public static void setIgnoreRequestsFlag(boolean flag) {
        ignoreRequestsFlag = flag;
    }

    public static boolean isValidStatusCode(int statusCode) {
        // Only 200 and 204 count as valid; 201 or 304, for example, return false.
        return statusCode == 200 || statusCode == 204;
    }

    public static boolean isValidStatusCode(ResponseEntity<String> response) {
        // A null response, as returned when a request is skipped or failed, is invalid.
        return response != null && isValidStatusCode(response.getStatusCode().value());
    }

    public void clearCookie() {
        restTemplate.getCookieStore().clear();
    }

    public void addCookie(Cookie cookie) {
        restTemplate.getCookieStore().addCookie(cookie);
    }
}
