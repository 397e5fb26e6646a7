/*
 * Holds one rule for recognizing a channel page: a rule type, a regular expression, JavaScript
 * snippets and a target app URI.
 */
package com.transsion.gamepay.onlinepay.model;

import androidx.annotation.NonNull;

import com.transsion.gamepay.onlinepay.ui.WebController;

import java.io.Serializable;
import java.util.List;

/**
 * 渠道 html 页面标识规则
 */
public class FilterRegexByJsInfo implements Serializable {

    /**
     * @see WebController.RuleType
     */
    @WebController.RuleType
    int filterType;
    String regex;
    List<String> jsCodes;
    String jumpTargetAppUri;

    /**
     * Only regex is marked non-null; jumpTargetAppUri and jsCodes may be null.
     */
    public FilterRegexByJsInfo(int filterType, @NonNull String regex, String jumpTargetAppUri, List<String> jsCodes) {
        this.filterType = filterType;
        this.regex = regex;
        this.jumpTargetAppUri = jumpTargetAppUri;
        this.jsCodes = jsCodes;
    }

    @Override
    public String toString() {
        return "FilterRegexByJsInfo{" +
                "filterType=" + filterType +
                ", regex='" + regex + '\'' +
                ", jsCodes=" + jsCodes +
                ", jumpTargetAppUri='" + jumpTargetAppUri + '\'' +
                '}';
    }

    public int getFilterType() {
        return filterType;
    }

    public String getRegex() {
        return regex;
    }

    public String getJumpTargetAppUri() {
        return jumpTargetAppUri;
    }

    public String getResultText() {
        return jumpTargetAppUri;
    }

    public void setJsCodes(List<String> jsCodes) {
        this.jsCodes = jsCodes;
    }

    public List<String> getJsCodes() {
        return jsCodes;
    }

    /**
     * Joins all four fields as text and hashes the string, so equal content gives equal values.
     * Null fields appear as the text null: type 1, regex a and both others null hash "1anullnull".
     */
    public int computeHash() {
        return (filterType + regex + jumpTargetAppUri + jsCodes).hashCode();
    }
}
