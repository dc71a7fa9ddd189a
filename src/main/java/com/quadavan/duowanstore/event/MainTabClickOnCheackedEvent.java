/*
 * Event holding one tab string, fixed at construction and read through getMainTab.
 */
package com.quadavan.duowanstore.event;

public class MainTabClickOnCheackedEvent {

    private String tab;

    public MainTabClickOnCheackedEvent(String tab) {
        this.tab = tab;
    }

    public String getMainTab() {
        return tab;
    }
}
