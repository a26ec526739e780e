/*
 * Holds a parsed card list column by column; Card objects are built by reading the same index
 * across the lists. Every list is null until its setter runs. Nothing here checks that the lists
 * have equal sizes, so the builder must fill them alike. Otherwise, reading index i can throw or
 * mix up cards.
 */
package com.beldevex.mastercard.model;

import java.util.List;

/**
 * Parallel lists of the fields of a parsed card list reply; index i is the same item in every list.
 */
public class ListHolder {

    private List<String> cardNames;
    private List<String> cardNumbers;
    private List<String> panTails;
    private List<String> isMasterPassMembers;
    private List<String> cardStatuses;
    private List<String> bankIcas;
    private List<String> loyaltyCodes;
    private List<String> productNames;
    private List<String> uniqueIds;
    private List<String> eftCodes;
    private List<String> promptCpins;

    /**
     * The getters return the stored list itself, not a copy, so changes made through them show up
     * in the holder.
     */
    public List<String> getCardNames() {
        return cardNames;
    }

    /**
     * The setters keep the caller's list itself, so later changes by the caller show up here too.
     */
    public void setCardNames(List<String> cardNames) {
        this.cardNames = cardNames;
    }

    public List<String> getCardNumbers() {
        return cardNumbers;
    }

    public void setCardNumbers(List<String> cardNumbers) {
        this.cardNumbers = cardNumbers;
    }

    public List<String> getPanTails() {
        return panTails;
    }

    public void setPanTails(List<String> panTails) {
        this.panTails = panTails;
    }

    public List<String> getIsMasterPassMembers() {
        return isMasterPassMembers;
    }

    public void setIsMasterPassMembers(List<String> isMasterPassMembers) {
        this.isMasterPassMembers = isMasterPassMembers;
    }

    public List<String> getCardStatuses() {
        return cardStatuses;
    }

    public void setCardStatuses(List<String> cardStatuses) {
        this.cardStatuses = cardStatuses;
    }

    public List<String> getBankIcas() {
        return bankIcas;
    }

    public void setBankIcas(List<String> bankIcas) {
        this.bankIcas = bankIcas;
    }

    public List<String> getLoyaltyCodes() {
        return loyaltyCodes;
    }

    public void setLoyaltyCodes(List<String> loyaltyCodes) {
        this.loyaltyCodes = loyaltyCodes;
    }

    public List<String> getProductNames() {
        return productNames;
    }

    public void setProductNames(List<String> productNames) {
        this.productNames = productNames;
    }

    public void setUniqueIds(List<String> uniqueIds) {
        this.uniqueIds = uniqueIds;
    }

    public void setEftCodes(List<String> eftCodes) {
        this.eftCodes = eftCodes;
    }

    public List<String> getPromptCpins() {
        return promptCpins;
    }

    public void setPromptCpins(List<String> promptCpins) {
        this.promptCpins = promptCpins;
    }
}
