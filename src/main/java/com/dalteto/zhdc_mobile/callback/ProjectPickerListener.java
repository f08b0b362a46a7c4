package com.dalteto.zhdc_mobile.callback;

import com.dalteto.zhdc_mobile.entity.PopProject;

public interface ProjectPickerListener {

    void selectProject(PopProject popProject, int position);

    void dismiss();

}
