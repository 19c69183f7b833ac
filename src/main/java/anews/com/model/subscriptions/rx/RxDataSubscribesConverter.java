/*
 * Turns the list of categories into the group-and-children pairs that SubscriptionsDataProvider
 * takes, written as an RxJava Function so it can be passed to stream operators. When the
 * preferences ask for the subscriptions help, a help group with no category and a null child list
 * goes first. Each category then becomes a group whose children wrap its sources in order.
 */
package anews.com.model.subscriptions.rx;

import androidx.core.util.Pair;

import anews.com.model.categories.dto.CategoryData;
import anews.com.model.categories.dto.CategorySourceData;
import anews.com.model.subscriptions.dto.AbsSubscriptionsChildData;
import anews.com.model.subscriptions.dto.AbsSubscriptionsGroupData;
import anews.com.model.subscriptions.dto.SubscriptionCategoryData;
import anews.com.model.subscriptions.dto.SubscriptionSourceData;
import anews.com.preferences.GlobalPreferences;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RxDataSubscribesConverter implements Function<ArrayList<CategoryData>,
        List<Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>>>> {

    @Override
    public List<Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>>> apply(ArrayList<CategoryData> categoryDataInfo) throws Exception {
        List<Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>>> subscriptions = new LinkedList<>();
        // idOffset is 1 when the help group was added and 0 otherwise. It shifts the ids that
        // follow so the first category does not reuse the help group's id 0.
        int idOffset = 0;

        // Добавляем элемент для показа в качестве помошника по подпискам
        if (GlobalPreferences.getInstance().isNeedShowSubsHelp()) {
            SubscriptionCategoryData groupItem = new SubscriptionCategoryData((long) 0);
            subscriptions.add(new Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>>(groupItem, null));
            idOffset++;
        }

        // Заполняем основной список подписок
        for (int j = 0; j < categoryDataInfo.size(); j++) {

            // Group ids follow list order plus the offset: with the help shown, categories at 0
            // and 1 get ids 1 and 2.
            SubscriptionCategoryData groupItem = new SubscriptionCategoryData((long) (j + idOffset), categoryDataInfo.get(j));
            List<AbsSubscriptionsChildData> children = new ArrayList<>();

            for (int i = 0; i < categoryDataInfo.get(j).getCategorySourceData().size(); i++) {
                // Child ids start again at idOffset for each category, so they are unique only
                // within one group.
                SubscriptionSourceData childItem = new SubscriptionSourceData((long) (i + idOffset), (CategorySourceData) categoryDataInfo.get(j).getCategorySourceData().get(i));
                children.add(childItem);
            }
            subscriptions.add(new Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>>(groupItem, children));
        }
        return subscriptions;
    }

}
