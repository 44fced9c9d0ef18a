/*
 * The server's answer envelope: result 0 is success, message, and the answer's data.
 */
package com.galdarix.lufy.sdk.domain.pojo;

public class Result<T> {
    public int result;
    public String message;
    public T data;
}
