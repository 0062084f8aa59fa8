package com.zendanix.edge.platform.core.logging.security.mapper;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * <ul>
 * <li>SHORT_CC_TOKEN_PATTERN: This pattern will try to find a token opened by
 * a quotation. The token starts with a digit, then it will be any combination
 * of digits and characters (total from 6 to 8 characters), followed by exactly
 * 1 digit before the closing quotation or backslash. Group 1 is masked.
 * <li>SHORT_CC_TOKEN_PATTERN_EXP: This pattern will mask group 1 if its a digit
 * followed by 6 to 8 digits/alpha, then one more digit which precedes EXP
 * <li>LONG_CC_TOKEN_PATTERN: This pattern will try to find a token opened by
 * a quotation. The token starts with a digit, then it will be any combination
 * of digits and characters (total from 6 to 17 characters), followed by exactly
 * 4 digits before the closing quotation or backslash. Group 1 is masked.
 * <li>LONG_CC_TOKEN_PATTERN_EXP: This pattern will mask group 1 if its a digit
 * followed by 6 to 17 digits/alpha, then 4 digits which precede EXP
 * </ul>
 * 
 */

public class CCTokenMaskMapper implements Function<String, String> {

    /**
     * Each pattern masks only capture group 1. The trailing digit, or four digits, stays visible
     * along with the closing quote, backslash or EXP.
     */
    private static final Pattern SHORT_CC_TOKEN_PATTERN = Pattern.compile("\"(\\d{1}[A-Za-z0-9]{6,8})\\d{1}(\\\\|\")");
    private static final Pattern SHORT_CC_TOKEN_PATTERN_EXP = Pattern.compile("(\\d{1}[A-Za-z0-9]{6,8})\\d{1}EXP");
    private static final Pattern LONG_CC_TOKEN_PATTERN = Pattern.compile("\"(\\d{1}[A-Za-z0-9]{6,17})\\d{4}(\\\\|\")");
    private static final Pattern LONG_CC_TOKEN_PATTERN_EXP = Pattern.compile("(\\d{1}[A-Za-z0-9]{6,17})\\d{4}EXP");
    /**
     * The long patterns run before the short ones. Once a token's group is turned into X, it no
     * longer starts with a digit, so the quoted short pattern cannot match that token again.
     */
    private static final List<Pattern> PATTERN_LIST = Arrays.asList(LONG_CC_TOKEN_PATTERN, LONG_CC_TOKEN_PATTERN_EXP, SHORT_CC_TOKEN_PATTERN,
            SHORT_CC_TOKEN_PATTERN_EXP);

    @Override
    public String apply(String logData) {
        // A null input is returned as null.
        if (logData != null) {
            for (Pattern pattern : PATTERN_LIST) {
                logData = maskData(logData, pattern);

            }
            return logData;
        }
        return logData;
    }

    /**
     * This replaces every match of the pattern with the same text, but with group 1 turned into X
     * characters.
     */
    private String maskData(String logData, Pattern pattern) {
        StringBuffer sb = new StringBuffer();
        Matcher m = pattern.matcher(logData);
        while (m.find()) {
            String orginalString = m.group(0);
            String groupToReplace = m.group(1);
            String replacedWithX = repeat("X", groupToReplace.length());
            // Group 1 is at the start of the match or right after the quote, so the first hit is
            // group 1 itself. For example, "12345678" in quotes becomes "XXXXXXX8".
            String originReplacement = orginalString.replaceFirst(groupToReplace, replacedWithX);
            // appendReplacement treats a backslash as an escape, and a lone trailing one would
            // throw. So it is cut off here and appended literally.
            boolean endsWithBackslash = originReplacement.endsWith("\\");
            if (endsWithBackslash) {
                String shortenReplacement = originReplacement.substring(0, originReplacement.length() - 1);
                m.appendReplacement(sb, shortenReplacement);
                sb.append("\\");
            } else {
                m.appendReplacement(sb, originReplacement);
            }

        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String repeat(String s, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(s);
        }
        return sb.toString();
    }

}
