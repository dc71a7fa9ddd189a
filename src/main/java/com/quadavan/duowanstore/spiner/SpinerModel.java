/*
 * Holds one spinner option: a display name plus a type code, either HOT_TYPE or TIME_TYPE.
 */
package com.quadavan.duowanstore.spiner;

public class SpinerModel {
    public static final int HOT_TYPE = 1;
    public static final int TIME_TYPE = 2;

    public int type = HOT_TYPE;
    public String name;
    public SpinerModel(int type,String name){
        this.type = type;
        this.name = name;
    }
}
