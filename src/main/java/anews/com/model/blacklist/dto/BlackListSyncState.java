/*
 * Five named sync states for blacklist entries; no behaviour attached.
 */
package anews.com.model.blacklist.dto;

public enum BlackListSyncState {
    NEW, SYNCHRONIZED, NEED_SYNCHRONIZED, DELETE, DELETED
}
