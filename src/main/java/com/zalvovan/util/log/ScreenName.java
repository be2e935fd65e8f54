/*
 * Screens reported by Analytics.logScreen, each named by CaseUtil.toPascalCase of the constant
 * name.
 */
package com.zalvovan.util.log;

import com.zalvovan.util.CaseUtil;

public enum ScreenName {
    HOME,
    TALK_LIST,
    TALK;

    public String getLocalizedName() {
        return CaseUtil.toPascalCase(name());
    }
}
