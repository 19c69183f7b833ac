/*
 * Ad settings for one screen as parsed by Gson: placement_id and first_position are mapped by
 * annotation, repeat and networks by field name, and any missing key stays null or 0.
 */
package anews.com.model.ads.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdsScreenData {
    @SerializedName("placement_id")
    private String placementId;
    @SerializedName("first_position")
    private int firstPosition;
    private int repeat;
    private List<AdsNetworksData> networks;

    public String getPlacementId() {
        return placementId;
    }

    public int getFirstPosition() {
        return firstPosition;
    }

    public int getRepeat() {
        return repeat;
    }

    public List<AdsNetworksData> getNetworks() {
        return networks;
    }
}
