package com.zendanix.edge.cf.common.utilities;

import com.zendanix.jsapi.Message;

/**
 * Provides mapping between Sabre Data Syntax (SDS) special characters and the displayable representation (& ^ %
 * and #) in place of SDS characters.
 *
 */
public class SdsCharactersConverter implements ICharacterConverter {
	
	public static final String SDS_LAST_BLOCK = "\u0089\u0089";
	public static final char SDS_DELIMITER = Message.ASCII_GDS_ITEM_DELIM;
	public static final String FIRST_BLOCK_PREFIX = "001";
	/**
	 * End-of-message character, exposed for callers.
	 */
	public static final char SDS_EOM = 146;
	
	/**
	 * Pairs of displayable and SDS characters, applied in this order.
	 */
	private static final char[][] SDS_CHARACTERS = { {'&', SDS_DELIMITER},
													 {'^', Message.ASCII_FIELD},
													 {'%', '\u0089'},
													 {'#', '\u0088'} };
		
	/**
	 * Converts the input string from displayable format to SDS format .
	 * @param input - string with special characters in displayable format
	 * @return - the  given string with converted special characters to SDS format
	 */
	@Override
	public String encode(String input) {
        if (input != null) {
		    for (char[] mapping : SDS_CHARACTERS) {
                    // Displayable to SDS: "a&b" becomes "a", the item delimiter, then "b".
                    input = input.replace(mapping[0], mapping[1]);
		    }
        }
		return input;
	}

	/**
	 * Converts the input string from SDS format to displayable format.
	 * @param input - string with special characters in SDS format
	 * @return - the  given string with converted special characters to displayable format
	 */
	@Override
	public String decode(String input) {
        if (input != null) {
		    for (char[] mapping : SDS_CHARACTERS) {
                    // Reverses each pair. SDS_LAST_BLOCK is two of the '%' character, so it
                    // decodes to "%%".
                    input = input.replace(mapping[1], mapping[0]);
		    }
        }
		return input;
	}
}
