/*
 * Base for request classes, holding the public cacheName that HttpRequest fills from its builder
 * and a helper that turns a name into a lower-case, dash-separated cache key.
 */
package com.telneno.tracktrace.service.okhttp;

public class BaseRequest {
    public String cacheName;
    private boolean isObject = false;

    public void initList() {
        isObject = false;
    }

    public void initObj() {
        isObject = true;
    }

    /**
     * Example: "Api.List[]" becomes "Api-List[]", then "Api-List-", then "api-list-"; the pairs
     * "[]" and "{}" are replaced before single brackets so an empty pair gives one dash, not two.
     */
    public String changeCacheName(String cacheName) {
        String rex = cacheName;
        rex = rex.replace(".", "-");
        rex = rex.replaceAll("\\[\\]", "-");
        rex = rex.replaceAll("\\{\\}", "-");
        rex = rex.replaceAll("\\{", "-");
        rex = rex.replaceAll("\\}", "-");
        rex = rex.replaceAll("\\[", "-");
        rex = rex.replaceAll("\\]", "-");
        rex = rex.toLowerCase();
        return rex;
    }

    public void saveCache(String result, int statusCode) {
        if (cacheName != null) {
            if (statusCode == 200) {
            }
        }
    }

    private void example() {
    }
}
