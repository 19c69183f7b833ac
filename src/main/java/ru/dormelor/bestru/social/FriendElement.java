/*
 * Abstract base for reader entries; each subclass supplies the displayed title.
 */
package ru.dormelor.bestru.social;

public abstract class FriendElement {
    public abstract String getTitle();
}
