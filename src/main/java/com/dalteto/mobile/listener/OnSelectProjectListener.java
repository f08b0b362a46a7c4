/*
 * Told which project was picked in the project popup, and when the popup closes.
 */
package com.dalteto.mobile.listener;

import com.dalteto.mobile.entity.PopProject;

public interface OnSelectProjectListener {

    void selectProject(PopProject popProject, int position);

    void dismiss();

}
