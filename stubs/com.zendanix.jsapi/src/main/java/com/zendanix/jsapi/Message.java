/*
 * Stand-in for com.zendanix.jsapi.Message of the maker's jsapi library, which no public repository
 * serves. It holds only the members the project uses: the two SDS separator characters that
 * 003_common's SdsCharactersConverter maps '&' and '^' to. The library's own values are not in the
 * tree; the stand-in takes the ASCII group separator for the item delimiter and the ASCII unit
 * separator for the field separator, two characters that the other SDS and host mappings leave free.
 */
package com.zendanix.jsapi;

/**
 * Separator characters of the SDS message syntax.
 */
public final class Message {

	/** Separates the items of an SDS message. */
	public static final char ASCII_GDS_ITEM_DELIM = '\u001D';

	/** Separates the fields of an SDS item. */
	public static final char ASCII_FIELD = '\u001F';

	private Message() {
	}
}
