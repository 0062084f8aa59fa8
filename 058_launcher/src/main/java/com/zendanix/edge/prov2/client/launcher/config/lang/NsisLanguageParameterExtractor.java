/*
 * Maps the value of the first --nsis.locale.id= argument to a language code through a fixed table
 * filled in the constructor. The table is the only state and is not changed after construction.
 */
package com.zendanix.edge.prov2.client.launcher.config.lang;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * Extracts language code from input parameters in format:
 * --nsis.locale.id=[locale id]. The value of {@code locale.id} is converted
 * to a language code.
 */
class NsisLanguageParameterExtractor {

    private static final String NSIS_PARAMTER_PREFIX = "--nsis.locale.id=";
    private final Map<String, String> localeIdToCode;

    private final Predicate<String> isNsisLanguageParameter = parameter -> parameter.startsWith(NSIS_PARAMTER_PREFIX);

    public NsisLanguageParameterExtractor() {
        // Only these ten ids are recognized; any other id, including an empty value, yields an
        // empty Optional.
        this.localeIdToCode = new HashMap<>();
        localeIdToCode.put("1033", "en");
        localeIdToCode.put("1034", "es");
        localeIdToCode.put("1031", "de");
        localeIdToCode.put("1036", "fr");
        localeIdToCode.put("1040", "it");
        localeIdToCode.put("2070", "pt");
        localeIdToCode.put("1049", "ru");
        localeIdToCode.put("2052", "zh");
        localeIdToCode.put("1028", "zh_tw");
        localeIdToCode.put("1041", "ja");
    }

    /**
     * Extracts language code from input parameters 
     * @param args input parameters 
     * @return extracted language code  
     */
    public Optional<String> extractLanguage(String[] args) {

        List<String> parametersList = Optional.ofNullable(args).map(Arrays::asList).orElse(Collections.emptyList());

        // Only the first argument with the prefix is used, because findFirst runs before the table
        // lookup: --nsis.locale.id=9999 --nsis.locale.id=1031 gives an empty result, not "de". A
        // null args array gives an empty Optional as well.
        return parametersList.stream()
                .filter(Objects::nonNull)
                .filter(isNsisLanguageParameter)
                .map(this::extractLocaleId)
                .findFirst()
                .filter(localeIdToCode::containsKey).map(localeIdToCode::get);
    }

    private String extractLocaleId(String arg) {
        // For --nsis.locale.id=1031 this returns "1031", which the table turns into "de".
        return arg.substring(NSIS_PARAMTER_PREFIX.length(), arg.length());
    }

}
