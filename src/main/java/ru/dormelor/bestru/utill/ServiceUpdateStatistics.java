/*
 * Started service that sends one statistics report per start request when the device is online.
 * onStartCommand reads the boolean extra set by PredInstallStatHelper, checks again whether that
 * report is still owed, and runs an AsyncTask that sends the GET request off the main thread. On
 * success onPostExecute sets the matching sent flag; the service stops itself either way.
 */
package ru.dormelor.bestru.utill;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import ru.dormelor.bestru.utill.http.HttpUtil;

public class ServiceUpdateStatistics extends Service {
    private InternetStatus internetStatus;

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind; the service is used only through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        internetStatus = new InternetStatus(ServiceUpdateStatistics.this);
        // When offline the service stops at once without setting any flag, so a later checkAndSend
        // starts it again.
        if (internetStatus.isOnline()) {
            boolean isAfterLogin = false;

            Bundle extras = intent.getExtras();
            if (extras != null) {
                isAfterLogin = extras.getBoolean("param_pre_install_where_param", false);
            }

            if (!isAfterLogin) {
                // The helper is asked again here because a flag may have been set after the start
                // request was made.
                if (PredInstallStatHelper.INSTANCE.isNecessaryToSend(ServiceUpdateStatistics.this)) {
                    new SendStatisticChinaTask().execute();
                } else {
                    stopSelf(startId);
                }
            } else {
                if (PredInstallStatHelper.INSTANCE.isNecessaryToSendAfterLogin(ServiceUpdateStatistics.this)) {
                    new SendStatisticChinaAfterLoginTask().execute();
                } else {
                    stopSelf(startId);
                }
            }
        } else {
            stopSelf();
        }

        // The service is not restarted after the system kills it; a later checkAndSend call starts
        // it again while the report is still owed.
        return START_NOT_STICKY;
    }

    /**
     * Runs on the AsyncTask's background thread. Returns true only when getApplicationData found
     * an id and getRequest threw nothing.
     */
    private boolean sendStatToNetwork(boolean isAfterLogin) {
        boolean isSent = false;

        String statData = PredInstallStatHelper.INSTANCE.getApplicationData(ServiceUpdateStatistics.this);

        if (statData != null) {

            HttpUtil mHttpUtil = new HttpUtil(ServiceUpdateStatistics.this);

            String urlToStat = "https://dev.stats.example/api/v1/stat?" + statData;
            if (isAfterLogin) {
                // The EVENT parameter tells the server which of the two reports this request is.
                urlToStat += "&EVENT=AFTER_LOGIN";
            } else {
                urlToStat += "&EVENT=AFTER_FIRST_START";
            }
            try {
                mHttpUtil.getRequest(urlToStat);

                isSent = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isSent;
    }

    class SendStatisticChinaAfterLoginTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return sendStatToNetwork(true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                PredInstallStatHelper.INSTANCE.setStatSentAfterLogin(ServiceUpdateStatistics.this);
            }
            // stopSelf() without a start id stops the service even if another start request
            // arrived in the meantime.
            stopSelf();
        }
    }

    class SendStatisticChinaTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return sendStatToNetwork(false);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                PredInstallStatHelper.INSTANCE.setStatSent(ServiceUpdateStatistics.this);
            }
            stopSelf();
        }
    }
}
