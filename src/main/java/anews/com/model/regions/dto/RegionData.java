package anews.com.model.regions.dto;

/**
 * A region the news can be read in: its code (the value kept in the profile) and its title.
 */
public class RegionData {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
