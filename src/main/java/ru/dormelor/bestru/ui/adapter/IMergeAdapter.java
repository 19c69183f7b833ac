/*
 * Adapter contract: a view for each position, plus the start and end of moved elements.
 */
package ru.dormelor.bestru.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface IMergeAdapter { 
   
    public int[] getStartAndEndMovedElement(); 

    public View getView(int position, View convertView, ViewGroup parent); 

}
