/*
 * Serializable holder for a list of channel entries, each with an id, a type name and a category
 * name.
 */
package com.quadavan.duowanstore.storelist.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ChannelModel  implements Serializable {
    public ArrayList<ChannelInfo> list;

    public class ChannelInfo  implements Serializable {
        public long id;
        public String typeName; //游戏，应用
        public String categoryName; //分类
    }
}
