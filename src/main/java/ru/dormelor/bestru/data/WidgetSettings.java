/*
 * Holds one widget's settings: an update time, a widget type, a feed id and a category id, kept as
 * plain fields with getters and setters that store values without any checks.
 */
package ru.dormelor.bestru.data;

public class WidgetSettings {
	

	private long updateTime;
	private int widgetType;
	private String feedId;
	private int categoryId;

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getfeedId() {
		return feedId;
	}

	public void setfeedId(String feedId) {
		this.feedId = feedId;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getWidgetType() {
		return widgetType;
	}

	public void setWidgetType(int widgetType) {
		this.widgetType = widgetType;
	}
}
