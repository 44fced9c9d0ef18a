/*
 * What auth answers: the user's id and the SDK token the server issued.
 */
package com.galdarix.lufy.sdk.domain.pojo;

public class User {
    public String userId;
    public String token;
}
