/*
 * Immutable VK friend whose public final fields give direct access to its id and name.
 */
package ru.dormelor.bestru.social;

import java.io.Serializable;

/**
 * A VK friend: id and name.
 */
public class VkontakteFriendElement extends FriendElement implements Serializable {

    private static final long serialVersionUID = 5327186514375011872L;

    public final long id;
    public final String name;

    public VkontakteFriendElement(long id, String name) {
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
