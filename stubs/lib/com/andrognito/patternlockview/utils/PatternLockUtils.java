/*
 * Stand-in for PatternLockView's PatternLockUtils (com.andrognito.patternlockview, 1.0.0), which no
 * registry serves: turns a drawn pattern into the string the app stores and compares.
 */
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternLockUtils {

    /**
     * The dots' numbers (row * dots per row + column) joined without separator, e.g. the top row
     * then the centre of a 3x3 view gives "0124".
     */
    public static String patternToString(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        StringBuilder builder = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            builder.append(dot.getRow() * patternLockView.getDotCount() + dot.getColumn());
        }
        return builder.toString();
    }
}
