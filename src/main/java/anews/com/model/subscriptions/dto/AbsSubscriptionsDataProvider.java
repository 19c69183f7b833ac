package anews.com.model.subscriptions.dto;

/**
 * Абстракция данных для списка подписок
 */

public abstract class AbsSubscriptionsDataProvider {

    // region Get interface
    // Получить количество групп (категорий) в списке
    public abstract int getGroupCount();

    // Получить количество дочерних элементов (источников) в списке
    public abstract int getChildCount(int groupPosition);

    // Получить данные группы (категории) подписок
    public abstract AbsSubscriptionsGroupData getGroupItem(int groupPosition);

    // Получить данные дочерней подписки (источника)
    public abstract AbsSubscriptionsChildData getChildItem(int groupPosition, int childPosition);

    // endregion

    // region Move interface
    // Применение перемещения позиции родительского элемента (категории)
    public abstract void moveGroupItem(int fromGroupPosition, int toGroupPosition);

    // Применение перемещения позиции дочернего элемента (источника)
    public abstract void moveChildItem(int fromGroupPosition, int fromChildPosition,
                                       int toGroupPosition, int toChildPosition);

    // endregion

    // region Removal interface
    // Удаление группы (категории)
    public abstract void removeGroupItem(int groupPosition);

    // Удаление дочернего элемента (источника)
    public abstract void removeChildItem(int groupPosition, int childPosition);

    // Отмена удаления
    public abstract long undoLastRemoval();

    // endregion
}
