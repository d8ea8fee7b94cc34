package com.telneno.tracktrace.model;

import java.util.ArrayList;

/**
 * One tracking number as the server answers it; name is the user's label and isSameList marks a
 * history whose size is the same as at the last refresh.
 */
public class TrackingStatusModel {
    private String code;
    private String track;
    private String name;
    private boolean isSameList;
    private ArrayList<ItemsBean> items;

    public String getCode() {
        return code;
    }

    public String getTrack() {
        return track;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSameList() {
        return isSameList;
    }

    public void setSameList(boolean sameList) {
        isSameList = sameList;
    }

    public ArrayList<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {
        private String date;
        private String location;
        private String details;

        public String getDate() {
            return date;
        }

        public String getLocation() {
            return location;
        }

        public String getDetails() {
            return details;
        }
    }
}
