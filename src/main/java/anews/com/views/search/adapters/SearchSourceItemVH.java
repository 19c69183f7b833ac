/*
 * Row holder for a search source that shows its image, its title and a subscribe toggle. setData
 * stores the source, loads or clears the image and styles the toggle. A click on the toggle flips
 * the subscription flag on the stored object, restyles the toggle, notifies the listener and
 * raises a global flag that announce items changed. The listener is held weakly, so clicks do
 * nothing once it has been collected.
 */
package anews.com.views.search.adapters;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import anews.com.R;
import anews.com.interfaces.OnSubscribeSourceListener;
import anews.com.model.categories.dto.CategorySourceData;
import anews.com.preferences.GlobalPreferences;
import anews.com.utils.glide.GlideUtils;
import anews.com.utils.glide.GlideApp;

import java.lang.ref.WeakReference;

public class SearchSourceItemVH extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ImageView imageView;
    private TextView textViewSourceName, textViewSubscribe;
    private CategorySourceData categorySourceData;
    /**
     * A weak reference keeps the holder from holding its listener alive.
     */
    private WeakReference<OnSubscribeSourceListener> mOnSubscribeSourceListener;
    private int subscribeColor, unSubscribeColor;

    public SearchSourceItemVH(View view, OnSubscribeSourceListener onSubscribeSourceListener) {
        super(view);
        mOnSubscribeSourceListener = new WeakReference<>(onSubscribeSourceListener);
        imageView = view.findViewById(R.id.source_image);
        textViewSourceName = view.findViewById(R.id.text_source_name);
        textViewSubscribe = view.findViewById(R.id.button_subscribe);
        textViewSubscribe.setOnClickListener(this);
        // Both colours are read once per holder, and updateSubscribe reuses them on every bind and
        // click.
        subscribeColor = view.getResources().getColor(R.color.announce_text_source_dark);
        unSubscribeColor = view.getResources().getColor(R.color.white_50_percent);
    }

    /**
     * Must be called before any click, since onClick and updateSubscribe read the stored source.
     */
    public void setData(CategorySourceData data) {
        this.categorySourceData = data;
        // The image loads only when getImg() is non-empty, yet the URL passed is
        // getImageUrlOriginal(). With no image a pending load is cancelled and the view cleared.
        if (!TextUtils.isEmpty(data.getImg())) {
            GlideUtils.loadImage(itemView.getContext(), imageView, categorySourceData.getImageUrlOriginal());
        } else {
            GlideApp.with(itemView.getContext()).clear(imageView);
            imageView.setImageDrawable(null);
        }
        // The toggle is restyled from the new source's flag, because holders are reused for other
        // sources.
        updateSubscribe();
        textViewSourceName.setText(categorySourceData.getTitle());
    }

    @Override
    public void onClick(View view) {
        // When the listener has been collected, the click is ignored and the flag stays unchanged.
        if (mOnSubscribeSourceListener.get() != null) {
            // The flag is flipped locally before the listener runs, so the label changes at once:
            // a subscribed source turns unsubscribed and shows the subscribe label in the dark
            // colour.
            categorySourceData.setSubscribed(!categorySourceData.isSubscribed());
            updateSubscribe();
            mOnSubscribeSourceListener.get().onCategoryClicked(categorySourceData);
            // Marks announce items as changed in global preferences after every handled toggle.
            GlobalPreferences.getInstance().setIsAnnouncesItemsChanges(true);
        }
    }

    private void updateSubscribe() {
        // Subscribed sources show the unsubscribe label in half-transparent white; the others show
        // the subscribe label in the dark colour.
        if (categorySourceData.isSubscribed()) {
            textViewSubscribe.setText(R.string.str_unsubscribe);
            textViewSubscribe.setTextColor(unSubscribeColor);
        } else {
            textViewSubscribe.setText(R.string.str_subscribe);
            textViewSubscribe.setTextColor(subscribeColor);
        }
    }
}
