/*
 * Receives a help card action together with that card's adapter position.
 */
package anews.com.interfaces;

import anews.com.model.announce.dto.AnnounceHelpVHType;

public interface OnAnnouncesHelpActionListener {
    void onAnnounceHelpAction(AnnounceHelpVHType type, int adapterPosition);
}
