package anews.com.model.subscriptions.dto;

import anews.com.model.categories.dto.CategoryData;

/**
 * Родительские подписки - категории.
 * Это класс вспомогательный. Он нужен для хранения в нем объекта категории.
 */

public final class SubscriptionCategoryData extends AbsSubscriptionsGroupData {

    private final long mId;
    private CategoryData mCategoryData;
    private boolean isHelp = false;

    /**
     * Категория.
     * @param id Уникальный id категории.
     * @param categoryData Данные категории.
     */
    public SubscriptionCategoryData(long id, CategoryData categoryData){
        mId = id;
        mCategoryData = categoryData;
    }

    /**
     * Builds the helper row: the category data stays null and only the id is set.
     */
    public SubscriptionCategoryData(long id){
        mId = id;
        isHelp = true;
    }

    @Override
    public long getGroupId() {
        return mId;
    }

    @Override
    public CategoryData getCategoryData(){
        return mCategoryData;
    }

    @Override
    public boolean isHelp() {
        return isHelp;
    }
}
