/*
 * Ties each special character's host, emulator and displayable forms together; the converters loop
 * over getMappings to replace one form with another. getMappings(true) gives all four constants in
 * declaration order, getMappings(false) only CHANGE and CROSS_OF_LORRAINE.
 */
package com.zendanix.edge.cf.common.utilities;

import com.zendanix.edge.cf.common.DisplaySpecialCharacters;

/**
 * Provides mapping between Host representation of special characters <br>(also used by Emulator) and the
 * displayable representation.<br>
 *
 */
public enum SpecialCharactersMapping {
    CHANGE((char) 0X80, (char)0X80, DisplaySpecialCharacters.CHANGE.getChar()), 
    CROSS_OF_LORRAINE((char)0X81, (char) 0X81, DisplaySpecialCharacters.CROSS_OF_LORRAINE.getChar()),
    /**
     * END_ITEM and NEW_LINE share a host character, so a host-to-displayable mapping could not
     * choose between them; HOST_MAPPINGS leaves both out.
     */
    END_ITEM((char)0x0A, (char) 0X99, DisplaySpecialCharacters.END_ITEM.getChar()),
    NEW_LINE((char)0x0A, (char)0x98, DisplaySpecialCharacters.NEW_LINE.getChar());

    private char hostCharacter;
    private char emulatorCharacter;
    private char displayableCharacter;


    SpecialCharactersMapping(char hostCharacter, char emulatorCharacter, char displayableCharacter) {
        this.hostCharacter = hostCharacter;
        this.emulatorCharacter = emulatorCharacter;
        this.displayableCharacter = displayableCharacter;
    }

    public char getEmulatorChar() {
        return emulatorCharacter;
    }

    public char getDisplayableChar() {
        return displayableCharacter;
    }

    public char getHostChar() {
        return hostCharacter;
    }

    /**
     * Declared after the constants so it can refer to them; the same array is returned on every
     * call, unlike values(), which copies, so callers must not write into it.
     */
    private static final SpecialCharactersMapping[] HOST_MAPPINGS = new SpecialCharactersMapping[] {CHANGE, CROSS_OF_LORRAINE};

    public static SpecialCharactersMapping[] getMappings(boolean forEmulator) {
        return forEmulator ? values() : HOST_MAPPINGS;
    }
}
