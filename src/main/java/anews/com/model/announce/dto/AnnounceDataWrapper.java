/*
 * Pairs an announce row with the kind of event it carries, so a row and its event travel together
 * as one value.
 */
package anews.com.model.announce.dto;

public class AnnounceDataWrapper {
    private final AnnounceDataType dataType;
    private final AnnounceVHItem data;

    public AnnounceDataWrapper(AnnounceDataType dataType, AnnounceVHItem data) {
        this.dataType = dataType;
        this.data = data;
    }

    public AnnounceDataType getDataType() {
        return dataType;
    }

    public AnnounceVHItem getData() {
        return data;
    }
}
