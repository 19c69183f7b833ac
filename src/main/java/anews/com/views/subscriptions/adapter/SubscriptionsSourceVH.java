/*
 * Child row for a feed source. setData shows the title and, when the item has an image URL, a
 * circle-cropped image loaded through Glide. It keeps the item so that a tap on the container
 * passes it to the listener, which is the adapter.
 */
package anews.com.views.subscriptions.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import anews.com.R;
import anews.com.interfaces.OnCategorySourceClickListener;
import anews.com.model.categories.dto.CategorySourceData;
import anews.com.utils.glide.GlideUtils;

import java.lang.ref.WeakReference;

public class SubscriptionsSourceVH extends AbsSubscriptionsVH implements View.OnClickListener {


    private ImageView mImageView;
    /**
     * Held weakly, so the holder does not keep the listener alive.
     */
    private WeakReference<OnCategorySourceClickListener> mListener;
    private CategorySourceData data;

    public SubscriptionsSourceVH(View v, OnCategorySourceClickListener listener) {
        super(v);
        mImageView = (ImageView) v.findViewById(R.id.source_image);
        mListener = new WeakReference<>(listener);
        // Only the container is clickable here, not the whole itemView.
        mContainer.setOnClickListener(this);
    }

    public void setData(CategorySourceData data){
        this.data = data;

        mTextView.setText(data.getTitle());
        // When there is no image URL, no load is started and the image view is left as it is.
        if (!TextUtils.isEmpty(data.getImageUrlOriginal())){
            GlideUtils.loadImageWithCircleCrop(itemView.getContext(), mImageView, data.getImageUrlOriginal());
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener.get() != null) {
            // This passes the item from the latest setData call, or null if the holder was never
            // bound.
            mListener.get().onCategoryClicked(data);
        }
    }
}
