/*
 * Keeps an EditText's text formatted as a grouped number while the user types. The constructor
 * attaches the watcher; on each edit, beforeTextChanged notes a deletion that hit a comma, and
 * onTextChanged strips commas, trims decimals and integer digits, regroups, writes the text back
 * with the watcher detached, moves the cursor and notifies the callback. Fields changed after
 * construction apply from the next edit.
 */
package app.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Formats the input of an EditText by adding commas as thousands separators
 * e.g. 1000100000 becomes 1,000,100,000
 *
 * Also supports decimal numbers.
 */
@SuppressWarnings("FieldCanBeLocal")
public class ThousandSeparatorFormatter {
    /**
     * Digits allowed before the decimal point; extra trailing digits are cut.
     */
    public int maxLength = 10;
    public int decimalPlaces = 0;
    public boolean groupingEnabled = true;
    public FormatCallback callback;
    /**
     * Set by beforeTextChanged when a deletion removes a comma, then used once and cleared by
     * onTextChanged.
     */
    public String pendingText = "";

    public EditText editText;
    public final TextWatcher watcher = new TextWatcher() {
        // Commas in the edited text before reformatting, compared with the count afterwards to
        // shift the cursor.
        public int previousCommaCount = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            try {
                // A deletion (count 0) starting on a comma would only remove a separator that
                // regrouping puts back, so the digit before it goes too: deleting the comma of
                // "1,234" (start 1) stores "234". At start 0 the substring throws and the
                // exception is just printed.
                if (s.length() > 0 && count == 0 && s.charAt(start) == ',') {
                    if (s.charAt(start) == ',') {
                        String beforeText = String.valueOf(s).substring(0, start - 1).replace(",", "");
                        String afterText = String.valueOf(s).substring(start + 1, s.length()).replace(",", "");
                        pendingText = beforeText + afterText;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String decimals = "";
            try {
                String newString = s.toString().replace(",", "");

                if (count == 0 && !pendingText.isEmpty()) {
                    newString = pendingText;
                    pendingText = "";
                }

                String source = s.toString();
                previousCommaCount = countMatches(source, ",");

                StringBuilder sb = new StringBuilder();


                int dotIndex = newString.indexOf('.');
                if (dotIndex != -1) {
                    decimals = newString.substring(dotIndex);
                    newString = newString.substring(0, dotIndex);
                    // Decimals keep their dot, so the cap is decimalPlaces + 1 chars: with 2
                    // places ".567" becomes ".56".
                    if (decimals.length() > getDecimalPlaces(ThousandSeparatorFormatter.this) + 1)
                        decimals = decimals.substring(0, getDecimalPlaces(ThousandSeparatorFormatter.this) + 1);
                }

                if (newString.length() > getMaxLength(ThousandSeparatorFormatter.this))
                    newString = newString.substring(0, getMaxLength(ThousandSeparatorFormatter.this));

                // commas counts separators and first is the leading group size (1 to 3): 7 digits
                // give 2 and 1, 6 digits give 1 and 3; an empty string gives -1, which skips the
                // loop.
                int commas = newString.length() / 3;
                int first = newString.length() % 3;
                if (first == 0) {
                    commas = newString.length() / 3 - 1;
                    first = 3;
                }

                if (!isGroupingEnabled(ThousandSeparatorFormatter.this)) {
                    commas = 0;
                }

                // Each pass writes the leading first chars, a comma, and the chars up to index 3
                // that begin the next group, then drops three; dropping three keeps the length mod
                // 3, so first stays right. "1234567" goes "1,23", "1,234,56", then "1,234,567".
                int k = 0;
                while (k < commas) {
                    String p1 = newString.substring(0, first);
                    sb.append(p1).append(",");
                    String p2 = newString.substring(first, 3);
                    sb.append(p2);
                    newString = newString.substring(3);
                    k++;
                }

                // With no decimal places a lone dot is dropped, so "12." shows "12"; typed decimal
                // digits were already cut to "." above.
                if (getDecimalPlaces(ThousandSeparatorFormatter.this) == 0 && decimals.equals(".")) {
                    decimals = "";
                }
                sb.append(newString);

                // Detaching stops this setText from re-entering onTextChanged.
                getEditText(ThousandSeparatorFormatter.this).removeTextChangedListener(this);
                if (dotIndex != -1) {
                    getEditText(ThousandSeparatorFormatter.this).setText(sb + decimals);
                } else {
                    getEditText(ThousandSeparatorFormatter.this).setText(sb.toString());
                }

                int currentCommaCount = countMatches(getEditText(ThousandSeparatorFormatter.this).getText().toString(), ",");
                int difference = currentCommaCount - previousCommaCount;

                getEditText(ThousandSeparatorFormatter.this).addTextChangedListener(this);

                // The cursor goes after the inserted text plus the commas gained: typing 4 after
                // "123" gives 3 + 1 + 1 = 5, the end of "1,234"; out-of-range values are clamped
                // to the text.
                int newInd = start + count + difference;
                if (newInd > getEditText(ThousandSeparatorFormatter.this).getText().length())
                    getEditText(ThousandSeparatorFormatter.this).setSelection(getEditText(ThousandSeparatorFormatter.this).getText().length());
                else if (newInd < 1) {
                    getEditText(ThousandSeparatorFormatter.this).setSelection(0);
                } else
                    getEditText(ThousandSeparatorFormatter.this).setSelection(newInd);

                // Gets the text with commas; an IOException it throws is caught and printed below.
                if (getCallback(ThousandSeparatorFormatter.this) != null) {
                    getCallback(ThousandSeparatorFormatter.this).onNumberFormatted(getEditText(ThousandSeparatorFormatter.this).getText().toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                getObserver(ThousandSeparatorFormatter.this);
            } else {
                getObserver(ThousandSeparatorFormatter.this);
            }
        }
    };

    public static int getDecimalPlaces(ThousandSeparatorFormatter $this) {
        return $this.decimalPlaces;
    }

    public static boolean isGroupingEnabled(ThousandSeparatorFormatter $this) {
        return $this.groupingEnabled;
    }

    public static int getMaxLength(ThousandSeparatorFormatter $this) {
        return $this.maxLength;
    }

    public static EditText getEditText(ThousandSeparatorFormatter $this) {
        return $this.editText;
    }

    public static FormatCallback getCallback(ThousandSeparatorFormatter $this) {
        return $this.callback;
    }

    public static FormatTrigger getObserver(ThousandSeparatorFormatter $this) {
        return null;
    }


    /**
     * @param editText      The target EditText
     * @param maxLength    The maximum number of digits allowed before the decimal point
     * @param decimalPlaces Number of places to allow after the decimal point
     */
    public ThousandSeparatorFormatter(EditText editText, int maxLength, int decimalPlaces) {
        // Attaching here formats from the next edit on; text already in the field is left as is.
        this.maxLength = maxLength;
        this.decimalPlaces = decimalPlaces;
        this.editText = editText;
        this.editText.addTextChangedListener(watcher);
    }

    /**
     * @param groupingEnabled Activate or deactivate the thousands grouping
     */
    public void setGroupingEnabled(boolean groupingEnabled) {
        this.groupingEnabled = groupingEnabled;
    }

    public static int countMatches(String str, String sub) {
        return countMatchesRegex(str, sub);
    }

    /**
     * The pattern is compiled as a regex, so metacharacters need escaping; "," matches literally
     * and matches do not overlap.
     */
    public static int countMatchesRegex(String input, String regex) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    /**
     * @param callback Callback function
     */
    public void setCallback(FormatCallback callback) {
        this.callback = callback;
    }

    public interface FormatCallback {
        void onNumberFormatted(String inputValue) throws IOException;
    }

    public interface FormatTrigger {
    }
}
