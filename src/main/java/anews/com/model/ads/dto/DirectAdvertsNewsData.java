/*
 * Wraps a list of adverts under a news key; the field is public and the getter returns that same
 * list object.
 */
package anews.com.model.ads.dto;

import java.util.ArrayList;

public class DirectAdvertsNewsData {
    public ArrayList<DirectAdvertsData> news;

    public ArrayList<DirectAdvertsData> getNews() {
        return news;
    }
}
