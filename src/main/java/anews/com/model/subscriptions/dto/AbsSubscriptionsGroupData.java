package anews.com.model.subscriptions.dto;

import anews.com.model.categories.dto.CategoryData;

/**
 * Базовый класс для содержимого родительских элементов списка подписок.
 * В данных родительских подписок обязательно должны быть уникальный идентификатор id этого подписчика
 * и объект category.
 */

public abstract class AbsSubscriptionsGroupData {

    public abstract long getGroupId();

    public abstract CategoryData getCategoryData();

    /**
     * True only for the helper row, which carries no category data and no children.
     */
    public abstract boolean isHelp();

}
