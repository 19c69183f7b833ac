package anews.com.views.announce.adapters.vertical;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import anews.com.interfaces.OnAnnouncesHelpActionListener;
import anews.com.model.announce.dto.AnnounceHelpVHType;

import java.util.Map;

/**
 * A help row of the feed (rate the app, allow notifications, open the catalog): each of its
 * clickable views stands for one help action.
 */
public class AnnounceHelpVH extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Map<Integer, AnnounceHelpVHType> mActions;
    private OnAnnouncesHelpActionListener mListener;

    public AnnounceHelpVH(View itemView, Map<Integer, AnnounceHelpVHType> actions, OnAnnouncesHelpActionListener listener) {
        super(itemView);
        mActions = actions;
        mListener = listener;
        for (Integer viewId : actions.keySet()) {
            itemView.findViewById(viewId).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
            mListener.onAnnounceHelpAction(mActions.get(view.getId()), getAdapterPosition());
        }
    }
}
