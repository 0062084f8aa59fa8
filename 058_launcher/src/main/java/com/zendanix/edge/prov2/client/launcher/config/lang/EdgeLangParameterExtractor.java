package com.zendanix.edge.prov2.client.launcher.config.lang;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * Extracts language from input parameters passed when launcher is started. For
 * example: --edge.lang=de (German), --edge.lang=es (Spanish), --edge.lang=ja
 * (Japanese).
 */
class EdgeLangParameterExtractor {

    private static final String EDGE_LANG_PARAMTER_PREFIX = "--edge.lang=";

    private final Predicate<String> isEdgeLangParameter = parameter -> parameter.startsWith(EDGE_LANG_PARAMTER_PREFIX);

    /**
     * Extracts language from input parameters.
     * @param args input parameters
     * @return {@link Optional} extracted language code
     */
    public Optional<String> extractLanguage(String[] args) {

        // A null args array is treated as no parameters, and null elements are skipped below.
        List<String> parametersList = Optional.ofNullable(args).map(Arrays::asList).orElse(Collections.emptyList());

        // Only the first matching parameter counts; "--edge.lang=" with nothing after it gives an
        // empty string, not an empty Optional.
        return parametersList.stream().filter(Objects::nonNull).filter(isEdgeLangParameter)
                .map(this::extractParamterValue).findFirst();
    }

    private String extractParamterValue(String arg) {
        return arg.substring(EDGE_LANG_PARAMTER_PREFIX.length(), arg.length());
    }

}
