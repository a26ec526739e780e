/*
 * Holds one card's wallet fields as plain strings. The nine-argument constructor fills the listed
 * fields all at once. The CVV, expiry month, expiry year and holder name of an unsaved card are
 * filled afterwards through their setters. Only the alias and the number are read back here.
 */
package com.beldevex.common;

/**
 * One wallet card as listed by listManagement, or a card typed into the register form that the
 * user chose not to save (then only the number, CVV, expiry and holder name are filled).
 */
public class Card {

    private String cardName;
    private String cardNo;
    private String panTail;
    private String promptCpin;
    private String isMasterPassMember;
    private String bankIca;
    private String cardStatus;
    private String productName;
    private String loyaltyCode;
    /**
     * The constructor never sets these four fields, so a listed card keeps them null.
     */
    private String cardCvv;
    private String cardExprMonth;
    private String cardExprYear;
    private String cardHolderName;

    /**
     * Arguments by list field: Name, Value1, Value2, PromptCpin, IsMasterPassMember, BankIca,
     * CardStatus, ProductName, LoyaltyCode.
     */
    public Card(String cardName, String cardNo, String panTail, String promptCpin, String isMasterPassMember,
                String bankIca, String cardStatus, String productName, String loyaltyCode) {
        // Each argument is stored exactly as given, with no trimming or null check, so a missing
        // list value stays null here.
        this.cardName = cardName;
        this.cardNo = cardNo;
        this.panTail = panTail;
        this.promptCpin = promptCpin;
        this.isMasterPassMember = isMasterPassMember;
        this.bankIca = bankIca;
        this.cardStatus = cardStatus;
        this.productName = productName;
        this.loyaltyCode = loyaltyCode;
    }

    /**
     * The wallet alias of the card, which also names it in purchase and delete calls.
     */
    public String getCardName() {
        return cardName;
    }

    /**
     * The masked card number of a listed card, or the typed number of an unsaved one.
     */
    public String getCardNo() {
        return cardNo;
    }

    /**
     * These setters are used after construction for a card typed into the form; a listed card
     * leaves them unset.
     */
    public void setCardCvv(String cardCvv) {
        this.cardCvv = cardCvv;
    }

    public void setCardExprMonth(String cardExprMonth) {
        this.cardExprMonth = cardExprMonth;
    }

    public void setCardExprYear(String cardExprYear) {
        this.cardExprYear = cardExprYear;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }
}
