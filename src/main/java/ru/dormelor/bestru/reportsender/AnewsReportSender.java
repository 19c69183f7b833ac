/*
 * Sends an ACRA crash report as a plain-text email. Every ReportField is written as one "FIELD :
 * value" line, and MailSender delivers the result. Exceptions thrown by m.send() are logged and
 * rethrown as ReportSenderException.
 */
package ru.dormelor.bestru.reportsender;

import android.util.Log;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

import ru.dormelor.bestru.utill.Logger;

public class AnewsReportSender implements ReportSender {

    public AnewsReportSender() {
    }

    @Override
    public void send(CrashReportData reportData) throws ReportSenderException {
        MailSender m = new MailSender("report-sender@mail.example", "MAIL_PASSWORD_PLACEHOLDER");
        ReportField[] reportFields = ReportField.values();
        StringBuilder body = new StringBuilder(128);
        // Walks every ReportField value, not only the ones the report filled in, so each line
        // shows whatever reportData.get returns for that field.
        for (ReportField reportField : reportFields) {
            body.append(reportField).append(" : ").append(reportData.get(reportField)).append("\n");
        }

        String[] toArr = {"developer@mail.example"};
        m.setTo(toArr);
        m.setFrom("report-sender@mail.example");
        m.setSubject("Error report");
        m.setBody(body.toString());
        try {
            // A false result is only logged; a thrown exception is logged and rethrown so the
            // caller is told that the mail failed.
            if (m.send()) {
                Logger.logDebug("", "report sended");
            } else {
                Logger.logDebug("", "report didn't send");
            }
        } catch (Exception e) {
            Log.e("MailApp", "Could not send email", e);
            throw new ReportSenderException("Could not send email", e);
        }
    }

}
