/*
 * Serializable record for one listed game or app: id, name, categories, size, version, score,
 * downloads, package, URLs and update time.
 */
package com.quadavan.duowanstore.storelist.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GameInfo  implements Serializable {
    public long id;
    public String name;
    public ArrayList<ChannelModel.ChannelInfo> categories;
    public String sourceName;
    public String desc;
    public String icon;
    public long appSize;
    public String versionNum;
    public int versionCode;
    public float score;
    public long downloadNum;
    public String apkUrl;
    public String packageName;
    public ArrayList<String> bannerUrls;
    public long updateTime; //更新时间

    /**
     * state starts at -1 and both init fields at 0 until something assigns them.
     */
    public int state = -1;
    public long initSize = 0;
    public long initLen = 0;
}
