/*
 * Read-only holder of an advert's image, title, rating, announce text and URL; with no setters or
 * constructor arguments, its fields can be filled only by reflection-based code such as a JSON
 * mapper.
 */
package anews.com.model.ads.dto;

public class DirectAdvertsData {
    private String img;
    private String title;
    private int rating;
    private String announce;
    private String url;

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public int getRating() {
        return rating;
    }

    public String getAnnounce() {
        return announce;
    }

    public String getUrl() {
        return url;
    }
}
