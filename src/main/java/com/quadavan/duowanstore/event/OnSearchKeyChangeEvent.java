/*
 * Empty event type; only its class, not any data, reaches receivers.
 */
package com.quadavan.duowanstore.event;

public class OnSearchKeyChangeEvent {
}
