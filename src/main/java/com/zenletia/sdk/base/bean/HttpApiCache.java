/*
 * The row type for cached API answers, which HttpRequest keys by its url, an empty extKey and its
 * default asset name.
 */
package com.zenletia.sdk.base.bean;

/**
 * One cached HTTP API answer: the request's keys, the answer's version and its text.
 */
public class HttpApiCache {
    public long id;
    public String mainKey;
    public String extKey;
    public String assetName;
    public int version;
    public String data;
}
