/*
 * Serializable wrapper around one list of GameInfo entries.
 */
package com.quadavan.duowanstore.storelist.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GameListModel  implements Serializable {
    public ArrayList<GameInfo> list;
}
