/*
 * Holds a source and an id for a single sign-on link, set through the constructor and changeable
 * through setters; there is no empty constructor.
 */
package com.dalteto.zhdc_mobile.entity;

public class SSOLinkParam {

    private String From;
    private String Id;

    public SSOLinkParam(String from, String id) {
        this.From = from;
        this.Id = id;
    }

    public String getFrom() {
        return From;
    }

    public void setFrom(String from) {
        From = from;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }
}
