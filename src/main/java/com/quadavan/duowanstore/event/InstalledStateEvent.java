/*
 * Carries a single package name string in a public mutable field.
 */
package com.quadavan.duowanstore.event;

public class InstalledStateEvent {
	public String packageName;
}
