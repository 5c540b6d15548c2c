/*
 * Holds one goods entry of the activity list, with public fields named after the server's JSON
 * keys. Prices stay strings exactly as sent, and endtime is the moment the on-screen countdown
 * runs to.
 */
package com.solnevik.cn.core.activity;

import java.util.List;

/**
 * 活动商品
 */
public class ActivityGoodsBean {
    public String title;
    public String price;
    public String originalprice;
    //结束时间，秒
    public long endtime;
    public List<GameitemsBean> gameitems;

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginalprice() {
        return originalprice;
    }

    public long getEndtime() {
        return endtime;
    }

    public List<GameitemsBean> getGameitems() {
        return gameitems;
    }

    /**
     * One item bundled in the goods. img may be an empty string.
     */
    public static class GameitemsBean {
        public String itemname;
        public String img;

        public String getItemname() {
            return itemname;
        }

        public String getImg() {
            return img;
        }
    }
}
