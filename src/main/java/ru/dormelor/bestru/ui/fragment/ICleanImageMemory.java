/*
 * Contract for objects that can release the memory held by their images.
 */
package ru.dormelor.bestru.ui.fragment;

/**
 * Cleaning memory methods which hold Images
 *
 */
public interface ICleanImageMemory {

    public void cleanImageMemory();
}
