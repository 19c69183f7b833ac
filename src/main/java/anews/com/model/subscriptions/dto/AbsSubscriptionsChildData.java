package anews.com.model.subscriptions.dto;

import anews.com.model.categories.dto.CategorySourceData;

/**
 * Базовый класс для содержимого дочерних элементов списка подписок.
 * В данных дочерних подписок обязательно должны быть идентификатор id этого элемента
 * и объект источника.
 */

public abstract class AbsSubscriptionsChildData {

    /**
     * Child ids are not unique across the list: the converter numbers children from the same
     * offset in every group.
     */
    public abstract long getChildId();
    public abstract CategorySourceData getCategorySourceData();

}
