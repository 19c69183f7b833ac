/*
 * Wraps one announce row in a Runnable that, when run, hands the row to the new-announces queue.
 * getItem tells a holder which row a pending runnable belongs to.
 */
package anews.com.model.announce.dto;

import anews.com.model.announce.NewAnnouncesInfo;

/**
 * Queues the check for new posts of one announce row.
 */
public class NewsAnnounceRunnable implements Runnable {
    private final AnnounceVHItem mItem;
    private final NewAnnouncesInfo mNewAnnouncesInfo;

    public NewsAnnounceRunnable(AnnounceVHItem announceVHItem, NewAnnouncesInfo newAnnouncesInfo) {
        mItem = announceVHItem;
        mNewAnnouncesInfo = newAnnouncesInfo;
    }

    public AnnounceVHItem getItem() {
        return mItem;
    }

    @Override
    public void run() {
        mNewAnnouncesInfo.addToQueue(mItem);
    }
}
