/*
 * A project row of the project pickers (popup and search dialog): the owning company's id and
 * name, and the project's id and name. The company fields are empty for projects listed by
 * company.
 */
package com.dalteto.mobile.entity;

/**
 * 弹窗选择的项目
 */
public class PopProject {
    private String companyId;
    private String companyName;
    private String projectID;
    private String projectName;

    public PopProject(String companyId, String companyName, String projectID, String projectName) {
        this.companyId = companyId;
        this.companyName = companyName;
        this.projectID = projectID;
        this.projectName = projectName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getProjectID() {
        return projectID;
    }

    public String getProjectName() {
        return projectName;
    }
}
