/*
 * Drives the settings screen against the shared stub backend and checks that each changed
 * preference reaches the rest of the app. open() builds the activity and returns its settings
 * fragment, and the tests call onPreferenceChange directly rather than clicking. Covered are a
 * region change after which a top load holds only that region's posts, and the announce style
 * changing card width and image visibility. Also covered are the image and light-theme switches
 * reaching a main screen that was stopped while they changed, and a black-listed source removed by
 * a tap. Signing out and switching the light theme off after each test keep these settings from
 * reaching the next test.
 */
package anews.com.views.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.shape.MaterialShapeDrawable;

import java.time.Duration;
import java.util.concurrent.Callable;

import anews.com.App;
import anews.com.BackendTestSupport;
import anews.com.R;
import anews.com.model.DBHelperFactory;
import anews.com.model.announce.FullLoadAnnouncesInfo;
import anews.com.model.news.dto.PostData;
import anews.com.preferences.GlobalPreferences;
import anews.com.preferences.NotClearablePreferences;
import anews.com.preferences.ProfilePreferences;
import anews.com.utils.StaticUIHelper;
import anews.com.views.announce.adapters.horizontal.AnnounceHorizontalPostVH;
import anews.com.views.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        BackendTestSupport.startServer();
    }

    @After
    public void wipe() {
        BackendTestSupport.signOut();
        // Switches off the light theme that one test turns on, so later tests start with it off.
        NotClearablePreferences.getInstance().setShowLightTheme(false);
    }

    private static SettingsFragment open(Intent intent) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // The settings fragment lives in the platform fragment manager, not the support one, so it
        // is looked up there by its container id.
        return (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void changedRegionLoadsThatRegionsTop() throws Exception {
        App.getInstance().initRetrofit();
        ProfilePreferences.getInstance().saveRegion("ru");
        SettingsFragment settings = open(new Intent(App.getInstance(), SettingsActivity.class));
        final ListPreference region = (ListPreference) settings.findPreference(SettingsFragment.PREF_REGION);
        // Waits until the region list offers an "en" value and its second entry reads World; until
        // the list is filled, choosing "en" could not be checked against it.
        BackendTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return region.findIndexOfValue("en") >= 0 && "World".contentEquals(region.getEntries()[1]);
            }
        });

        // Calling the listener directly does not store the ListPreference's own value; only the
        // returned true, meaning the change was accepted, is checked.
        assertTrue(settings.onPreferenceChange(region, "en"));

        final FullLoadAnnouncesInfo feed = App.getInstance().getModel().getFullLoadAnnouncesInfo();
        // A fresh load of the announces is started, and the wait for its data makes sure the top
        // ids in the database come from the new region.
        feed.getAllNewAnnounces();
        BackendTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feed.getData() != null;
            }
        });
        // try-with-resources closes the cursor even when an assertion inside fails.
        try (Cursor top = DBHelperFactory.getHelper().getTopPostsIdsDao().getCursorForWidget(0)) {
            // moveToFirst must succeed, so an empty top fails rather than passing with no rows
            // checked.
            assertTrue(top.moveToFirst());
            do {
                int id = PostData.createPostFromAnnouncesCursor(top).getId();
                // Each row's id must lie between 2001 and 2003 inclusive; for example, id 1003
                // would fail here.
                assertTrue("post " + id + " is not of the region", id >= 2001 && id <= 2003);
            } while (top.moveToNext());
        }
    }

    @Test
    public void changedAnnounceStyleChangesTheFeedCards() {
        SettingsFragment settings = open(new Intent(App.getInstance(), SettingsActivity.class)
                .putExtra("show_only_style", "show_only_style"));
        // With the show_only_style extra the screen must hold exactly one preference.
        assertEquals(1, settings.getPreferenceScreen().getPreferenceCount());
        ListPreference style = (ListPreference) settings.findPreference(SettingsFragment.PREF_STYLE_ANNOUNCE);
        FrameLayout parent = new FrameLayout(App.getInstance());
        // A new holder is inflated after each style change and its layout width read, so the width
        // reflects the style in force when that holder was built.
        int twoCards = new AnnounceHorizontalPostVH(LayoutInflater.from(App.getInstance())
                .inflate(R.layout.recycler_announce_horizontal_post_item, parent, false)).itemView.getLayoutParams().width;

        settings.onPreferenceChange(style, "ONE_CARD_LARGE_IMAGE");

        int oneCard = new AnnounceHorizontalPostVH(LayoutInflater.from(App.getInstance())
                .inflate(R.layout.recycler_announce_horizontal_post_item, parent, false)).itemView.getLayoutParams().width;
        assertEquals(StaticUIHelper.getAnnounceRelativeParamsForOneCards().width, oneCard);
        // The width must actually change; if the one-card width equalled the two-card width, the
        // test would fail.
        assertFalse(oneCard == twoCards);

        settings.onPreferenceChange(style, "TWO_CARD_WITHOUT_IMAGE");

        AnnounceHorizontalPostVH card = new AnnounceHorizontalPostVH(LayoutInflater.from(App.getInstance())
                .inflate(R.layout.recycler_announce_horizontal_post_item, parent, false));
        // The post is given an image and a timestamp, so that only the chosen style can account
        // for a hidden image view.
        PostData post = new PostData(1);
        post.setImg("post.jpg");
        post.setTimeStamp(0L);
        card.setData(post, "Source");
        assertEquals(View.GONE, card.itemView.findViewById(R.id.image_view_announce).getVisibility());
    }

    /** The image of the first post card of the first subscribed source (row 0 is the region's top). */
    private static View firstCardImage(MainActivity activity) {
        RecyclerView feed = activity.findViewById(R.id.recycler_view_announce_cluster);
        // Each step returns null when its level is not laid out yet, so the caller can keep
        // polling without catching exceptions.
        RecyclerView.ViewHolder row = feed == null ? null : feed.findViewHolderForAdapterPosition(1);
        RecyclerView.ViewHolder card = row == null ? null : ((RecyclerView) row.itemView
                .findViewById(R.id.recycler_view_horizontal)).findViewHolderForAdapterPosition(0);
        return card == null ? null : card.itemView.findViewById(R.id.image_view_announce);
    }

    private static int themeColor(MainActivity activity, int attr) {
        TypedValue value = new TypedValue();
        // Resolving with references followed yields the colour resource behind the theme
        // attribute; its default colour is the value the bottom bar is compared with.
        activity.getTheme().resolveAttribute(attr, value, true);
        return ContextCompat.getColorStateList(activity, value.resourceId).getDefaultColor();
    }

    @Test
    public void shownImagesAndLightThemeReachTheOpenMainScreen() throws Exception {
        // Preferences and the database are wiped and the splash marked as shown, so the main
        // screen starts from a known state for a signed-in user.
        GlobalPreferences.getInstance().wipeAllSavedData();
        DBHelperFactory.getHelper().clearDB();
        BackendTestSupport.signIn();
        GlobalPreferences.getInstance().setCompleteShowedSplash();
        ProfilePreferences.getInstance().saveRegion(App.getInstance().getString(R.string.user_region));
        final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        BackendTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll also advances the main looper by 100 ms, since the feed fills through
                // work posted to it.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return firstCardImage(main.get()) != null;
            }
        });
        assertEquals(View.VISIBLE, firstCardImage(main.get()).getVisibility());

        // The main screen is paused and stopped as if settings covered it, and it is only
        // restarted after the change, so the change is made while it is in the background.
        main.pause().stop();
        SettingsFragment settings = open(new Intent(App.getInstance(), SettingsActivity.class));
        CheckBoxPreference images = (CheckBoxPreference) settings.findPreference(StaticUIHelper.PREF_SHOW_IMAGES);
        assertTrue(settings.onPreferenceChange(images, false));
        // Because the listener was called directly, the checkbox is set by hand to match the new
        // value.
        images.setChecked(false);
        main.restart().start().resume();
        // One second of looper time lets the resumed screen rebind its cards before the image is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, firstCardImage(main.get()).getVisibility());

        main.pause().stop();
        settings = open(new Intent(App.getInstance(), SettingsActivity.class));
        assertTrue(settings.onPreferenceChange(settings.findPreference(NotClearablePreferences.IS_SHOW_LIGHT_THEME), true));
        main.restart().start();
        // After the theme change, the restarted main screen starts another main activity; that
        // intent is built into a fresh activity, whose colours are then read.
        MainActivity light = Robolectric.buildActivity(MainActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        BottomNavigationView tabs = light.findViewById(R.id.bottom_navigation);
        // Both the bottom bar's fill colour and its item text colour must equal what the theme
        // attributes resolve to.
        assertEquals(themeColor(light, R.attr.anewsBottomMenuBackground),
                ((MaterialShapeDrawable) tabs.getBackground()).getFillColor().getDefaultColor());
        assertEquals(themeColor(light, R.attr.anewsTextBottomMenu), tabs.getItemTextColor().getDefaultColor());
    }

    @Test
    public void hiddenSourceIsShownAgainFromTheBlackList() throws Exception {
        final App app = App.getInstance();
        app.initRetrofit();
        // A new account is registered, so the black list belongs to a user with nothing else on
        // it, and source 11 is black-listed through the API.
        assertTrue(app.getRestApi().register("Bea", "bea@example.com", "secret1").execute().isSuccessful());
        assertTrue(app.getRestApi().addBlackList(11).execute().isSuccessful());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.showBlackList();
        // Idling lets the black-list fragment be placed in the container before its list is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = activity.getFragmentManager().findFragmentById(R.id.fragment_container)
                .getView().findViewById(R.id.recycler_view);
        BackendTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 1;
            }
        });
        // Laying the list out makes the view holder at position 0 exist before it is clicked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_view).performClick();

        BackendTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Both the on-screen list and the server's black list must be empty, so a row
                // removed only on screen would not pass.
                return list.getAdapter().getItemCount() == 0 && app.getRestApi().getBlackList().execute().body().isEmpty();
            }
        });
    }
}
