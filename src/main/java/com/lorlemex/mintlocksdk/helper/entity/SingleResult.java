/*
 * Generic wrapper pairing a typed ResObject with message, code and success flag.
 */
package com.lorlemex.mintlocksdk.helper.entity;

public class SingleResult<T> {
    public T ResObject;
    public String Message;
    public int MsgCode;
    public boolean IsSuccess;
}
