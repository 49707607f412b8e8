/* Stand-in for the closed payment SDK com.netease.epay.sdk: the result of one pay or card flow. */
package com.netease.epay.sdk.base.event;

public class EpayEvent {
    /**
     * The flow that answers: 1 for a payment, 803 for binding a card.
     */
    public int biztype;
    public boolean isSucc;
    public String code;
    public String desp;
    /**
     * The card a quick-card payment used.
     */
    public String quickPayId;
}
