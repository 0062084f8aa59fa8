/*
 * Deprecated enum pairing each raw character code with the character shown in its place, both
 * readable through getters.
 */
package com.zendanix.edge.cf.model;

@Deprecated
public enum SabreSpecialCharacters {
	CHANGE((char)0X0080,(char)0X00A4), CROSS_OF_LORANE((char)0X0081,(char)0X00A5), AND((char)0X000A,(char)0X00A7);
	private char charValue;
	private char displayableValue;
	private SabreSpecialCharacters(char character, char displayable) {
		this.charValue = character;
		this.displayableValue = displayable;
	}
	public char getCharValue() {
		return this.charValue;
	}
	public char getDisplayableValue() {
		return this.displayableValue;
	}
}
