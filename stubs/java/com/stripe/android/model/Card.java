/* Stand-in for the Stripe Android SDK (com.stripe.android; a payment service whose views need
 * resources that only the Android Gradle plugin merges): plain (see README, "Stand-ins"). */
package com.stripe.android.model;

/** A card as entered in the card form. */
public final class Card {
    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    public String getNumber() {
        return number;
    }

    public Integer getExpMonth() {
        return expMonth;
    }

    public Integer getExpYear() {
        return expYear;
    }

    public String getCvc() {
        return cvc;
    }
}
