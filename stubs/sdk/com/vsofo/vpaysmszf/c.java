/*
 * Stand-in for the vsofo SMS-payment SDK's result callback (obfuscated as com.vsofo.vpaysmszf.c).
 */
package com.vsofo.vpaysmszf;

/**
 * Told how an SMS payment ended: code 100 when paid, another code otherwise, with a message to
 * show the user.
 */
public interface c {

    void a(int code, String message);
}
