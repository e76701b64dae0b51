/* Stand-in for the Stripe Android SDK (com.stripe.android; a payment service whose views need
 * resources that only the Android Gradle plugin merges): plain (see README, "Stand-ins"). */
package com.stripe.android.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;
import com.stripe.android.view.CardValidCallback.Fields;

import java.util.Calendar;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Card form: number, expiry (MM/YY), CVC and postal code fields, one under another. */
public class CardMultilineWidget extends LinearLayout {
    private static final Pattern EXPIRY = Pattern.compile("(\\d{1,2})/(\\d{2}|\\d{4})");

    private final EditText numberField;
    private final EditText expiryField;
    private final EditText cvcField;
    private final EditText postalField;
    private boolean postalCodeRequired;
    private boolean shouldShowPostalCode = true;
    private CardValidCallback cardValidCallback;

    public CardMultilineWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Each field is a bare EditText with no input formatting or card-brand detection, unlike
        // the Stripe widget, whose number field groups digits and detects the brand as the user
        // types.
        numberField = addField("Card number", InputType.TYPE_CLASS_NUMBER);
        expiryField = addField("MM/YY", InputType.TYPE_CLASS_DATETIME);
        cvcField = addField("CVC", InputType.TYPE_CLASS_NUMBER);
        postalField = addField("Postal code", InputType.TYPE_CLASS_TEXT);
    }

    private EditText addField(String hint, int inputType) {
        EditText field = new EditText(getContext());
        field.setHint(hint);
        field.setInputType(inputType);
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (cardValidCallback != null) {
                    Set<Fields> invalidFields = getInvalidFields();
                    cardValidCallback.onInputChanged(invalidFields.isEmpty(), invalidFields);
                }
            }
        });
        addView(field);
        return field;
    }

    public void setPostalCodeRequired(boolean required) {
        postalCodeRequired = required;
    }

    public void setShouldShowPostalCode(boolean shouldShow) {
        shouldShowPostalCode = shouldShow;
        postalField.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    public void setCardValidCallback(CardValidCallback callback) {
        cardValidCallback = callback;
    }

    /** The card entered, or null while any field is invalid. */
    public Card getCard() {
        if (!getInvalidFields().isEmpty()) {
            return null;
        }
        Matcher expiry = expiry();
        return new Card(number(), Integer.parseInt(expiry.group(1)), year(expiry),
                cvcField.getText().toString());
    }

    /**
     * In this stub, a card is valid when its number passes the Luhn check at 12 to 19 digits, its
     * expiry is not before the current month and its CVC is any 3 or 4 digits whatever the brand;
     * the postal code is checked only when it is both shown and required.
     */
    private Set<Fields> getInvalidFields() {
        Set<Fields> invalid = EnumSet.noneOf(Fields.class);
        if (!passesLuhn(number())) {
            invalid.add(Fields.Number);
        }
        Matcher expiry = expiry();
        if (expiry == null || !notPast(Integer.parseInt(expiry.group(1)), year(expiry))) {
            invalid.add(Fields.Expiry);
        }
        if (!cvcField.getText().toString().matches("\\d{3,4}")) {
            invalid.add(Fields.Cvc);
        }
        if (shouldShowPostalCode && postalCodeRequired && postalField.getText().toString().trim().isEmpty()) {
            invalid.add(Fields.Postal);
        }
        return invalid;
    }

    private String number() {
        return numberField.getText().toString().replace(" ", "");
    }

    /** The expiry's month and year groups, or null when it is no MM/YY or MM/YYYY. */
    private Matcher expiry() {
        Matcher matcher = EXPIRY.matcher(expiryField.getText().toString().replace(" ", ""));
        return matcher.matches() ? matcher : null;
    }

    private static int year(Matcher expiry) {
        int year = Integer.parseInt(expiry.group(2));
        return year < 100 ? 2000 + year : year;
    }

    private static boolean notPast(int month, int year) {
        Calendar now = Calendar.getInstance();
        return month >= 1 && month <= 12
                && year * 12 + month - 1 >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH);
    }

    private static boolean passesLuhn(String number) {
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
