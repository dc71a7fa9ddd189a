/*
 * Serializable holder for a single token string.
 */
package com.quadavan.duowanstore.util;

import java.io.Serializable;

public class DeviceToken implements Serializable {
    public String token;
}
