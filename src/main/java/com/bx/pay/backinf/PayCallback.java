package com.bx.pay.backinf;

import java.util.Map;

/** Receives the result of a payment. */
public interface PayCallback {
    void pay(Map result);
}
