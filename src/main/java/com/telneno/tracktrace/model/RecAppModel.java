/*
 * Read-only holder for one app entry: getAcf gives its title, a store link and an icon image,
 * whose only field is a url. There are no setters, so every value comes from whatever fills the
 * private fields.
 */
package com.telneno.tracktrace.model;

public class RecAppModel {
    private AcfBean acf;

    public AcfBean getAcf() {
        return acf;
    }

    public static class AcfBean {
        private String title;
        private String link_playstore;
        private IconImageBean icon_image;

        public String getTitle() {
            return title;
        }

        public String getLink_playstore() {
            return link_playstore;
        }

        public IconImageBean getIcon_image() {
            return icon_image;
        }
    }

    public static class IconImageBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
