/*
 * Stand-in for PatternLockView's listener (com.andrognito.patternlockview, 1.0.0), which no
 * registry serves: told when drawing starts, at each added dot, when the finger lifts with the
 * drawn pattern, and when the pattern is cleared.
 */
package com.andrognito.patternlockview.listener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public interface PatternLockViewListener {

    void onStarted();

    void onProgress(List<PatternLockView.Dot> progressPattern);

    void onComplete(List<PatternLockView.Dot> pattern);

    void onCleared();
}
