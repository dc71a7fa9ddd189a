/*
 * Marker event with no fields; receivers can react only to its type.
 */
package com.quadavan.duowanstore.event;

public class OnForegroundEvent {
}
