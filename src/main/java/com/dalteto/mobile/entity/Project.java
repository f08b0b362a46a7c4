/*
 * A project of a company, as listed in the company/project picker: id, name and code.
 */
package com.dalteto.mobile.entity;

/**
 * 项目信息
 */
public class Project {
    private String projectID;
    private String projectName;
    private String projectCode;

    public Project(String projectID, String projectName, String projectCode) {
        this.projectID = projectID;
        this.projectName = projectName;
        this.projectCode = projectCode;
    }

    public String getProjectID() {
        return projectID;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getProjectCode() {
        return projectCode;
    }
}
