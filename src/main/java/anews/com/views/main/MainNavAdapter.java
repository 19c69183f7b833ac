/*
 * Builds the drawer list from the sign-in state and reports taps to the listener. updateHeader
 * reads AppUtils.isAuthorized, refills mItems and notifies the view. It runs from the constructor
 * and must be called again after sign-in or sign-out so that the header title and the sign-out row
 * follow the new state. The view type is the ordinal of NavItemType, which onCreateViewHolder maps
 * back to the header or the item layout and to the text view id to bind.
 */
package anews.com.views.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import anews.com.R;
import anews.com.interfaces.OnNavAdapterClickListener;
import anews.com.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer menu: a header (sign in, or the signed-in profile) and the menu items; sign out is listed
 * only for a signed-in user.
 */
public class MainNavAdapter extends RecyclerView.Adapter<MainNavAdapter.NavItemVH> {

    private OnNavAdapterClickListener mListener;
    private List<NavAdapterItem> mItems = new ArrayList<>();
    /**
     * Holds the value from the last updateHeader call; it is not read again on bind or on click.
     */
    private boolean isAuthorized;

    public MainNavAdapter(OnNavAdapterClickListener listener) {
        this.mListener = listener;
        updateHeader();
    }

    /**
     * Rebuilds the header and the menu for the current sign-in state.
     */
    public void updateHeader() {
        isAuthorized = AppUtils.isAuthorized();
        // Clearing first keeps repeated calls from duplicating rows. The order fixes the
        // positions: the header at 0, the five menu items at 1 to 5, and sign out at 6 only when
        // the user is signed in, giving 7 rows instead of 6.
        mItems.clear();
        mItems.add(new NavAdapterItem(NavAdapterItem.NavItemType.HEADER_ITEM, isAuthorized ? R.string.str_fragment_title_profile : R.string.str_enter));
        mItems.add(new NavAdapterItem(NavAdapterItem.NavItemType.MENU_ITEM, R.string.subscriptions));
        mItems.add(new NavAdapterItem(NavAdapterItem.NavItemType.MENU_ITEM, R.string.settings));
        mItems.add(new NavAdapterItem(NavAdapterItem.NavItemType.MENU_ITEM, R.string.help));
        mItems.add(new NavAdapterItem(NavAdapterItem.NavItemType.MENU_ITEM, R.string.confid));
        mItems.add(new NavAdapterItem(NavAdapterItem.NavItemType.MENU_ITEM, R.string.contacts));
        if (isAuthorized) {
            mItems.add(new NavAdapterItem(NavAdapterItem.NavItemType.MENU_ITEM, R.string.sign_out));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // HEADER_ITEM gives 0 and MENU_ITEM gives 1. onCreateViewHolder compares only against the
        // header's ordinal, so any other type gets the menu item layout.
        return mItems.get(position).getType().ordinal();
    }

    @Override
    public NavItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
        boolean isHeader = viewType == NavAdapterItem.NavItemType.HEADER_ITEM.ordinal();
        View view = LayoutInflater.from(parent.getContext()).inflate(isHeader ? R.layout.nav_menu_header : R.layout.nav_menu_item, parent, false);
        // The header and item layouts use different ids for their text, so the holder is told
        // which id to look up.
        return new NavItemVH(view, isHeader ? R.id.text_view_user_name : R.id.menu_text);
    }

    @Override
    public void onBindViewHolder(NavItemVH holder, int position) {
        holder.mTextView.setText(mItems.get(position).getTitleResId());
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class NavItemVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mTextView;

        NavItemVH(View itemView, int textViewId) {
            super(itemView);
            mTextView = itemView.findViewById(textViewId);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time. During a data change, for example right after
            // updateHeader, it can be NO_POSITION and the tap is ignored. The listener receives
            // the NavAdapterItem itself, not the position.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && mListener != null) {
                mListener.onNavAdapterClickItem(mItems.get(position));
            }
        }
    }
}
