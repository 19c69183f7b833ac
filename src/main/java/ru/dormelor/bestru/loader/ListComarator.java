/*
 * Callbacks that ListsCompare.doWork invokes with the added, removed and matched elements.
 */
package ru.dormelor.bestru.loader;

import java.util.Collection;

public interface ListComarator<T> {
	public void doRemove(Collection<T> removed);
	public void doAdd(Collection<T> added);
	public void doCompare(T f1, T f2);
	public void afterDoCompare(Collection<T> t1, Collection<T> t2);
	public void updateAge();
}
