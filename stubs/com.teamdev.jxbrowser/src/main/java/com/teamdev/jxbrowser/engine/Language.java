/*
 * Stand-in for Language of the commercial Chromium browser component, which Maven Central does
 * not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.engine;

public enum Language {
    GERMAN,
    ENGLISH_US,
    SPANISH_SPAIN,
    FRENCH,
    ITALIAN,
    KOREAN,
    JAPANESE,
    PORTUGUESE_PORTUGAL,
    RUSSIAN,
    TURKISH,
    CHINESE,
    CHINESE_TAIWAN
}
