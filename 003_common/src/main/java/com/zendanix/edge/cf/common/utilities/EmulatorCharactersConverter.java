/*
 * Converts between displayable special characters and their emulator characters using every
 * SpecialCharactersMapping, passing null through unchanged.
 */
package com.zendanix.edge.cf.common.utilities;

/**
 * Converts special characters between emulator and displayable format.
 *
 * @see DisplaySpecialCharacters
 * @see ScribeCharactersConverter
 */
public class EmulatorCharactersConverter implements ICharacterConverter {
    @Override
    public String encode(String input) {
        if (input != null) {
            for (SpecialCharactersMapping ssc : SpecialCharactersMapping.getMappings(true)) {
                String replaceWith = String.valueOf(ssc.getEmulatorChar());
                String toReplace = String.valueOf(ssc.getDisplayableChar());
                // NEW_LINE becomes its emulator character followed by a real line break, so the
                // encoded text is split into lines there; decode maps characters one for one and
                // leaves that added break in place.
                if (ssc.equals(SpecialCharactersMapping.NEW_LINE)) {
                    replaceWith += "\n";
                }
                input = input.replace(toReplace, replaceWith);
            }
        }
        return input;
    }

    @Override
    public String decode(String input) {
        if (input != null) {
            for (SpecialCharactersMapping ssc : SpecialCharactersMapping.getMappings(true)) {
                input = input.replace(ssc.getEmulatorChar(), ssc.getDisplayableChar());
            }
        }
        return input;
    }

}
