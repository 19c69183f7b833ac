package anews.com.model.subscriptions.dto;

import anews.com.model.categories.dto.CategorySourceData;

/**
 * Дочерние элементы подписок - источники.
 * Класс содержит в себе:
 * 1. id      - идентификатор элемента
 * 2. source  - сам источник.
 */

public final class SubscriptionSourceData extends AbsSubscriptionsChildData {

    private long mId;
    private final CategorySourceData mCategorySourceData;

    /**
     * The id is a position inside its group, so two children of different groups can share it.
     */
    public SubscriptionSourceData(long id, CategorySourceData categorySourceData) {
        mId = id;
        mCategorySourceData = categorySourceData;
    }

    @Override
    public long getChildId() {
        return mId;
    }

    @Override
    public CategorySourceData getCategorySourceData() {
        return mCategorySourceData;
    }

}
