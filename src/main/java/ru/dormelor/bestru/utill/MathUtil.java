/*
 * Finds the smallest or largest value in a list of Long values, returning 0 for an empty list so
 * that Collections.min and max never see an empty list, on which they throw.
 */
package ru.dormelor.bestru.utill;

import java.util.Collections;
import java.util.List;

public class MathUtil {
    
    /*
     * Returns the minimum value in a list of values, or 0 for an empty list
     */
	public static Long getMinValue(List<Long> numbers){  
        return numbers.size()>0?Collections.min(numbers).longValue():0L;  
    }
    /*
     * Returns the maximum value in a list of values, or 0 for an empty list
     */
    public static Long getMaxValue(List<Long> numbers){  
        return numbers.size()>0?Collections.max(numbers).longValue():0L;  
    }
}
