/*
 * A serializable friend entry that holds only a numeric id and uses that id, as decimal text, as
 * its title.
 */
package ru.dormelor.bestru.social;

import java.io.Serializable;

public class TwitterFriendElement extends FriendElement implements Serializable {
    private static final long serialVersionUID = 6751043810497621732L;

    public final long id;

    public TwitterFriendElement(long id) {
        this.id = id;
    }

    @Override
    public String getTitle() {
        return String.valueOf(id);
    }

}
