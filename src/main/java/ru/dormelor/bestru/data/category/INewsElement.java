/*
 * Minimal serializable contract shared by posts and announcements: a string id.
 */
package ru.dormelor.bestru.data.category;

import java.io.Serializable;

public interface INewsElement extends Serializable {

	public String getId();

}
