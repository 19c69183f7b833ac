/*
 * Shows the widget configuration list as a RecyclerView of category headers and selectable
 * sources. It picks each row's layout from the item's WidgetSourceType and passes source clicks to
 * the listener given at construction.
 */
package anews.com.views.widget.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import anews.com.R;
import anews.com.interfaces.OnCategorySourceClickListener;
import anews.com.model.widget.dto.WidgetSourceItem;
import anews.com.model.widget.dto.WidgetSourceType;

import java.util.ArrayList;

public class WidgetSubscribesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<WidgetSourceItem> mItems;
    private OnCategorySourceClickListener mListener;

    public WidgetSubscribesAdapter(OnCategorySourceClickListener listener) {
        mListener = listener;
    }

    /**
     * Keeps the given list itself rather than a copy and rebinds every row; passing null shows an
     * empty list.
     */
    public void setItems(ArrayList<WidgetSourceItem> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is the enum ordinal returned by getItemViewType, so values()[viewType]
        // turns it back into the item kind. Both sides rely on the same enum order.
        WidgetSourceType widgetSourceType = WidgetSourceType.values()[viewType];
        switch (widgetSourceType) {
            case ITEM:
                return new WidgetSubscribesItemVH(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.widget_recycler_config_item, parent, false), mListener);
            case HEADER:
                return new WidgetSubscribesHeaderVH(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.widget_recycler_config_header_item, parent, false));
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getType().ordinal();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class, which matches the item's type because
        // onCreateViewHolder built the holder from that type.
        if (holder instanceof WidgetSubscribesHeaderVH) {
            ((WidgetSubscribesHeaderVH) holder).setTitle(mItems.get(position).getCategoryTitle());
        } else if (holder instanceof WidgetSubscribesItemVH) {
            ((WidgetSubscribesItemVH) holder).setData(mItems.get(position).getCategorySourceData());
        }
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty, so no rows are requested before setItems.
        return mItems != null ? mItems.size() : 0;
    }
}
