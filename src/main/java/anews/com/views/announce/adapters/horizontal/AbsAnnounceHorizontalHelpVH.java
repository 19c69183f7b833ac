/*
 * Base holder for help cards. It stores the width a card should take, either the screen width from
 * App or a width given by the caller, and leaves binding an AnnounceHelpItem to subclasses through
 * setHelpItem.
 */
package anews.com.views.announce.adapters.horizontal;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import anews.com.App;
import anews.com.model.announce.dto.AnnounceHelpItem;

public abstract class AbsAnnounceHorizontalHelpVH extends RecyclerView.ViewHolder {

    private int mWidthItem;

    public AbsAnnounceHorizontalHelpVH(View itemView) {
        super(itemView);
        this.mWidthItem = App.getInstance().getScreenWidth();
    }

    public AbsAnnounceHorizontalHelpVH(View itemView, int width) {
        super(itemView);
        App.getInstance().getScreenWidth();
        this.mWidthItem = width;
    }

    public int getWidthItem() {
        return mWidthItem;
    }

    public abstract void setHelpItem(AnnounceHelpItem announceHelpItem);
}
