package ru.dormelor.bestru.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.dormelor.bestru.data.FeedForConfiguration;
import ru.dormelor.bestru.ui.WidgetSettingsActivity;

/**
 * The feeds a widget can show, under their category headers; only feed rows can be picked.
 */
public class WidgetFeedPickerAdapter extends ArrayAdapter<FeedForConfiguration> {

    public WidgetFeedPickerAdapter(WidgetSettingsActivity activity, ArrayList<FeedForConfiguration> feeds) {
        super(activity, android.R.layout.simple_list_item_1, feeds);
    }

    private boolean isHeader(int position) {
        return getItem(position).getListType() == FeedForConfiguration.ListTypes.TypeHeader;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? 0 : 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isHeader(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        FeedForConfiguration item = getItem(position);
        view.setText(item.getTitle());
        view.setAllCaps(isHeader(position));
        return view;
    }
}
