/*
 * Serializable base type whose public id field holds an entity's numeric identifier.
 */
package com.quadavan.duowanstore.base;

import java.io.Serializable;

public class BaseEntity implements Serializable{
    public long id;
}
