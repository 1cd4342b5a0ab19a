package com.syvolor.models;

import java.io.Serializable;

/**
 * A word whose use on the child's device alerts the parent, and the app it was seen in.
 */
public class KeywordAlertModel implements Serializable {
    private int keywordId;
    private String keyword;
    private String appName;

    public int getKeywordId() {
        return keywordId;
    }

    public void setKeywordId(int keywordId) {
        this.keywordId = keywordId;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
