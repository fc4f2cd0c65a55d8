/*
 * Holds a credit's name, description and value together with its two credit items, and has no
 * behaviour of its own.
 */
package com.belvelia.snapbridge.cmruact.ui.credit;

public final class CreditInfo {

    /**
     * クレジット情報の名称
     */
    String name;
    /**
     * クレジット情報の説明
     */
    String description;
    /**
     * クレジット情報値
     */
    String value;

    CreditItem primaryItem;

    CreditItem secondaryItem;


}
