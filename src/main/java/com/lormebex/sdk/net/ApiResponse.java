/*
 * Gson shape of a typed server answer: the JSON's code and data fields.
 */
package com.lormebex.sdk.net;

public class ApiResponse<T> {

    private int code;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
