/*
 * A plain record for one SDK log entry with its level, code and time.
 */
package com.zenletia.sdk.base.bean;

public class LogData {
    public long id;
    public int level;
    public int code;
    public String type;
    public String message;
    public String detail;
    public long time;
}
