/*
 * Data holder for an access card linked to a parent id. It carries integer status codes and
 * selection clauses built from the CardDao column names for use in DAO queries.
 */
package com.dormenix.doorscontroller.dao;

import com.dormenix.doorscontroller.dao.dao.CardDao;

public class Card {
    /**
     * Each clause ends in "= ?", so the caller binds exactly one argument. Query by id and delete
     * by id share the same clause on the parent id column.
     */
    public static final String SQL_DELETE_BY_ID = CardDao.Properties.ParentId.columnName + " = ?";

    public static final String SQL_QUERY_BY_ID = SQL_DELETE_BY_ID;

    public static final String SQL_QUERY_BY_CARDNUMBER = CardDao.Properties.CardNumber.columnName + " = ?";

    private String parentId;

    private String cardNumber;

    private int cardStatus;

    /**
     * These are the allowed values of cardStatus. Neither the constructor nor the setter checks
     * that a value is in the range 0 to 3.
     */
    public static final int HAS_USED = 0;
    public static final int NOT_BINDING = 1;
    public static final int EXPIRE = 2;
    public static final int DISCARD = 3;

    public Card(String parentId, String cardNumber, int cardStatus) {
        this.parentId = parentId;
        this.cardNumber = cardNumber;
        this.cardStatus = cardStatus;
    }

    public Card() {
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public int getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(int cardStatus) {
        this.cardStatus = cardStatus;
    }
}
