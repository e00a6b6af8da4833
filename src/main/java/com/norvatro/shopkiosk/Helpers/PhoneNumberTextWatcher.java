/*
 * Rewrites the edited text after each change, keeping only its digits and hyphenating them. The
 * isFormatting flag lets the watcher ignore the change that its own replace causes.
 */
package com.norvatro.shopkiosk.Helpers;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Formats the digits typed as 555-123-4567, keeping at most ten digits.
 */
public class PhoneNumberTextWatcher implements TextWatcher {
    private boolean isFormatting = false;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        if (isFormatting)
            return;

        String digits = Utilities.stripNonNumeric(s.toString());
        if (digits.length() > 10)
            digits = digits.substring(0, 10);

        StringBuilder formatted = new StringBuilder(digits);
        // The hyphen at 6 goes in before the one at 3, so both positions still count digits:
        // "5551234" becomes "555123-4", then "555-123-4".
        if (digits.length() > 6)
            formatted.insert(6, '-');
        if (digits.length() > 3)
            formatted.insert(3, '-');

        if (!formatted.toString().equals(s.toString())) {
            // replace calls afterTextChanged again, and this flag makes that call return at once.
            isFormatting = true;
            s.replace(0, s.length(), formatted);
            isFormatting = false;
        }
    }
}
