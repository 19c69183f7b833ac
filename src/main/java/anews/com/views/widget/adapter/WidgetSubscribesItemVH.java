/*
 * Binds one source row of the widget configuration list. It shows the launcher icon for the top
 * entry, or the source's title with a circle-cropped image, and reports the bound source to the
 * listener when the row is tapped.
 */
package anews.com.views.widget.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import anews.com.R;
import anews.com.interfaces.OnCategorySourceClickListener;
import anews.com.model.categories.dto.CategorySourceData;
import anews.com.utils.glide.GlideApp;
import anews.com.utils.glide.GlideUtils;

import java.lang.ref.WeakReference;

public class WidgetSubscribesItemVH extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView textView;
    private ImageView imageView;

    /**
     * Held weakly, so the holder does not keep the listener alive; once the listener is collected,
     * taps do nothing.
     */
    private WeakReference<OnCategorySourceClickListener> mListener;
    private CategorySourceData data;

    public WidgetSubscribesItemVH(View itemView, OnCategorySourceClickListener listener) {
        super(itemView);
        mListener = new WeakReference<>(listener);
        itemView.setOnClickListener(this);

        textView = itemView.findViewById(R.id.text_view);
        imageView = itemView.findViewById(R.id.source_image);
    }

    /**
     * The top entry gets a fixed title and the launcher icon. Other entries are drawn only when
     * they have an image URL.
     */
    public void setData(CategorySourceData item) {
        data = item;
        if (data.isTop()) {
            textView.setText(R.string.str_top_title);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            GlideApp.with(itemView.getContext()).clear(imageView);
            imageView.setImageResource(R.mipmap.ic_launcher);
        } else if (!TextUtils.isEmpty(item.getImageUrlOriginal())) {
            textView.setText(item.getTitle());
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            GlideUtils.loadImageWithCircleCrop(itemView.getContext(), imageView, item.getImageUrlOriginal());
        }
    }

    @Override
    public void onClick(View view) {
        // Sends the data bound most recently, so a tap on a recycled row reports its current item.
        if (mListener.get() != null) {
            mListener.get().onCategoryClicked(data);
        }
    }
}
