package com.zalvovan.util;

import java.util.Locale;

public class CaseUtil {
    /**
     * For example, "RECORD_STARTED" gives "RecordStarted". The first letter is kept as given, and
     * an empty segment, as in "" or "A__B", throws StringIndexOutOfBoundsException.
     */
    public static String toPascalCase(String input) {
        String[] parts = input.split("_");
        StringBuilder pascalCase = new StringBuilder();
        for (String part : parts) {
            pascalCase
                    .append(part.charAt(0))
                    .append(part.substring(1).toLowerCase(Locale.US));
        }
        return pascalCase.toString();
    }
}
