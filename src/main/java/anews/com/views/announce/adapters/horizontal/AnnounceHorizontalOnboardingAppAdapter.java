/*
 * Feeds a horizontal RecyclerView with one onboarding card per OnBoardingType constant. The list
 * is built once in the constructor and never changes afterwards. Each created holder receives the
 * same action listener, and binding just hands the holder its OnBoardingType.
 */
package anews.com.views.announce.adapters.horizontal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import anews.com.R;
import anews.com.interfaces.OnAnnouncesHelpActionListener;
import anews.com.model.announce.dto.OnBoardingType;

import java.util.ArrayList;
import java.util.List;

public class AnnounceHorizontalOnboardingAppAdapter extends RecyclerView.Adapter<AnnounceHorizontalOnboardingAppVH> {

    private OnAnnouncesHelpActionListener mOnAnnouncesHelpActionListener;

    private List<OnBoardingType> listOnBoarding;

    public AnnounceHorizontalOnboardingAppAdapter(OnAnnouncesHelpActionListener mOnAnnouncesHelpActionListener) {
        this.mOnAnnouncesHelpActionListener = mOnAnnouncesHelpActionListener;
        // Must run here because getItemCount and onBindViewHolder read listOnBoarding without a
        // null check.
        setDataOnBoarding();
    }

    @Override
    public AnnounceHorizontalOnboardingAppVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_announce_horizontal_onbording_item, parent, false);
        return new AnnounceHorizontalOnboardingAppVH(view, mOnAnnouncesHelpActionListener);
    }

    @Override
    public void onBindViewHolder(AnnounceHorizontalOnboardingAppVH holder, int position) {
        holder.setOnBoardingData(listOnBoarding.get(position));
    }

    @Override
    public int getItemCount() {
        return listOnBoarding.size();
    }

    private void setDataOnBoarding(){
        listOnBoarding = new ArrayList<>();
        // values() returns the constants in declaration order, which becomes the card order.
        for (OnBoardingType announceHelpVHType: OnBoardingType.values()){
            listOnBoarding.add(announceHelpVHType);
        }
    }
}
