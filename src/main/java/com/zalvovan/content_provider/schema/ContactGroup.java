/*
 * Contact groups, each tied to a fixed TagColor, with a label built from the constant name by
 * CaseUtil.
 */
package com.zalvovan.content_provider.schema;

import com.zalvovan.util.CaseUtil;

public enum ContactGroup {
    FAMILY(TagColor.BLUE), FRIENDS(TagColor.GREEN), PERSONAL(TagColor.CYAN), WORK(TagColor.RED);

    private TagColor color;

    ContactGroup(TagColor color) {
        this.color = color;
    }

    public String getLabel() {
        return CaseUtil.toPascalCase(name());
    }

    public TagColor getColor() {
        return color;
    }
}
