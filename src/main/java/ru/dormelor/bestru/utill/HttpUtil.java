/*
 * Wraps HttpURLConnection for GET requests that send a persisted cookie and a fixed User-Agent,
 * returning the body as text, as a response record, through a listener or as a raw stream. Every
 * request goes through openConnAndInitCookies, which reads the Cookie value from the "cookie"
 * SharedPreferences file, so setCookie and clearCookie change what all later requests send.
 * Request headers are passed as a flat name/value array, and any status other than 200 becomes an
 * IOException. Bodies are read line by line by getResponseContent, and gzip is requested only
 * after setGzipEnabled(true).
 */
package ru.dormelor.bestru.utill;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeoutException;
import java.util.zip.GZIPInputStream;

import org.apache.http.conn.ConnectTimeoutException;

public class HttpUtil {
    public static final boolean GZIP_ENABLED = false;
    private static final String TAG = HttpUtil.class.getSimpleName();

    private Context mContext;

    private SharedPreferences mPreferences;
    private String mCookieString;

    /**
     * Off by default and changed only through setGzipEnabled.
     */
    private boolean mGzipEnabled = false;

    /**
     * Holds a response body together with the Last-Modified value read from the connection.
     */
    public class HttpResponse {
        public String response;
        public long timeModifate;
    }

    public interface OnRequestCompletedListener {
        void onRequestComplete(String url, String response);
    }

    /**
     * Create a http client instance
     */
    public HttpUtil(Context context) {
        super();

        mContext = context;

        // Mode 0 is Context.MODE_PRIVATE, so the stored cookie is visible only to this app.
        mPreferences = mContext.getSharedPreferences("cookie", 0);

        // Sets a JVM-wide system property, so on platform versions below 8 keep-alive is turned
        // off for every HttpURLConnection in the process, not just this instance.
        if (Build.VERSION.SDK_INT < 8) {
            System.setProperty("http.keepAlive", "false");
        }


    }

    /**
     * Send a GET request
     */
    public String sendHttp(String strUrl, String[] reqProperty) throws ConnectTimeoutException, IOException, TimeoutException {
        // Uses a fixed 500 ms connect timeout and drops the Last-Modified value.
        return sendHttp(strUrl, reqProperty, 500).response;
    }

    public void setGzipEnabled(boolean enabled) {
        mGzipEnabled = enabled;
    }

    /**
     * Send a GET request
     */
    public HttpResponse sendHttp(String strUrl, String[] reqProperty, int timeout) throws IOException, ConnectTimeoutException, TimeoutException {

        // Returns the body plus Last-Modified; the connection is closed before the record is
        // built.
        InputStream stream = null;

        HttpURLConnection urlConn = openConnAndInitCookies(strUrl);

        // Zero or a negative timeout leaves the connection's default connect timeout in place.
        if (timeout > 0) {
            urlConn.setConnectTimeout(timeout);
        }

        if (reqProperty != null) {
            // reqProperty holds names at even indexes and values at odd ones, and a trailing
            // unpaired element is skipped. Example: length 5 gives lastPos 4, so pairs (0,1) and
            // (2,3) are set and element 4 is ignored.
            int lastPos = reqProperty.length - 1;
            for (int i = 0; i < lastPos; i += 2) {
                urlConn.setRequestProperty(reqProperty[i], reqProperty[i + 1]);
            }
        }
        if (mGzipEnabled) {
            urlConn.setRequestProperty("Accept-Encoding", "gzip");
        }

        urlConn.connect();
        Logger.logVerbose("responseCodeLog", "url: " + strUrl);
        Logger.logVerbose("responseCodeLog", "response code: " + urlConn.getResponseCode());
        Logger.logVerbose("responseCodeLog", "modified: " + urlConn.getLastModified());
        // Only exactly 200 counts as success, so other 2xx codes such as 204 also throw.
        if (urlConn.getResponseCode() != 200) {
            urlConn.disconnect();
            throw new IOException("response code " + urlConn.getResponseCode());
        }

        if (mGzipEnabled) {
            if (urlConn.getContentEncoding() != null && urlConn.getContentEncoding().contains("gzip")) {
                stream = new GZIPInputStream(urlConn.getInputStream());
            } else {
                stream = urlConn.getInputStream();
            }
        } else {
            stream = urlConn.getInputStream();
        }
        String result = getResponseContent(stream);

        urlConn.disconnect();
        HttpResponse httpResp = new HttpResponse();
        httpResp.response = result;
        httpResp.timeModifate = urlConn.getLastModified();

        return httpResp;
    }

    /**
     * Makes the same request as the timed variant but sets no connect timeout. The Cookie request
     * header is written back to preferences, and the listener is called on the calling thread with
     * the URL and body after the connection is closed.
     */
    public void sendHttp(String strUrl, String[] reqProperty, OnRequestCompletedListener listener) throws IOException, TimeoutException {
        InputStream stream = null;

        HttpURLConnection urlConn = openConnAndInitCookies(strUrl);

        if (reqProperty != null) {
            int lastPos = reqProperty.length - 1;
            for (int i = 0; i < lastPos; i += 2) {
                urlConn.setRequestProperty(reqProperty[i], reqProperty[i + 1]);
            }
        }
        if (mGzipEnabled) {
            urlConn.setRequestProperty("Accept-Encoding", "gzip");
        }


        urlConn.connect();
        if (urlConn.getResponseCode() != 200) {
            urlConn.disconnect();
            throw new IOException("response code " + urlConn.getResponseCode());
        }

        if (urlConn.getContentEncoding() != null && urlConn.getContentEncoding().contains("gzip")) {
            stream = new GZIPInputStream(urlConn.getInputStream());
        } else {
            stream = urlConn.getInputStream();
        }
        String result = getResponseContent(stream);

        String reqCookies = urlConn.getRequestProperty("Cookie");
        if (reqCookies != null) {
            setCookie(reqCookies);
        }

        urlConn.disconnect();
        listener.onRequestComplete(strUrl, result);
    }


    /**
     * Send a stream GET request
     */
    public synchronized InputStream sendHttpIS(String strUrl, String[] reqProperty) throws IOException {
        // getResponseCode below opens the connection itself, so no explicit connect is needed. The
        // returned stream belongs to the caller, who must close it. The connection is disconnected
        // here only on a non-200 status.
        InputStream stream = null;
        HttpURLConnection urlConn = openConnAndInitCookies(strUrl);

        if (reqProperty != null) {
            int lastPos = reqProperty.length - 1;
            for (int i = 0; i < lastPos; i += 2) {
                urlConn.setRequestProperty(reqProperty[i], reqProperty[i + 1]);
            }
        }
        if (mGzipEnabled) {
            urlConn.setRequestProperty("Accept-Encoding", "gzip");
        }


        if (urlConn.getResponseCode() != 200) {
            urlConn.disconnect();
            throw new IOException("response code " + urlConn.getResponseCode());
        }

        String reqCookies = urlConn.getRequestProperty("Cookie");
        if (reqCookies != null) {
            setCookie(reqCookies);
        }

        if (urlConn.getContentEncoding() != null && urlConn.getContentEncoding().contains("gzip")) {
            stream = new GZIPInputStream(urlConn.getInputStream());
        } else {
            stream = urlConn.getInputStream();
        }

        return stream;
    }


    /**
     * Every request path starts here, so all of them carry the stored cookie and the same
     * User-Agent.
     */
    private HttpURLConnection openConnAndInitCookies(String strUrl) throws IOException {
        URL url = new URL(strUrl);
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();

        initCookies(urlConn);

        urlConn.setRequestProperty("User-Agent", "Anews Android Client 1.0");
        return urlConn;
    }

    private void initCookies(HttpURLConnection conn) {
        // With nothing stored, the header is sent with an empty value.
        String cookie = mPreferences.getString("Cookie", "");

        conn.setRequestProperty("Cookie", cookie);
    }

    /**
     * commit writes synchronously, so the next request sends an empty Cookie header.
     */
    public void clearCookie() {
        mPreferences.edit().putString("Cookie", "").commit();
    }

    public void setCookie(String cookie) {
        mPreferences.edit().putString("Cookie", cookie).commit();
    }


    /**
     * Reads with the platform default charset and appends a newline after every line, so non-empty
     * content always ends with one. A read error is thrown as an IOException. The stream is
     * closed in every case, and a null input gives null.
     */
    private synchronized String getResponseContent(InputStream input) throws IOException, TimeoutException {
        String content = null;

        if (input != null) {
            try {
                StringBuffer sb = new StringBuffer();
                BufferedReader br = new BufferedReader(new InputStreamReader(input));
                String s;

                do {
                    try {
                        s = br.readLine();
                    } catch (Exception e) {
                        throw e;
                    }
                    if (s != null) {
                        sb.append(s).append("\n");
                    }
                } while (s != null);

                content = sb.toString();
            } catch (Exception e) {
                Logger.logError(TAG, e);

                if (e instanceof TimeoutException) {
                    throw new TimeoutException();
                }
                throw new IOException();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception e1) {
                    }
                }
            }
        }


        return content;
    }
}
