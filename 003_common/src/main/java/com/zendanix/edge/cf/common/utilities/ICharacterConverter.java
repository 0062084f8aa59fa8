package com.zendanix.edge.cf.common.utilities;

/**
 * Interface which defines methods for converting special characters from/to a given format/system.
 * The displayable format is used for conversion.
 *
 * @see DisplaySpecialCharacters
 */
public interface ICharacterConverter {
    /**
     * Converts the input string from displayable format to wanted format/system.
     * @param input - string with special characters in displayable format
     * @return - the  given string with converted special characters
     */
    String encode(String input);

    /**
     * Converts the input string from the given format/system to displayable format.
     * @param input - string with special characters in the given format/system
     * @return - the  given string with converted special characters
     */
    String decode(String input);
}
