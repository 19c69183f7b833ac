package anews.com.model.ads.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Placement for one screen: the ad id, its first list position and the repeat interval.
 */
public class AdsScreenData {
    @SerializedName("placement_id")
    private String placementId;
    @SerializedName("first_position")
    private int firstPosition;
    /**
     * Mapped by field name, since it has no annotation.
     */
    private int repeat;

    public String getPlacementId() {
        return placementId;
    }

    public int getFirstPosition() {
        return firstPosition;
    }

    public int getRepeat() {
        return repeat;
    }
}
