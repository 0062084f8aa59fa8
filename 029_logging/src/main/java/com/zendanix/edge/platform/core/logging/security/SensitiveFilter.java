package com.zendanix.edge.platform.core.logging.security;

import com.zendanix.edge.platform.core.logging.security.mapper.CCTokenMaskMapper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Class to filter sensitive information from logged text(Authorization
 * password, Credit Card number).
 * 
 */
public class SensitiveFilter {

	// Maximum length of a credit card in order to mask it
	private static final int MAX_CC_LENGTH = 19;

	// Minimum length of a credit card in order to mask it
	private static final int MIN_CC_LENGTH = 12;

	// Filter mode flag: legacy
	public static Integer LEGACY_MODE = 0;

	// Filter mode flag: checksum digit (Luhn)
	public static Integer CHECKSUM_MODE = 1;

	// Filter mode flag: mask multiple line text
	public static Integer LOG_MODE = 2;

	final static public char END_ITEM = '\n';

	// array index of left bracket characters
	protected static final int LEFT_BRACKET = 0;
	// array index of right bracket characters
	protected static final int RIGHT_BRACKET = 1;
	protected static final int CREDIT_CARD_DIGIT_COUNT = 12;
	protected static String[] blockedCommandPatterns = new String[] { "EP<.*" };

	protected static final String CC_BLACKLIST_KEY = "ccMaskingBlacklist";
	protected static final String BLOCKED_COMMAND_KEY = "blockedCommandPatterns";
	protected static final String CONFIG_SEPARATOR = ";";

	protected static String[] ccMaskingBlacklist = new String[] { "WETR" };
	/**
	 * Matches "ET", digits, then one or more "/" segments of 'A' or 1-4 lists, such as
	 * "ET123/1,2/".
	 */
	private static final Pattern ET_TICKET_NUMBER_PATTERN = Pattern.compile("ET\\d+[/]((([A1-4]+[,])*[A1-4]+)[/]\\d*[/]?)+");
	private static final Pattern GR_TICKET_NUMBER_PATTERN = Pattern.compile("GR\\d+");

	//Tag names used to construct GR_CVV_PATTERN.
	private static String cvvTagNamesList() {
		List<String> tags = new LinkedList<String>();
		tags.add("SeriesCode");
		tags.add("CvvNumber");
		tags.add("securityCode");
		tags.add("cvv");
		tags.add("CVV");
		tags.add("CSC");
		tags.add("csc");
		tags.add("CardSecurityCode");
		
		// Each tag becomes three alternatives joined with '|', so "cvv" contributes
		// cvv>|cvv="|cvv":".
		return tags.stream().map(tag -> buildPattern(tag)).collect(Collectors.joining("|"));
	}
	
	/*
	 * The GR_CVV_PATTERN matches a CVV tag written as an XML element (tag>),
	 * an attribute (tag=") or a JSON key (tag":"), followed by 1 to 4 digits
	 * and a closing quote or '<'.
	 */
	private static final Pattern GR_CVV_PATTERN =	
			Pattern.compile("(" + cvvTagNamesList() + ")([0-9]{1,4})(\"|<)");

	/* Line starting with non-word characters and a number followed by dot, like " 1. blah blah" */
	private static final String ENUMERATED_ITEM_REGEX = "\\W+\\d+\\..*";

	private static String dateTagNamesList() {
		List<String> tags = new LinkedList<String>();
		tags.add("ExpirationMonth");
		tags.add("ExpirationYear");
		tags.add("ExpiryMonth");
		tags.add("ExpiryYear");
		tags.add("expirationDate");
		tags.add("expireDate");
		tags.add("ExpireDate");
		
		return tags.stream().map(tag -> buildPattern(tag)).collect(Collectors.joining("|"));
	}
	
	/**
	 * The tag is inserted into the regex unquoted, so it must not contain regex metacharacters.
	 */
	protected static String buildPattern(String tag) {
		return tag + ">|" + tag + "=\"|" + tag + "\":\"";
	}

	/*
	 * The GR_EXPIRATION_DATE_PATTERN matches an expiration date tag written as an
	 * XML element (tag>), an attribute (tag=") or a JSON key (tag":"), optionally
	 * "ExpiryMonth" followed by "--", then 1 to 4 digits (optionally followed by
	 * '-' and 1 to 2 digits) and a closing quote or '<'.
	 */
	private static final Pattern GR_EXPIRATION_DATE_PATTERN = 
			Pattern.compile("(" + dateTagNamesList() + "|ExpiryMonth>--|ExpiryMonth=\"--|ExpiryMonth\":\"--)([0-9]{1,4}|[0-9]{1,4}[-]{1}[0-9]{1,2})(\"|<)");
	
	private static final CCTokenMaskMapper CC_TOKEN_MAPPER = new CCTokenMaskMapper();
	
	/**
	 * Captures 3 or 4 digits after "CVV", which may be followed by "1/" or "2/".
	 */
	private final static Pattern CVV_PATTERN = Pattern.compile("CVV(?:[1-2]\\/)?(\\d{3,4})"); 

	/**
	 * Check if a command should be propagated based on its pattern
	 * 
	 */
	public static boolean shouldCommandBePropagated(String command) {
		// A null command is always propagated. String.matches needs the whole command to match, so
		// "EP<.*" blocks any command starting with "EP<".
		if (command != null) {
			for (String pattern : blockedCommandPatterns) {
				if (command.matches(pattern)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Legacy way to verify and modify text. Credit Card filter
	 * 
	 */
	public static String filterText(String orig) {
		return filterText(orig, LEGACY_MODE, false, true);
	}

	/**
	 * Verify and modify text according to mode
	 * 
	 * @param skipTicketNumberUnmasking - If set as 'False' digits of ET and GR ticket numbers are not masked
	 */
	public static String filterText(String orig, Integer mode, Boolean isTextCommand, Boolean skipTicketNumberUnmasking) {
		
		return filterText(orig, mode, isTextCommand, true, skipTicketNumberUnmasking);
	}
	
	/**
	 * Verify and modify text:
	 * 1) by masking password if maskPassword equals true.
	 * 2) by masking CC number, CVV, expiration date (only if mode equals value
	 * CHECKSUM_MODE or LOG_MODE) and series code.
	 * 3) Masking multiple lines
	 * 
	 * @param String   orig                      - the input string.
	 * @param Integer  mode                      - filter mode. Legacy mode 0, checksum
	 *                                           digit mode 1, multiline mode 2.
	 * @param Boolean  isTextCommand             - the flag indicates what kind of log
	 *                                           message we should mask: log text message
	 *                                           (true) or formatted log(false).
	 * @param Boolean  maskPassword              - should mask password.
	 * @param boolean  skipTicketNumberUnmasking - if false, digits of ET and GR ticket
	 *                                           numbers are left unmasked in checksum mode.
	 * 
	 * @return String - the modified string.
	 */
	public static String filterText(String orig, Integer mode, Boolean isTextCommand, 
			Boolean maskPassword, boolean skipTicketNumberUnmasking) {
		// A null input is returned before any masking is done.
		if (orig == null) {
			return null;
		}
		
		String value = orig;
		// Passwords are masked before the blacklist check, so a blacklisted text command comes
		// back with only its passwords masked.
		if (maskPassword) {
			value = maskPasswords(value);
		} 

		if (isTextCommand) {
			for (String blacklistElement : ccMaskingBlacklist) {
				if (value.startsWith(blacklistElement)) {
					return value;
				}
			}
		}

		// The mode is unboxed, so a null mode throws NullPointerException. Any value other than 0,
		// 1 or 2 leaves only the password masking applied.
		switch (mode.intValue()) {
		case 0:
			value = maskCCNumbers(value);
			break;
		case 1:
			// CC number masking. NB: expiration date masking is also enabled for checksum mode.
			value = performLuhnMasking(value, skipTicketNumberUnmasking);
			value = maskExpirationDate(value);
			value = maskSeriesCode(value); 
			value = performMaskCCToken(value);
			value = performCVVMasking(value);
			break;
		case 2:
			// Multiline masking
			value = maskMultipleLines(value);
			value = maskExpirationDate(value);

			value = maskSeriesCode(value);
			value = performMaskCCToken(value);
			value = performCVVMasking(value);
			
			break;
		}

		return value;
	}

	/**
	 * A null result from the mapper turns into null.
	 */
	private static String performMaskCCToken(String logMsg) {
		return Optional.ofNullable(logMsg).map(CC_TOKEN_MAPPER).orElse(null);
	}

	private static String maskMultipleLines(String input) {
		// Each line is masked on its own, so a digit run never spans lines. split drops a trailing
		// separator, so it is put back: "a\nb\n" splits to ["a","b"] and still ends with "\n".
		boolean endsWithBR = input.endsWith(System.lineSeparator());
		String[] lines = input.split(System.lineSeparator());;

		List<String> out = new ArrayList<>(lines.length);

		for (String line : lines) {
			out.add(maskCCNumbers(line));
		}

		final String join = String.join(System.lineSeparator(), out);

		if (endsWithBR) {
			return join + System.lineSeparator();
		}

		return join;
	}

	/**
	 * Digits and 'X' are rewritten as 'X'. A CR or LF, and spaces after one, do not end a run, so
	 * a number wrapped across lines is still one run.
	 */
	protected static String maskCCNumbers(String value) {
		int consecutiveDigitCount = 0; 
		char thisChar = ' '; 
		StringBuffer strBuf = new StringBuffer(); 
		boolean hasNewlineOccuredBeforeSpaces = false; 
		int areaAlreadySearchedIndex = 0;
		// value may be rebuilt inside the loop, so its length is read again on every pass. The
		// pass at index == length reads a virtual space, which flushes a run that ends the text.
		while (value != null && areaAlreadySearchedIndex <= value.length()) { 
			if (areaAlreadySearchedIndex < value.length()) { 
				thisChar = value.charAt(areaAlreadySearchedIndex); 
			} else { 
				thisChar = ' '; 
			} 
			if (isNumericDigit(thisChar) || thisChar == 'X') { 
				++consecutiveDigitCount; 
				strBuf.append('X'); 
				hasNewlineOccuredBeforeSpaces = false; 
			} else if (thisChar == (char) 10 || thisChar == (char) 13) { 
				strBuf.append(thisChar); 
				hasNewlineOccuredBeforeSpaces = true; 
			} else if (thisChar == (char) 32 && hasNewlineOccuredBeforeSpaces) { 
				strBuf.append(thisChar); 
			} else { 
				hasNewlineOccuredBeforeSpaces = false; 
				if (consecutiveDigitCount >= MIN_CC_LENGTH) { 
					// strBuf holds the run plus any newlines kept inside it, so its length leads
					// back to the run's start in value.
					int startOfCCNbrIndex = areaAlreadySearchedIndex - strBuf.length(); 
					boolean foundAlphaPrefix = false; 
					// Two uppercase letters just before the run, or two letters followed by a
					// space or '/', count as a prefix.
					if (startOfCCNbrIndex > 1 
							&& (isUpperCaseAlpha(value.charAt(startOfCCNbrIndex - 2)) 
									&& isUpperCaseAlpha(value.charAt(startOfCCNbrIndex - 1)))) 
					{ 
						foundAlphaPrefix = true;
					}
					else if (startOfCCNbrIndex > 2 
							&& (isUpperCaseAlpha(value.charAt(startOfCCNbrIndex - 3)) 
									&& isUpperCaseAlpha(value.charAt(startOfCCNbrIndex - 2)) 
									&& (value.charAt(startOfCCNbrIndex - 1) == (char) 32 
									|| value.charAt(startOfCCNbrIndex - 1) == '/'))) 
					{ 
						foundAlphaPrefix = true; 
					} 

					if ((foundAlphaPrefix) || (consecutiveDigitCount >= MIN_CC_LENGTH)) { 
						// ok to unmask last four digits of the credit card 
						int nextCharAfterCCNbrIndex = areaAlreadySearchedIndex;
						// Goes back from the end of the run, restoring original characters until
						// four non-whitespace ones are visible. Newlines and spaces in the tail
						// are restored but not counted, so "4111111111111111" ends as
						// "XXXXXXXXXXXX1111".
						int visibleDigitCount=0;
						for (int index=-1; visibleDigitCount<4; index--)
						{
							char tmpChar = value.charAt(nextCharAfterCCNbrIndex+index);
							strBuf.setCharAt(strBuf.length()+index, tmpChar);
							if (tmpChar!=(char)10 && tmpChar!=(char)13 && tmpChar!=(char)32)
							{
								visibleDigitCount++;
							}
						}

						// A '*' or '/' followed by four digits is masked as "/XXXX" or "*XXXX".
						// The index moves past those five characters so they are not scanned
						// again.
						if (thisChar=='*' || thisChar=='/')
						{
							int expiryIndex = areaAlreadySearchedIndex + 1;
							for (consecutiveDigitCount=0; expiryIndex<value.length() && consecutiveDigitCount<4; )
							{
								char expiryChar = value.charAt(expiryIndex);
								expiryIndex++;
								if (isNumericDigit(expiryChar))
								{
									consecutiveDigitCount++;
								}
								else
								{
									break;
								}
							}
							if (consecutiveDigitCount==4)
							{
								strBuf.append(thisChar);
								strBuf.append("XXXX");
								areaAlreadySearchedIndex += 5;
							}
						}
						else if (thisChar=='E')
						{
							// "EXP" then four digits, with spaces allowed between them, is masked
							// as well. The first other character is kept and consumed.
							int expiryIndex = areaAlreadySearchedIndex + 1;
							if (expiryIndex+1<value.length() && value.charAt(expiryIndex)=='X' && value.charAt(expiryIndex+1)=='P')
							{
								expiryIndex += 2;
								consecutiveDigitCount = 0;
								StringBuffer expiryStrBuf = new StringBuffer("EXP");
								while (expiryIndex<value.length() && consecutiveDigitCount<4)
								{
									char expiryChar = value.charAt(expiryIndex);
									expiryIndex++;
									if (isNumericDigit(expiryChar))
									{
										consecutiveDigitCount++;
										expiryStrBuf.append('X');
									}
									else if (expiryChar==(char)32 || expiryChar==(char)10 || expiryChar==(char)13)
									{
										expiryStrBuf.append(expiryChar);
									}
									else
									{
										expiryStrBuf.append(expiryChar);
										break;
									}
								}
								if (consecutiveDigitCount==4)
								{
									areaAlreadySearchedIndex = expiryIndex;
									strBuf.append(expiryStrBuf);
								}
							}
						}

						// strBuf now has exactly as many characters as the span it replaces, so
						// the scan position stays valid in the rebuilt value.
						if (areaAlreadySearchedIndex<value.length())
						{
							value = value.substring(0, startOfCCNbrIndex) + strBuf + value.substring(areaAlreadySearchedIndex);
						}
						else
						{
							value = value.substring(0, startOfCCNbrIndex) + strBuf;
						}
					} 
				} 
				consecutiveDigitCount = 0; 
				strBuf.setLength(0); 
			} 
			areaAlreadySearchedIndex++; 
		} 

		return value;
	}	

	/**
	 * Looks for three shapes in order: an "EP<" command, any '<' at index 2 or later, and "SI"
	 * followed by a digit.
	 */
	protected static String maskPasswords(String value) {		
		boolean foundAPassword = true; 
		int areaAlreadySearchedIndex = 0; 

		while (foundAPassword) { 
			foundAPassword = false; 

			if (value== null || areaAlreadySearchedIndex >= value.length()) {
				break;
			}

			int pos = value.indexOf("EP<", areaAlreadySearchedIndex); 
			if (pos >= 0) { 
				int len = value.length(); 
				// The layout is recognised by '>' at pos+22 and '<' at pos+23. The fields from
				// pos+18 through pos+48 get a fixed mask. If the text is shorter, everything after
				// pos+18 is dropped and replaced by "XXXX".
				if (len > pos+23 && value.charAt(pos+22)=='>' && value.charAt(pos+23)=='<') { 
					foundAPassword = true; 
					areaAlreadySearchedIndex = pos + 23; 
					if (len > pos+48 && value.charAt(pos+48)=='>') { 
						value = value.substring(0, pos+18) + "XXXX><XXXXXXXX><XXXX><XXXXXXXX>" + value.substring(pos+48); 
					} else { 
						value = value.substring(0, pos+18) + "XXXX"; 
					} 
				} 
				// These run whenever "EP<" is found, whether or not the fixed-offset layout
				// matched.
				value = maskPartitionCrossingPasscodeAndPin(value);
				value = maskNewPasscode(value);

			}else{ 
				pos = value.indexOf("<", areaAlreadySearchedIndex); 
				// A '<' at index 2 or later sends the text to the pattern maskers, so the SI
				// branch is reached only when no such '<' exists.
				if (pos >= 2) { 
					value = maskMatchedPasswords(value);
					value = maskCurrentPasscode(value);

				}else{ 
					pos = value.indexOf("SI", areaAlreadySearchedIndex); 
					if (pos != -1) { 

						// Skipped when this line or the one before it looks like a numbered item
						// such as " 1. text".
						if ( pos+2 < value.length() && isNumericDigit(value.charAt(pos+2)) && !isEnumeratedItem(value,pos)) { 
	
								// The separator must come 2 to 11 characters after "SI", and
								// everything after it becomes eight X. "SI1234\nsecret" becomes
								// "SI1234\nXXXXXXXX". With no newline, sepPos is -1 and nothing is
								// masked.
								int sepPos = value.indexOf(END_ITEM, pos);

								if (sepPos - pos > 1 && sepPos - pos < 12) { 

									foundAPassword = true; 
									areaAlreadySearchedIndex = sepPos + 8;
									value = value.substring(0, sepPos + 1) + "XXXXXXXX"; 
						} 
					} 
				} 
			} 
		} 
		} 
		
		return value; 
	}
	
	/**
	 * Any exception returns false, which lets the SI masking go ahead.
	 */
	private static boolean isEnumeratedItem(String text, int pos) {
		try {
			// Checks whether the line containing pos, or the line before it,
			// is an enumerated item like " 1. text".

			int b = Optional.of(text.lastIndexOf("\n", pos)) //
					.filter(i -> i > -1) //
					.map(i -> i = i + 1) //
					.orElse(0);

			int e = Optional.of(text.indexOf("\n", pos)) //
					.filter(i -> i > -1) //
					.orElse(text.length());

			String line = text.substring(b, e);

			boolean matches = line.matches(ENUMERATED_ITEM_REGEX);
			if (matches) {
				return true;
			}

			if (b == 0) {
				return matches;
			}

			// e is set to the newline that ends the previous line. The search starts before it to
			// find where that line begins.
			e = b - 1;
			b = Optional.of(text.lastIndexOf("\n", e - 1))
					.filter(i -> i > -1)
					.map(i -> i = i + 1)
					.orElse(0);

			String prevLine = text.substring(b, e);
			matches = prevLine.matches(ENUMERATED_ITEM_REGEX);

			return matches;
		} catch (Exception e) {
			return false;
		}
	}
	
	private static String maskMatchedPasswords(String originalString)
	{

		// An 8-character bracketed field right after "AG", "<A>" to "<F>", or "<*>" becomes
		// "<XXXXXXXX>". (?s) lets the field contain newlines.
		Pattern pattern = Pattern.compile("(?s)(AG|<[A-F]>|<\\*>)(<.{8}>)");
		Matcher matcher = pattern.matcher(originalString);

		StringBuffer sb = new StringBuffer();
		int index = 0;
		while(matcher.find(index)) {
			sb.append(originalString.substring(index, matcher.start(2)));
			index = matcher.end(2);
			sb.append("<XXXXXXXX>");
	}
		sb.append(originalString.substring(index));

		return sb.toString();
	}


	private static String maskCurrentPasscode(String originalString)
	{
		// masks the 8 character current passcode on a screen that also shows ID and CTY or SUF fields
		Pattern pattern = Pattern.compile("(?s)((CURRENT PASSCODE)(.*)(<.{8}>)(.*)(ID)(.*)(<.{6}>)(.*)(CTY|SUF)(.*)(<.{5}>))");
		Matcher matcher = pattern.matcher(originalString);

		if (matcher.find()){
			// Only the first match is used, but replace changes every occurrence of that exact
			// field text in the string.
			originalString = originalString.replace(matcher.group(4), "<XXXXXXXX>");
		}

		return originalString;
	}

	private static String maskPartitionCrossingPasscodeAndPin(String toMask) {
		// The 3-character field after the masked ones is kept through $2.
		Pattern pattern = Pattern.compile("(?s)(EP<.{8}><.{8}><.{4}>)(<.{3}>)");
		Matcher matcher = pattern.matcher(toMask);
		return matcher.replaceAll("EP<XXXXXXXX><XXXXXXXX><XXXX>$2");
	}

	private static String maskNewPasscode(String toMask) {
		Pattern pattern = Pattern.compile("(?s)(EP<.{4}><.{4}>)");
		Matcher matcher = pattern.matcher(toMask);
		// Only the first match is looked for. Every copy of its text is replaced.
		if (matcher.find()) {
			toMask = toMask.replace(matcher.group(1), "EP<XXXX><XXXX>");
		}
		return toMask;
	}
	
	private static String performLuhnMasking(String input, boolean skipTicketNumberUnmasking) {
		StringBuilder output = new StringBuilder();
		StringBuilder digits = new StringBuilder();

		// A digit inside a protected ticket number ends the current run and is copied unchanged.
		for (int i = 0; i < input.length(); i++) {
			Character current = input.charAt(i);

			if (Character.isDigit(current) && canMaskDigit(skipTicketNumberUnmasking, i, input)) {
				digits.append(current);
				continue;
			}

			String processDigits = maskDigitsIfLuhn(digits.toString());
			digits.setLength(0);
			output.append(processDigits);
			output.append(current);
		}

		// Handles a digit run that reaches the end of the input.
		if (digits.length() != 0) {
			String processDigits = maskDigitsIfLuhn(digits.toString());
			digits.setLength(0);
			output.append(processDigits);
		}

		if (digits.length() != 0) {
			output.append(digits);
		}

		return output.toString();
	}
	
	private static String performCVVMasking(String input) {
		final Matcher matcher = CVV_PATTERN.matcher(input);
		final StringBuffer sb = new StringBuffer();
		int index;
		// The search goes on after the digits, so "CVV2/123" becomes "CVV2/XXX" and a 4-digit code
		// gets four X.
		for (index = 0; matcher.find(index); index = matcher.end(1)) {
			sb.append(input.substring(index, matcher.start(1)));
			sb.append("XXX");
			if (matcher.group(1).length() > 3) {
				sb.append("X");
			}
		}
		

		sb.append(input.substring(index));
		return sb.toString();
	}

	/**
	* Removes the digits that follow a CVV or series code tag.
	*
	* Example: SeriesCode>123< results in SeriesCode><
	*
	*/ 
	protected static String maskSeriesCode(String originalString)
	{
		Matcher matcher = GR_CVV_PATTERN.matcher(originalString);

		final StringBuffer sb = new StringBuffer();
		int index;
		// Only the digits are left out. The search restarts at their end, so the closing quote or
		// '<' is kept: cvv="123" becomes cvv="".
		for (index = 0; matcher.find(index); index = matcher.end(2))
		{
			sb.append(originalString.substring(index, matcher.start(2)));
			// the CVV digits are left out
		}
		sb.append(originalString.substring(index));

		return sb.toString();
	}

	/**
	 * Replaces the value of an expiration date tag with XX.
	 *
	 * Example: ExpirationMonth>11< results in ExpirationMonth>XX<
	 * Example: expirationDate="11-15" results in expirationDate="XX"
	 */ 
	protected static String maskExpirationDate(String originalString)
	{
		Matcher matcher = GR_EXPIRATION_DATE_PATTERN.matcher(originalString);

		StringBuffer sb = new StringBuffer();
		int index=0;
		while(matcher.find(index))
		{
			// The whole value, including a form like "11-15", becomes "XX".
			sb.append(originalString.substring(index, matcher.start(2)));
			index = matcher.end(2);

			sb.append("XX");
		}
		sb.append(originalString.substring(index));

		return sb.toString();
	}

	private static boolean canMaskDigit(boolean skipTicketNumberUnmasking, int charIndex, String input) {
		if (!skipTicketNumberUnmasking && (isInETTicketNumber(charIndex, input) || isInGRTicketNumber(charIndex, input))) {
			return false;
		} else {
			return true;
		}
	}

	private static boolean isInETTicketNumber(int charIndex, String command) {
		Matcher matcher = ET_TICKET_NUMBER_PATTERN.matcher(command);
		return isInMatchedGroup(charIndex, matcher);
	}

	private static boolean isInGRTicketNumber(int charIndex, String command) {
		Matcher matcher = GR_TICKET_NUMBER_PATTERN.matcher(command);
		return isInMatchedGroup(charIndex, matcher);
	}

	/**
	 * The matcher always scans from the start. It returns true only if charIndex falls inside some
	 * full match.
	 */
	private static boolean isInMatchedGroup(int charIndex, Matcher matcher) {
		do{
			if(!matcher.find()) {
				return false;
			}
		} while(!(charIndex >= matcher.start() && charIndex < matcher.end()));
		return true;
	}

	/**
	 * Only runs of 12 to 19 digits that pass Luhn are masked, keeping the last four.
	 * "4111111111111111" has a sum of 30 and becomes "XXXXXXXXXXXX1111".
	 */
	private static String maskDigitsIfLuhn(String digits) {
		Integer digitsLength = digits.length();
		if (digitsLength >= MIN_CC_LENGTH && digitsLength <= MAX_CC_LENGTH && isLuhn(digits)) {
			String maskedPart = digits.substring(0, digitsLength - 4).replaceAll(".", "X");
			String last4Digits = digits.substring(digitsLength - 4);
			return maskedPart + last4Digits;
		} else {
			return digits.toString();
		}
	}

	private static boolean isLuhn(String digits) {
		int sum = 0;
		int digit = 0;
		int addend = 0;
		boolean timesTwo = false;

		// Every second digit from the right is doubled, and results over 9 have 9 taken off, so 7
		// gives 14 and then 5.
		for (int i = digits.length() - 1; i >= 0; i--) {
			digit = Integer.parseInt(digits.substring(i, i + 1));
			if (timesTwo) {
				addend = digit * 2;
				if (addend > 9) {
					addend -= 9;
				}
			} else {
				addend = digit;
			}
			sum += addend;
			timesTwo = !timesTwo;
		}

		int modulus = sum % 10;
		if (modulus == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Tests a character to see if it is numeric (0-9).
	 * 
	 * @param charParam
	 *            character value to be tested.
	 * 
	 * @return boolean - true only if character is numeric.
	 */
	private static boolean isNumericDigit(char charParam) {
		boolean retVal = false;
	
		if ((charParam >= '0') && (charParam <= '9')) {
			retVal = true;
		}
	
		return (retVal);
	}
	
	
	private static boolean isUpperCaseAlpha(char charParam) {
		boolean retVal = false;
	
		if ((charParam >= 'A') && (charParam <= 'Z')) {
			retVal = true;
		}
	
		return (retVal);
	}


}
