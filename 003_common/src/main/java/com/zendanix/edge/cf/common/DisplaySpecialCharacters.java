package com.zendanix.edge.cf.common;

/**
 * Provides information about special characters that can be used in displayed text.
 */
public enum DisplaySpecialCharacters {
	
    CHANGE((char) 164),
    CROSS_OF_LORRAINE((char) 165),
    END_ITEM((char) 167),
    NEW_LINE((char) 182);
	
    /**
     * Each constant keeps one character; SpecialCharactersMapping uses these as the displayable
     * side of its mappings.
     */
    private char displayableCharacter;

    DisplaySpecialCharacters(char displayableCharacter){
        this.displayableCharacter = displayableCharacter;
    }

    public char getChar() {
        return displayableCharacter;
    }
}
