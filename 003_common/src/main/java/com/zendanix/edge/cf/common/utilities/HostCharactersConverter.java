/*
 * Converts special characters between displayable and host form; with skipConversion set both
 * directions return the input untouched, and null stays null.
 */
package com.zendanix.edge.cf.common.utilities;

/**
 * Converts special characters between host and displayable format.
 *
 * @see DisplaySpecialCharacters
 */
public class HostCharactersConverter implements ICharacterConverter {
    private boolean skipConversion;

    public HostCharactersConverter(boolean skipConversion) {
        this.skipConversion = skipConversion;
    }

    public HostCharactersConverter() {
        this(false);
    }

    @Override
    public String encode(String input) {
        if (input != null && !skipConversion) {
            for (SpecialCharactersMapping ssc : SpecialCharactersMapping.getMappings(true)) {
                // Uses all four mappings; END_ITEM and NEW_LINE share a host character, so after
                // encoding they can no longer be told apart.
                input = input.replace(ssc.getDisplayableChar(), ssc.getHostChar());
            }
        }
        return input;
    }

    @Override
    public String decode(String input) {
        if (input != null && !skipConversion) {
            // Only CHANGE and CROSS_OF_LORRAINE are restored; the shared host character of
            // END_ITEM and NEW_LINE stays as it is.
            for (SpecialCharactersMapping ssc : SpecialCharactersMapping.getMappings(false)) {
                input = input.replace(ssc.getHostChar(), ssc.getDisplayableChar());
            }
        }
        return input;
    }
}
