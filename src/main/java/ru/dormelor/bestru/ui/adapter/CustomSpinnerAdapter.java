/*
 * Supplies category rows to a Spinner and marks categories whose region differs from the current
 * user's region. The closed spinner row appends the upper-cased region code to the title. Dropdown
 * rows instead show a flag badge and a settings icon. A click on that icon is forwarded to the
 * CategorySettingsListener registered through setCategorySettingsListener.
 */
package ru.dormelor.bestru.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import anews.com.R;

import ru.dormelor.bestru.data.Category;
import ru.dormelor.bestru.data.user.User;

public class CustomSpinnerAdapter extends ArrayAdapter<Category> {
    private LayoutInflater mInflater;
    private Context mContext;
    private User user;
    /**
     * Loaded once in the constructor and shared by all dropdown rows.
     */
    private final Drawable badgeRu,badgeUa,badgeUs,badgeSe,badgeFr;
    /**
     * Must be set before any settings icon is clicked, since the click handler calls it without a
     * null check.
     */
    private CategorySettingsListener categorySettingsListener;

    public CustomSpinnerAdapter(Context context) {
        super(context, R.layout.spinner_item);
        mInflater = LayoutInflater.from(context);
        mContext = context;
        user  = User.getInstance(context);
        badgeRu = mContext.getResources().getDrawable(R.drawable.ru_badge);
        badgeUa = mContext.getResources().getDrawable(R.drawable.ua_badge);
        badgeUs = mContext.getResources().getDrawable(R.drawable.us_badge);
        badgeSe = mContext.getResources().getDrawable(R.drawable.se_badge);
        badgeFr = mContext.getResources().getDrawable(R.drawable.fr_badge);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = mInflater.inflate(R.layout.spinner_item_dropdown, parent, false);
        } else {
            view = convertView;
        }
        TextView item;
        ImageView settingIconImageView;
        // A layout whose ids do not point at a TextView and an ImageView fails here with
        // IllegalStateException.
        try {
            item = (TextView) view.findViewById(R.id.title_text_view);
            settingIconImageView = (ImageView) view.findViewById(R.id.settings_image_view);
        } catch (ClassCastException e) {
            Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);
        }
        final Category line = getItem(position);
        item.setText(line.getTitle());
        Drawable country = null;

        final String userRegion = user.getRegion();
        final String dataRegion = line.getRegion();

        // No badge is shown for the user's own region or for "default_region". Example: a user in
        // "ru" viewing a "fr" category gets the French badge, and any unlisted region code falls
        // to the US badge.
        if(!userRegion.equals(dataRegion) && !dataRegion.equals("default_region")){
            switch(dataRegion){
                case "ru":
                    country = badgeRu;
                    break;
                case "ua":
                    country = badgeUa;
                    break;
                case "se":
                    country = badgeSe;
                    break;
                case "fr":
                    country = badgeFr;
                    break;
                default:
                    country = badgeUs;
            }
        }
        final int catId = line.getId();
        // Categories with id -3 or -1 get no settings icon.
        if(catId == -3 || catId == -1 ){
            settingIconImageView.setVisibility(View.GONE);
        }else{
            settingIconImageView.setVisibility(View.VISIBLE);
        }
        // The listener is reattached on every bind, so a recycled row opens the settings of its
        // current category.
        settingIconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categorySettingsListener.openCategorySettings(line);
            }
        });
        // A null badge clears any badge left on a recycled row.
        item.setCompoundDrawablesWithIntrinsicBounds(null, null, country, null);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = mInflater.inflate(R.layout.spinner_item, parent, false);
        } else {
            view = convertView;
        }
        TextView item;
        try {
            item = (TextView) view.findViewById(R.id.title_text_view);
        } catch (ClassCastException e) {
            Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);
        }
        // Positions past the adapter's count leave the recycled text unchanged.
        if (position < getCount())
        {
            final Category line = getItem(position);

            final String userRegion = user.getRegion();
            final String dataRegion = line.getRegion();

            if(!userRegion.equals(dataRegion) && !dataRegion.equals("default_region")){
                // Example: the title "Sport" with region "ua", shown to a user in "ru", reads
                // "Sport / UA".
                final String region = line.getRegion().toUpperCase();
                item.setText(line.getTitle() + " / " + region);
            }else {
                item.setText(line.getTitle());
            }
        }
        return view;
    }

    public void setCategorySettingsListener(CategorySettingsListener categorySettingsListener){
        this.categorySettingsListener = categorySettingsListener;
    }

    public interface CategorySettingsListener{
        void openCategorySettings(Category category);
    }
}
