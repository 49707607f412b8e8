package com.netease.cbg.api;

/**
 * Checks that the current user's e-pay wallet can be opened.
 */
public class EpayRequest extends CbgRequest {
    public EpayRequest() {
        super("pay.py", "check_epay_account");
    }
}
