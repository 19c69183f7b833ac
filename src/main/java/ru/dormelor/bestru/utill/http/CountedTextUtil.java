package ru.dormelor.bestru.utill.http;

import android.content.Context;

import java.util.Locale;

/**
 * Chooses the Russian plural form of a count; other locales always get the 'many' resource.
 */
public class CountedTextUtil {

    /**
     * Returns resources by values
     * @param context for find resources
     * @param defaultText resource 'many form' (R.string...)
     * @param oneText resource 'one form' (R.string...)
     * @param fewText resource 'few form' (R.string...)
     * @param commentsOnServer number of comments on the server
     * @return String with number of comments (8 комментариев/1 комментарий/4 комментария)
     */
    public static String getCountedText(Context context, int defaultText, int oneText, int fewText, int commentsOnServer) {

        String countedText;

        // Matches only when the default locale's language name, in its own language, is exactly
        // "русский".
        if(Locale.getDefault().getDisplayLanguage().equals("русский")) {

            int tempCommentsOnServer = commentsOnServer;

            // Reduces the count to its last digit, e.g. 123 becomes 3 and takes the 'few' form,
            // while 112 hits the 11..14 check first.
            while (tempCommentsOnServer > 10) {
                // numbers ending in 11..14 always take the 'many' form
                int lastTwoDigits = tempCommentsOnServer % 100;
                if (lastTwoDigits == 14 || lastTwoDigits == 13 || lastTwoDigits == 12 || lastTwoDigits == 11) {
                    return context.getString(defaultText, commentsOnServer);
                }
                tempCommentsOnServer = tempCommentsOnServer % 10;
            }

            int strResource = defaultText;

            // 0 and 5..9 keep the 'many' form, as do zero and negative counts.
            switch (tempCommentsOnServer) {
                case 1:
                    strResource = oneText;
                    break;
                case 2:
                case 3:
                case 4:
                    strResource = fewText;
                    break;
            }

            countedText = context.getString(strResource, commentsOnServer);

        } else {
            countedText = context.getString(defaultText, commentsOnServer);
        }

        return countedText;
    }
}
