package com.quadavan.duowanstore.checkversion;

import java.io.Serializable;

/**
 * Payload of Api.checkVersion.
 */
public class UpdateResponse implements Serializable {
}
