/*
 * isFeed distinguishes a feed row from a category row, while title, type, icon, position and
 * enabled state are read and toggled the same way for both.
 */
package ru.dormelor.bestru.data.category;

/**
 * Интерфейс категория лента для использования обобщения для
 * списка сортировки категорий
 */
public interface IEditItem {

	public String getTitle();

	public String getType();

	public boolean isFeed();

	public int getPosition();

	public ICategoryElement getCategory();

	public FeedElement getFeed();

	public String getIcon();

	public boolean isEnabled();

	public void setEnabled(boolean enabled);
}
