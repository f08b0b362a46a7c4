/*
 * One entry of a remote error report, sent with Gson as an element of the JSON array body of
 * API.reportLog: event code, source system, log level, application code and the log text.
 */
package com.dalteto.mobile.entity;

/**
 * 日志上报参数
 */
public class LogRequestParams {
    private String eventCode;
    private String source;
    private String logLevel;
    private String applicationCode;
    private String logContent;

    public LogRequestParams(String eventCode, String source, String logLevel, String applicationCode, String logContent) {
        this.eventCode = eventCode;
        this.source = source;
        this.logLevel = logLevel;
        this.applicationCode = applicationCode;
        this.logContent = logContent;
    }
}
