/*
 * Describes one ad network entry that Gson reads from JSON: its placement id, priority and network
 * type, with entries ordered by ascending priority.
 */
package anews.com.model.ads.dto;

import com.google.gson.annotations.SerializedName;

public class AdsNetworksData implements Comparable<AdsNetworksData> {

    @SerializedName("placement_id")
    private String placementId;
    private int priority;
    private AdsType type;

    public enum AdsType {
        FB,
        YA,
        DA
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getPriority() {
        return priority;
    }

    public AdsType getType() {
        return type;
    }

    @Override
    public int compareTo(AdsNetworksData o) {
        // Subtraction puts lower priority values first; for example, priority 1 against 3 gives
        // -2.
        return getPriority() - o.getPriority();
    }
}
