/*
 * Shows the hidden feeds stored in the local database and lets the user remove one from the list.
 * On resume it registers a listener with the app's shared BlackListInfo model, draws the list from
 * the DAO straight away, then asks the model to fetch. Each state change that arrives while the
 * model is not updating, and each error, redraws the list from the database. A tap on a row's
 * delete button only hands that feed's id to the model; the row disappears when the listener next
 * redraws. The listener is removed again on pause.
 */
package anews.com.views.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import anews.com.App;
import anews.com.R;
import anews.com.model.DBHelperFactory;
import anews.com.model.blacklist.BlackListInfo;
import anews.com.model.blacklist.dto.BlackListData;
import anews.com.network.ModelBase;
import anews.com.network.ModelData;
import anews.com.network.ModelError;

/**
 * The hidden feeds; the delete button shows a feed's posts again.
 */
public class BlackListFragment extends Fragment {

    /**
     * Assigned in onCreateView, which runs before onResume, so the resume and pause code can use
     * it without a null check.
     */
    private BlackListInfo mBlackListInfo;
    /**
     * Created with the fragment and starts empty, so the same adapter is reattached if the view is
     * rebuilt.
     */
    private final BlackListAdapter mAdapter = new BlackListAdapter();
    private TextView mEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_black_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);
        mEmptyView = view.findViewById(R.id.text_view_empty);
        mBlackListInfo = ((App) getActivity().getApplication()).getModel().getBlackListInfo();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.str_fragment_settings_title_blacklist);
        // The listener is added before the fetch starts so no callback is missed, and the stored
        // rows are shown first so the screen is not blank while the model works.
        mBlackListInfo.addListener(mBlackListListener);
        showBlackList();
        mBlackListInfo.getBlackList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Callbacks stop while the fragment is paused, so showBlackList never runs against a
        // hidden view.
        mBlackListInfo.removeListener(mBlackListListener, false);
    }

    private void showBlackList() {
        mAdapter.setItems(DBHelperFactory.getHelper().getBlackListDao().getBlackList());
        // The empty text shows only when the DAO returned no rows, for example after the last
        // hidden feed is removed.
        mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private final ModelBase.Listener mBlackListListener = new ModelBase.Listener<List<Integer>, Void>() {
        @Override
        public void onStateChanged(ModelData<List<Integer>, Void> data) {
            // Redraws are skipped while the model still reports an update in progress, so the DAO
            // is read once the update finishes.
            if (!mBlackListInfo.isUpdating()) {
                showBlackList();
            }
        }

        @Override
        public void onError(ModelError error) {
            // On an error the list still reloads from the database, so it shows whatever is stored
            // locally.
            showBlackList();
        }
    };

    private class BlackListAdapter extends RecyclerView.Adapter<BlackListVH> {
        private List<BlackListData> mItems = new ArrayList<>();

        void setItems(List<BlackListData> items) {
            // The given list is used directly, not copied, and every row is redrawn.
            mItems = items;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public BlackListVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BlackListVH(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_black_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull BlackListVH holder, int position) {
            final BlackListData data = mItems.get(position);
            holder.title.setText(data.getTitle());
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is not removed here; the model's callback triggers the redraw that
                    // drops it.
                    mBlackListInfo.deleteBlackList(data.getId());
                }
            });
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }

    private static class BlackListVH extends RecyclerView.ViewHolder {
        final TextView title;
        final View delete;

        BlackListVH(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.text_view_title);
            delete = itemView.findViewById(R.id.image_view);
        }
    }
}
