/*
 * Diffs an old and a new collection by element equals and reports additions, removals and matched
 * pairs to a ListComarator.
 */
package ru.dormelor.bestru.loader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ListsCompare<T> {

    /**
     * Keeps the elements of a whose equal is absent from b, in a's order.
     */
    private Collection<T> difference(Collection a, Collection b) {
        Collection result = new ArrayList(a);
        result.removeAll(b);
        return result;
    }

    /**
     * Keeps the elements of a that have an equal in b, in a's order.
     */
    private Collection<T> intersection(Collection a, Collection b) {
        Collection result = new ArrayList(a);
        result.retainAll(b);
        return result;
    }

    public boolean doWork(Collection<T> oldSet, Collection<T> newSet, ListComarator<T> callback) {
        return doWork(oldSet, newSet, callback, Integer.MAX_VALUE);
    }

    @SuppressWarnings("unchecked")
    public boolean doWork(Collection<T> oldSet, Collection<T> newSet, ListComarator<T> callback, int limit) {

        { //Поиск добавленных постов
            // For example, old ids {1,2,3} and new ids {2,3,4} give added {4}, then removed {1},
            // then matched 2 and 3.
            Collection<T> added = difference(newSet, oldSet);
            // Once additions reach the limit, doWork returns false before any callback runs; the
            // default limit Integer.MAX_VALUE never stops it.
            if (added.size() >= limit) {//Если количество добавленных постов не меньше лимита
                return false;
            }
            if (added.size() > 0) {
                callback.updateAge();
            }
            // doAdd is called even with an empty collection, but updateAge only when something was
            // added.
            callback.doAdd(added);
        }

        {//Все удаленные посты удаляем
            Collection<T> removed = difference(oldSet, newSet);
            callback.doRemove(removed);
        }
        {//Сравниваем одинаковые элементы
            Collection<T> matched = intersection(oldSet, newSet);
            Iterator<T> iterMatched = matched.iterator();
            while (iterMatched.hasNext()) {
                T foo = iterMatched.next();
                ArrayList<T> list1 = new ArrayList<T>(oldSet);
                ArrayList<T> list2 = new ArrayList<T>(newSet);
                // indexOf returns the first equal element, so with duplicate keys only the first
                // old and first new copy get compared.
                T oldFoo = list1.get(list1.indexOf(foo));
                T newFoo = list2.get(list2.indexOf(foo));
                callback.doCompare(oldFoo, newFoo);
            }
        }
        return true;
    }
}
