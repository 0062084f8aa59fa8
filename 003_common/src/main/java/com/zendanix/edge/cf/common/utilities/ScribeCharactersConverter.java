/*
 * Decodes by first mapping two extra characters to emulator ones, then running the emulator
 * decoding.
 */
package com.zendanix.edge.cf.common.utilities;

/**
 * Converts special characters between emulator and displayable format.
 *
 * @see DisplaySpecialCharacters
 * @see EmulatorCharactersConverter
 */
public class ScribeCharactersConverter extends EmulatorCharactersConverter {
    private static final char SCRIBE_CHANGE = 164;
    private static final char SCRIBE_CROSS_LORAINE = 135;

    @Override
    public String decode(String input) {
        if (input != null) {
            // A 135 becomes CROSS_OF_LORRAINE's emulator character and then its displayable one;
            // 164, equal to DisplaySpecialCharacters.CHANGE, goes out and back and ends unchanged.
            input = input.replace(SCRIBE_CHANGE, SpecialCharactersMapping.CHANGE.getEmulatorChar());
            input = input.replace(SCRIBE_CROSS_LORAINE, SpecialCharactersMapping.CROSS_OF_LORRAINE.getEmulatorChar());
        }
        return super.decode(input);
    }
}
