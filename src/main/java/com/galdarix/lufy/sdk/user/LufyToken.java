/*
 * The SDK token the server issues when it verifies a channel login.
 */
package com.galdarix.lufy.sdk.user;

public class LufyToken {
    private final String token;

    public LufyToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
