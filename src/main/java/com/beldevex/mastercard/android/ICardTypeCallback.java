package com.beldevex.mastercard.android;

/**
 * Called by the card number fields as the number is typed.
 */
public interface ICardTypeCallback {

    /**
     * The first digit of the number, or ' ' once the field is empty.
     */
    void getFirstChar(char c);

    /**
     * The first six digits, once they are all there.
     */
    void getFirst6Chars(String chars6);

    /**
     * The number has dropped below six digits after they were reported.
     */
    void cancelInstallment();
}
