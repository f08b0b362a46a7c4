/*
 * A company read from the local company/project cache: its id, name, parent id, code and the list
 * of its projects.
 */
package com.dalteto.mobile.entity;

import java.util.List;

/**
 * 公司信息
 */
public class Company {
    private String companyId;
    private String companyName;
    private String parentId;
    private String code;
    private List<Project> listProject;

    public Company(String companyId, String companyName, String parentId, String code, List<Project> listProject) {
        this.companyId = companyId;
        this.companyName = companyName;
        this.parentId = parentId;
        this.code = code;
        this.listProject = listProject;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCode() {
        return code;
    }

    public List<Project> getListProject() {
        return listProject;
    }
}
