package ru.dormelor.bestru.ui.view;

/**
 * Enables the user to track when the row is added animation is starting and when it is ending.
 */
public interface OnRowAdditionAnimationListener
{
    void onRowAdditionAnimationStart();

    void onRowAdditionAnimationEnd();
}
