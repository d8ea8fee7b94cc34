/*
 * Typed key-value storage over the Hawk library. initial must run once with a Context before any
 * get or put, and it builds Hawk with NoEncryption, so values are stored without encryption. The
 * nested get and put classes have one static method for each key, and each pair must use the same
 * literal string for its key to reach the same entry. Every getter catches any exception, prints
 * it and returns the same default it passes to Hawk, so a missing or unreadable entry gives that
 * default instead of failing. Every setter prints a failure and carries on, so a failed write is
 * only visible in the log.
 */
package com.telneno.tracktrace.util;

import android.content.Context;

import com.telneno.tracktrace.model.RegisterSystemModel;
import com.telneno.tracktrace.model.TrackingStatusModel;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.NoEncryption;

import java.util.ArrayList;

public class Pref {
    /**
     * The default for lastCopy when it was never stored or cannot be read.
     */
    private static final String empty = "";

    public static void initial(Context mContext) {
        Hawk.init(mContext)
                .setEncryption(new NoEncryption())
                .build();
    }

    public static class get {
        /**
         * Defaults: a new RegisterSystemModel, notifications on, scan sound on, ads-bought off,
         * lastCopy empty and an empty tracking list.
         */
        public static RegisterSystemModel registerSystem() {
            RegisterSystemModel registersystem;
            try {
                registersystem = Hawk.get("registersystem", new RegisterSystemModel());
            } catch (Exception e) {
                e.printStackTrace();
                registersystem = new RegisterSystemModel();
            }
            return registersystem;
        }

        public static boolean isNotificationEnable() {
            boolean isNotificationEnable;
            try {
                isNotificationEnable = Hawk.get("isNotificationEnable", true);
            } catch (Exception e) {
                e.printStackTrace();
                isNotificationEnable = true;
            }
            return isNotificationEnable;
        }

        public static boolean isScanSoundEnable() {
            boolean isScanSoundEnable;
            try {
                isScanSoundEnable = Hawk.get("isScanSoundEnable", true);
            } catch (Exception e) {
                e.printStackTrace();
                isScanSoundEnable = true;
            }
            return isScanSoundEnable;
        }

        public static boolean isBuyAds() {
            boolean isBuyAds;
            try {
                isBuyAds = Hawk.get("isBuyAds", false);
            } catch (Exception e) {
                e.printStackTrace();
                isBuyAds = false;
            }
            return isBuyAds;
        }

        public static String lastCopy() {
            String lastCopy;
            try {
                lastCopy = Hawk.get("lastCopy", empty);
            } catch (Exception e) {
                e.printStackTrace();
                lastCopy = empty;
            }
            return lastCopy;
        }

        public static ArrayList<TrackingStatusModel> listTracking() {
            ArrayList<TrackingStatusModel> listTracking;
            try {
                // Changes to the returned list are saved only by passing it back through
                // put.listTracking.
                listTracking = Hawk.get("listTracking", new ArrayList<>());
            } catch (Exception e) {
                e.printStackTrace();
                listTracking = new ArrayList<>();
            }
            return listTracking;
        }
    }

    public static class put {
        /**
         * The key "registersystem" must match the getter exactly, all in lowercase.
         */
        public static void registerSystem(RegisterSystemModel registersystem) {
            try {
                Hawk.put("registersystem", registersystem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static void isNotificationEnable(boolean isNotificationEnable) {
            try {
                Hawk.put("isNotificationEnable", isNotificationEnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static void isScanSoundEnable(boolean isScanSoundEnable) {
            try {
                Hawk.put("isScanSoundEnable", isScanSoundEnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static void listTracking(ArrayList<TrackingStatusModel> listTracking) {
            try {
                Hawk.put("listTracking", listTracking);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static void isBuyAds(boolean isBuyAds) {
            try {
                Hawk.put("isBuyAds", isBuyAds);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static void lastCopy(String lastCopy) {
            try {
                Hawk.put("lastCopy", lastCopy);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
