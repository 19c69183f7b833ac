/*
 * Takes the category list and the listener at construction. Each CategoryVH keeps the category it
 * was last bound with, so a click reports the current category even after the holder is recycled.
 * Cells get their title from the category and their image through GlideUtils from its image url. A
 * null list gives zero cells.
 */
package anews.com.views.catalog.adapters.vertical;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import anews.com.R;
import anews.com.interfaces.OnCategoryIdListener;
import anews.com.model.categories.dto.CategoryData;
import anews.com.utils.glide.GlideUtils;

import java.util.ArrayList;

/**
 * The categories of one catalog page as grid cells; a tap hands the category to the listener.
 */
public class CatalogVerticalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The same list object that was passed in, read on each bind and count.
     */
    private ArrayList<CategoryData> mCategories;
    private OnCategoryIdListener mListener;

    public CatalogVerticalAdapter(ArrayList<CategoryData> categories, OnCategoryIdListener listener) {
        mCategories = categories;
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_catalog_vertical_item, parent, false);
        return new CategoryVH(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CategoryVH) holder).setData(mCategories.get(position));
    }

    @Override
    public int getItemCount() {
        return mCategories != null ? mCategories.size() : 0;
    }

    /**
     * An inner class, so its click handler can reach the adapter's listener.
     */
    private class CategoryVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mImageView;
        private TextView mTextView;
        private CategoryData mData;

        CategoryVH(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.image_view_category);
            mTextView = itemView.findViewById(R.id.text_view_category_name);
            // The listener is set once here; mData, which it reads, changes on each bind.
            itemView.setOnClickListener(this);
        }

        void setData(CategoryData data) {
            mData = data;
            mTextView.setText(data.getTitle());
            // A recycled cell gets a new load into the same image view on each bind.
            GlideUtils.loadImage(itemView.getContext(), mImageView, data.getImgUrl());
        }

        @Override
        public void onClick(View v) {
            mListener.onCategoryId(mData);
        }
    }
}
