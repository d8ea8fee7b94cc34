/*
 * Collects key-value pairs in insertion order, keeping duplicates, for use as form fields or
 * request headers; addPart returns this so calls chain.
 */
package com.telneno.tracktrace.service.okhttp;

import java.util.ArrayList;

public class HttpParams {
    ArrayList<PartValue> keyValueModels = new ArrayList<>();

    public HttpParams addPart(String key, Object value) {
        // value.toString() throws NullPointerException for a null value, so each value must be
        // non-null.
        keyValueModels.add(new PartValue(key, value.toString()));
        return this;
    }

    public ArrayList<PartValue> getKeyValueModels() {
        return keyValueModels;
    }

    /**
     * Returns the same live list as getKeyValueModels, not a copy, so later addPart calls still
     * show up in it.
     */
    public ArrayList<PartValue> build() {
        return keyValueModels;
    }

    public static class PartValue {
        String key;
        String value;

        public PartValue(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
