/*
 * Base type for server payloads, holding their status code.
 */
package com.quadavan.duowanstore.base.model;

import java.io.Serializable;

/**
 * Every server answer carries a code; 0 means success.
 */
public class BaseResponse implements Serializable {
    public int code;
}
