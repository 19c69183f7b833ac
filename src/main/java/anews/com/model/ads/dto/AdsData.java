/*
 * Parsed by Gson in AdsInfo, with the anews and appnext JSON keys each becoming one AdsPartner.
 */
package anews.com.model.ads.dto;

public class AdsData {
    private AdsPartner anews;
    private AdsPartner appnext;

    public AdsPartner getAnews() {
        return anews;
    }

    public AdsPartner getAppNext() {
        return appnext;
    }
}
