package com.lanrenia.sdk.market.demo;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets only digits into the amount field: the amount is a whole number of fen.
 */
class AmountInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder digits = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        // null keeps the input as typed
        return digits.length() == end - start ? null : digits;
    }
}
