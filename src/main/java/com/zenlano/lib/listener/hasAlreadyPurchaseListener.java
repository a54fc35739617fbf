/*
 * Declares a single callback that delivers one boolean outcome.
 */
package com.zenlano.lib.listener;

public interface hasAlreadyPurchaseListener {

    void hasAlreadyPurchase(final boolean success);
}
