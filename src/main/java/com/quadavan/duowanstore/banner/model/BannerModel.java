/*
 * Serializable banner payload with one BannerInfo per banner.
 */
package com.quadavan.duowanstore.banner.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BannerModel implements Serializable {
    public ArrayList<BannerInfo> list;

    /**
     * A non-static inner class, so each BannerInfo belongs to an enclosing BannerModel.
     */
    public class BannerInfo implements Serializable {
        public long gameId;
        public String recommenderUrl;
        public String conductImgUrl;
        public int rollType;
    }
}
