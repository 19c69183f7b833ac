/*
 * One partner's config, with separate screen settings under the main and news keys, filled by Gson
 * through AdsData.
 */
package anews.com.model.ads.dto;

public class AdsPartner {
    private AdsScreenData main;
    private AdsScreenData news;

    public AdsScreenData getMain() {
        return main;
    }

    public AdsScreenData getNews() {
        return news;
    }
}
