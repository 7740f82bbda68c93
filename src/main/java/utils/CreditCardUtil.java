/*
 * Classifies a card number by its leading digits, then uses that type to split the number into
 * space-separated groups for display.
 */
package utils;

public class CreditCardUtil {
	public enum CardType {
		INVALID, VISA, MASTERCARD, AMEX, DISCOVER
	}

	/** The card type from the leading digits of a digits-only number. */
	public static CardType findCardType(String number) {
		// The checks run in this order and each needs a leading digit, so an empty string is
		// INVALID. A null number throws NullPointerException.
		if (number.matches("^4\\d*")) {
			return CardType.VISA;
		} else if (number.matches("^(5[1-5]|2[2-7])\\d*")) {
			return CardType.MASTERCARD;
		} else if (number.matches("^3[47]\\d*")) {
			return CardType.AMEX;
		} else if (number.matches("^6(011|5)\\d*")) {
			return CardType.DISCOVER;
		}
		return CardType.INVALID;
	}

	/** Groups of 4-6-5 digits for Amex and 4-4-4-4 for other cards, joined by spaces. */
	public static String formatForViewing(String number) {
		// Example: a 15-digit number starting 34 splits 4, 6 and 5. Digits beyond the last group
		// are appended to it with no space, so 17 Visa digits end in a 5-digit group. A short
		// number just ends early, so 4242 stays 4242.
		int[] groups = findCardType(number) == CardType.AMEX ? new int[]{4, 6, 5} : new int[]{4, 4, 4, 4};
		StringBuilder result = new StringBuilder();
		int start = 0;
		for (int i = 0; i < groups.length && start < number.length(); i++) {
			int end = Math.min(start + groups[i], number.length());
			if (start > 0) {
				result.append(' ');
			}
			result.append(number, start, end);
			start = end;
		}
		result.append(number.substring(start));
		return result.toString();
	}
}
