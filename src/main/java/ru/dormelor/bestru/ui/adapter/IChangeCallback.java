/*
 * A callback with a single no-argument notification method.
 */
package ru.dormelor.bestru.ui.adapter;

public interface IChangeCallback {
   void onAddElement();
}
