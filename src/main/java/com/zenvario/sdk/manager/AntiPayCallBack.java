/*
 * Receives the outcome of a payment limit check: approval or refusal.
 */
package com.zenvario.sdk.manager;

public interface AntiPayCallBack
{
    public void antiSuccess();

    public void antiFail();
}
