/*
 * Loads the list of reader entries on a background thread through the Android loader framework.
 * Each start of the loader forces a fresh load, and loadInBackground delegates to loadReaders,
 * which builds a fixed in-memory list of eleven entries of two FriendElement subclasses. Any
 * exception during loading is logged and turns the result into null, so consumers must handle a
 * null list as well as a filled one.
 */
package ru.dormelor.bestru.social;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.dormelor.bestru.logger.L;
import ru.dormelor.bestru.utill.InternetStatus;

public class ReadersLoader extends AsyncTaskLoader<List<FriendElement>> {

    private static final String TAG = ReadersLoader.class.getSimpleName();
    private final Context mContext;
    private final InternetStatus mInternetStatus;

    public static final String SERVER_HOST = "http://news-portal.example";
    public static final String LINK_LOAD_READERS = SERVER_HOST + "/readers.json";

    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String DATA = "data";

    public ReadersLoader(Context context) {
        super(context);
        mContext = context;
        mInternetStatus = new InternetStatus(context);
    }

    @Override
    protected void onStartLoading() {
        // No previous result is kept or redelivered, so every start of the loader runs
        // loadInBackground again and rebuilds the list.
        forceLoad();
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        super.onStopLoading();
    }

    @Override
    public List<FriendElement> loadInBackground() {
        // Stays null if loadReaders throws, so on failure the loader delivers null rather than an
        // empty list.
        ArrayList<FriendElement> readers = null;
        try {
            readers = loadReaders();
        } catch (Exception e) {
            L.e(e);
        }

        return readers;
    }

    private ArrayList<FriendElement> loadReaders() throws IOException {
        // Entries are added in a fixed order, and that order is the order the caller receives;
        // nothing here is read from the network.
        ArrayList<FriendElement> readers = new ArrayList<FriendElement>();
        readers.add(new VkontakteFriendElement(18328323, "Kisa Vorobyaninov"));
        readers.add(new FacebookFriendElement(8228091, "Oleg Testov"));
        readers.add(new FacebookFriendElement(23232312, "Chuck Norris"));
        readers.add(new FacebookFriendElement(4343401, "Pamela Anderson"));
        readers.add(new VkontakteFriendElement(1, "Alex Fergison"));
        readers.add(new FacebookFriendElement(2, "Gleb Primerov"));
        readers.add(new FacebookFriendElement(3, "Silvestr Stalonom"));
        readers.add(new FacebookFriendElement(4, "Pavel Obraztsov"));
        readers.add(new FacebookFriendElement(5, "Calvin Klein"));
        readers.add(new FacebookFriendElement(6, "We Bee"));
        readers.add(new FacebookFriendElement(7, "Le Chang Bei"));
        return readers;
    }

}
