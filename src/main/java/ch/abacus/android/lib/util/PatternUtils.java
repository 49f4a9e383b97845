package ch.abacus.android.lib.util;

import java.util.regex.Pattern;

/**
 * Example query pattern:
 *
 * select city
 * from tblCity
 * where city like '%N%aa%G'
 *
 * pattern = 'N aa G' (anchored at the end)
 *
 */

public class PatternUtils {

	/**
	 * Convert a space separated query string to a "free" SQL LIKE pattern.
	 *
	 * Free Pattern means: Make sure that all spaces are separating tokens and this tokens are found concurrently within an arbitrary
	 * string. Also all non-space whitespace characters will be treated as spaces making the tokens not comprising or leading to any occurence
	 * of whitespace. The SQL special characters '%' and '_' will be escaped with backslash '\'.
	 *
	 * This method of course will produce a rather unstable where clause when the pattern includes wildcards.
	 *
	 * Optionally you can require the pattern to be anchored at the beginning or/and the end of the test string.
	 *
	 * Example:
	 *
	 * spaceSeparatedToSQLLikePattern("this i", false, false, false)
	 *
	 * is converted to
	 *
	 * %this%i%
	 *
	 * @param input       the query pattern
	 * @param trim        trim leading and ending whitespace
	 * @param begin       anchor at the beginning of the test string
	 * @param end         anchor at the end of the test string
	 * @return            created sql pattern, or null if it contains no characters besides wildcards
	 */
	public static String spaceSeparatedToSQLLikePattern(String input, boolean trim, boolean begin, boolean end) {
		if(input == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		if(trim) {
			input = input.trim();
		}
		char lastChar = 0;
		int count = 0;
		if(!input.isEmpty()) {
			if(!begin) {
				sb.append('%');
				lastChar = ' ';
			}
			for(int i = 0; i < input.length(); i++) {
				char ch = input.charAt(i);
				switch (ch) {
					case ' ':
					case '\t':
					case '\n':
					case '\u000B':
					case '\f':
					case '\r':
						if(ch != lastChar) {
							sb.append('%');
						}
						lastChar = ' ';
						break;
					case '%':
					case '_':
						sb.append('\\'); // escape
					default:
						sb.append(ch);
						lastChar = ch;
						count++;
				}
			}
			if(!end) {
				if(lastChar != ' ') {
					sb.append('%');
				}
			}
		}
		return count > 0 ? sb.toString() : null;
	}

	/**
	 * Convert a space separated query string to a "free" (non-anchored) regular expression.
	 *
	 * Free Pattern means: Make sure that all spaces are separating tokens and this tokens are found concurrently within an arbitrary
	 * string. Also all non-space whitespace characters will be treated as spaces making the tokens not comprising or leading to any occurence
	 * of whitespace. Every other character is quoted.
	 *
	 * This method of course will produce a rather unstable where clause when the pattern includes wildcards.
	 *
	 * Optionally you can require the pattern to be anchored at the beginning or/and the end of the test string.
	 *
	 * Example:
	 *
	 * spaceSeparatedToRegexPattern("this i", false, false, false)
	 *
	 * is converted to
	 *
	 * .*?\Qt\E\Qh\E\Qi\E\Qs\E.*?\Qi\E.*?
	 *
	 * @param input       the query pattern
	 * @param trim        trim leading and ending whitespace
	 * @param start       anchor at the beginning of the test string
	 * @param end         anchor at the end of the test string
	 * @return            created regex pattern, or null if it contains no characters besides wildcards
	 */
	public static String spaceSeparatedToRegexPattern(String input, boolean trim, boolean start, boolean end) {
		StringBuilder sb = new StringBuilder();
		if(trim) {
			input = input.trim();
		}
		char lastChar = 0;
		int count = 0;
		if(!input.isEmpty()) {
			if(!start) {
				sb.append(".*?");
				lastChar = ' ';
			}
			for(int i = 0; i < input.length(); i++) {
				char ch = input.charAt(i);
				switch (ch) {
					case ' ':
					case '\t':
					case '\n':
					case '\u000B':
					case '\f':
					case '\r':
						if(ch != lastChar) {
							sb.append(".*?");
						}
						lastChar = ' ';
						break;
					default:
						sb.append(Pattern.quote(Character.toString(ch)));
						lastChar = ch;
						count++;
				}
			}
			if(!end) {
				if(lastChar != ' ') {
					sb.append(".*?");
				}
			}
		}
		return count > 0 ? sb.toString() : null;
	}

}
