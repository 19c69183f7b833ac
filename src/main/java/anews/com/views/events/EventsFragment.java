/*
 * Lists the push events stored on the device and opens a tapped event in FullNewsActivity.
 * onCreateView takes the shared events model and builds the list. onResume registers the listener
 * before asking the model to load, and onPause removes it, so model updates reach the list only
 * while the fragment is resumed. The listener replaces the adapter's list as a whole and switches
 * the empty view on or off. The clear menu item only asks the model to clear and does not touch
 * the list itself.
 */
package anews.com.views.events;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import anews.com.R;
import anews.com.analytic.Analytics;
import anews.com.model.events.EventsInfo;
import anews.com.model.events.dto.EventPushData;
import anews.com.network.ModelBase;
import anews.com.network.ModelData;
import anews.com.network.ModelError;
import anews.com.utils.AppFragment;
import anews.com.views.news.FullNewsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The events tab: the push events kept on the device, newest first; a tap opens its post in the
 * full news, which pages across the events.
 */
public class EventsFragment extends AppFragment {
    /**
     * Shared events model, taken from getModel() in onCreateView; its listener is attached only
     * between onResume and onPause.
     */
    private EventsInfo mEventsInfo;
    private EventsAdapter mAdapter;
    /**
     * Shown when the adapter holds zero events after an update, and hidden otherwise.
     */
    private View mEmptyView;

    public static EventsFragment newInstance() {
        return new EventsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_events, container, false);
        // Without this, onCreateOptionsMenu is never called and the clear item does not appear.
        setHasOptionsMenu(true);
        setActionBarTitle(R.string.str_sm_events);
        mEmptyView = view.findViewById(R.id.empty_view);
        mEventsInfo = getModel().getEventsInfo();
        mAdapter = new EventsAdapter();
        RecyclerView recyclerView = view.findViewById(R.id.rv_events);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onResume() {
        // The listener is registered before loadEvents runs, so the state that the load produces
        // can reach mEventsListener.
        registerModelListener(mEventsInfo, mEventsListener);
        super.onResume();
        mEventsInfo.loadEvents();
        Analytics.openPage("Events");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detached after super.onPause; the adapter keeps its last list until the next update.
        mEventsInfo.removeListener(mEventsListener, true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_events_item, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The clear goes through the model; the list and the empty view change only when the
        // listener receives the new state.
        if (item.getItemId() == R.id.events_clear) {
            mEventsInfo.clearEvents();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A stored post opens among the other events' posts; a post not stored yet is loaded by its id,
     * as a push opens it.
     */
    private void openEvent(EventPushData event) {
        // The extra key depends on whether the event carries post data. An event with
        // getPostData() != null sets EXTRA_EVENTS_POSTS_VIEW to true, and one without sets
        // EXTRA_PUSH to true. Both send the post id as EXTRA_ANNOUNCE_ID.
        startActivity(new Intent(getActivity(), FullNewsActivity.class)
                .putExtra(event.getPostData() != null ? FullNewsActivity.EXTRA_EVENTS_POSTS_VIEW
                        : FullNewsActivity.EXTRA_PUSH, true)
                .putExtra(FullNewsActivity.EXTRA_ANNOUNCE_ID, event.getPostId()));
    }

    private ModelBase.Listener mEventsListener = new ModelBase.Listener<List<EventPushData>, Void>() {
        @Override
        public void onStateChanged(ModelData<List<EventPushData>, Void> modelData) {
            // States that arrive while the model is still updating are skipped, so a partial list
            // is never shown. Null data becomes an empty list, which makes the empty view visible.
            if (!mEventsInfo.isUpdating() && modelData != null) {
                mAdapter.mEvents = modelData.getData() == null ? new ArrayList<EventPushData>() : modelData.getData();
                mAdapter.notifyDataSetChanged();
                mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onError(ModelError error) {
        }
    };

    /**
     * An inner class, so a row click can call the fragment's openEvent. The item views use plain
     * ViewHolders, and the title view is looked up on each bind.
     */
    private class EventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Replaced as a whole by the events listener and never changed in place.
         */
        private List<EventPushData> mEvents = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_events_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final EventPushData event = mEvents.get(position);
            ((TextView) holder.itemView.findViewById(R.id.text_view_event_title))
                    .setText(event.getTitle());
            // Set again on every bind, so a recycled row opens the event it now shows; the event
            // is captured in a final local.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEvent(event);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mEvents.size();
        }
    }
}
