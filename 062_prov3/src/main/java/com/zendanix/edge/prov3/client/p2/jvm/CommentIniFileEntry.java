/*
 * Keeps one startup-file line as raw text with an empty key; asString returns it unchanged and
 * ignores the index.
 */
package com.zendanix.edge.prov3.client.p2.jvm;

public class CommentIniFileEntry extends IniFileEntry {

	public CommentIniFileEntry(String value) {
		super("", value);
	}

	@Override
	public String asString(int index) {
		return value;
	}

	@Override
	public String toString() {
		return "CommentIniFileEntry " + super.toString();
	}

}
