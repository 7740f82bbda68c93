/*
 * Static helpers that validate and reformat text typed into forms. The validators are stateless
 * checks on strings or on a view tree. The two TextWatcher classes each hold the EditText they
 * serve. On a qualifying change they rebuild that field's whole text in a grouped layout and move
 * the cursor to the end. The phone layout produced by PhoneNumberTextWatcher is the 14-character
 * shape that isValidPhoneNumber accepts.
 */
package utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.text.DateFormatSymbols;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BLTextUtils {
    //PHONE NUMBER WATCHER
    private static String sPhoneOriginalText;

    public static boolean isValidEmail(String target) {
        String regex = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";

        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(target);

        return matcher.matches();
    }


    public static boolean isValidAccountNumber(String target) {
        return true;
    }

    /**
     * Returns false at the first character that is not a plain space, so tabs count as content. An
     * empty string has no such character and returns true.
     */
    public static boolean isOnlySpaces(String target) {
        boolean is = false;
        char blankChar = " ".charAt(0);

        for (int ii = 0; ii < target.length(); ii++)
            if (target.charAt(ii) != blankChar)
                return is;

        is = true;

        return is;
    }

    public static String getDayOfMonthSuffix(final int n) {
        String suffix = "th";

        // 11, 12 and 13 take "th" although they end in 1, 2 and 3; so 12 gives "th" while 22 gives
        // "nd". A negative n gives a negative remainder in Java and falls to the default "th".
        if (n >= 11 && n <= 13) {
            suffix = "th";
        } else {

            switch (n % 10) {
                case 1:
                    suffix = "st";
                    break;
                case 2:
                    suffix = "nd";
                    break;

                case 3:
                    suffix = "rd";
                    break;
                default:
                    suffix = "th";
                    break;
            }

        }

        return suffix;
    }

    public static String getMonthForInt(int num) {

        String month = "wrong";

        // The index is zero-based, so 0 gives the default locale's first month. The 0..11 bound
        // also keeps out the thirteenth, empty entry that getMonths returns; any other value
        // yields the sentinel "wrong".
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();

        if (num >= 0 && num <= 11)
            month = months[num];

        return month;
    }

    public static boolean isValidPhoneNumber(String target) {
        boolean is = true;

        boolean isSpacesOnly = BLTextUtils.isOnlySpaces(target);

        boolean parsedNumber = false;
        boolean unparsedNumber = false;

        // "(555) 123 4567" is exactly 14 characters; only the presence of parentheses and a space
        // is checked, not their positions or that the rest are digits.
        if (target.length() == 14 && target.contains("(") && target.contains(")") && target.contains(" ")) {
            parsedNumber = true;
        }

        // A bare 10-character entry counts when it contains none of those three characters.
        if (target.length() == 10 && !target.contains("(") && !target.contains(")") && !target.contains(" ")) {
            unparsedNumber = true;
        }

        if (!isSpacesOnly && (parsedNumber || unparsedNumber))
            System.out.println("phonelength = " + target.length() + " " + BLTextUtils.isOnlySpaces(target));
        else
            is = false;

        return is;
    }

    public static boolean isValidFullName(String target) {
        boolean is = false;

        // Needs a space that is neither first nor last, so "Ann Lee" passes while "Ann" and " Ann"
        // fail. Empty input returns here, so charAt(0) is never reached on it.
        if (!target.contains(" "))
            return is;

        char blankChar = " ".charAt(0);
        if (target.charAt(0) == blankChar)
            return is;

        if (target.charAt(target.length() - 1) == blankChar)
            return is;

        is = true;

        return is;
    }

    public static boolean hasEmptyField(ViewGroup parent) {
        // Depth-first walk: an EditText with zero-length text returns true at once, and nested
        // ViewGroups are searched recursively. A field holding only spaces is not treated as
        // empty.
        int cCount = parent.getChildCount();

        for (int ii = 0; ii < cCount; ii++) {
            View eachView = parent.getChildAt(ii);

            if (eachView instanceof EditText) {
                String fieldText = ((EditText) eachView).getText().toString();
                if (fieldText.equals(""))
                    return true;
            } else {
                if (eachView instanceof ViewGroup) {
                    ViewGroup parentView = (ViewGroup) eachView;
                    if (hasEmptyField(parentView))
                        return true;
                }
            }
        }

        return false;
    }


    //////////////// INNER CLASSES ///////////////////////////////
    public static class CardNumberTextWatcher implements TextWatcher {
        private static final char space = ' ';
        private static boolean SET_TEXT = true;
        private EditText editText;

        public CardNumberTextWatcher(EditText et) {
            editText = et;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Regroups only when characters are added, so deletions keep the user's edit. Spaces
            // are stripped and the rest is split into fours: typing "1" onto "1234 5678" gives
            // "123456781" and then "1234 5678 1".
            if (before < count) {
                String cardNum = s.toString();


                if (cardNum.contains(String.valueOf(space))) {
                    cardNum = cardNum.replaceAll(String.valueOf(space), "");

                }

                System.out.println("cardNum = " + cardNum);

                StringBuilder sb = new StringBuilder();

                int intervals = cardNum.length() / 4;
                System.out.println("intervals = " + intervals);

                while (cardNum.length() >= 4) {
                    String interval = cardNum.substring(0, 4);
                    sb.append(interval + space);
                    // The group is the string's own prefix, so for digits this drops the first
                    // four characters.
                    cardNum = cardNum.replaceFirst(interval, "");

                }

                //append the rest of the card number
                if (cardNum.length() > 0)
                    sb.append(cardNum);

                // Drops the trailing space left when the length is a multiple of four, so
                // "12345678" ends as "1234 5678".
                if (sb.length() > 0 && space == sb.toString().charAt(sb.toString().length() - 1))
                    sb.deleteCharAt(sb.toString().length() - 1);

                // Writing only when the text differs matters because setText fires this watcher
                // again; without the check it would recurse. The cursor is then moved to the end.
                if (!editText.getEditableText().toString().equals(sb.toString())) {
                    if (before != count)
                        editText.setText(sb.toString());
                    editText.setSelection(editText.getText().length());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
            if (count == after)
                SET_TEXT = false;
            else
                SET_TEXT = true;


        }
    }

    /**
     * Formats input into the "(xxx) xxx xxxx" shape as it is typed.
     */
    public static class PhoneNumberTextWatcher implements TextWatcher {
        private EditText editText;
        private boolean isInWatcher = false;

        public PhoneNumberTextWatcher(EditText et) {
            editText = et;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            String phone = s.toString();

            // leave an already formatted number alone while characters are being deleted
            if (phone.length() >= 7 && phone.contains(")") && count < before)
                return;

            // Strips earlier formatting so the regrouping below always starts from bare
            // characters.
            phone = phone.replaceAll("\\(", "");
            phone = phone.replaceAll("\\)", "");
            phone = phone.replaceAll(" ", "");

            StringBuilder sb = new StringBuilder();

            // Grouping happens only on insertions: the third digit yields "(555) " and the sixth
            // "(555) 123 ". On a deletion the stripped text is written back, so removing the space
            // from "(555) " leaves "555".
            if (phone.length() >= 3 && count > before) {
                sb.append("(");
                sb.append(phone.substring(0, 3));
                sb.append(") ");
                if (phone.length() >= 6 && count > before) {
                    sb.append(phone.substring(3, 6));
                    sb.append(" ");
                    sb.append(phone.substring(6));
                } else {
                    sb.append(phone.substring(3));
                }
            } else {
                sb.append(phone);
            }


            // The cursor moves before any rewrite. The equality check stops setText, which
            // re-enters this watcher, from looping.
            editText.setSelection(editText.getText().length());
            if (!editText.getEditableText().toString().equals(sb.toString())) {
                editText.setText(sb.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {


        }
    }
}
