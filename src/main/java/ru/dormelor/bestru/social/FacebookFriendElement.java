/*
 * Immutable Facebook friend whose public final fields give direct access to its id and name.
 */
package ru.dormelor.bestru.social;

import java.io.Serializable;

/**
 * A Facebook friend: id and name.
 */
public class FacebookFriendElement extends FriendElement implements Serializable {

    private static final long serialVersionUID = -3215770581632417424L;

    public final long id;
    public final String name;

    public FacebookFriendElement(long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The title FriendElement asks for is just the friend's name.
     */
    @Override
    public String getTitle() {
        return name;
    }
}
