/*
 * Serializable holder for a single integer state value.
 */
package com.quadavan.duowanstore.apiservice;

import java.io.Serializable;

public class StateResponse implements Serializable{
    public int state;
}
