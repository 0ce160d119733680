package com.dormenix.doorscontroller.entity;

/**
 * EventBus event: an IC card was read. RecognizeActivity looks the number up.
 */
public class Card {
    private String cardNumber;

    public Card(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardNumber() {
        return cardNumber;
    }
}
