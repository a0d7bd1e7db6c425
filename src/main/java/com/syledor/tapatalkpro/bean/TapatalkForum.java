/*
 * A forum's address plus the folder and extension of its endpoint, which default to mobiquo and
 * php. url and userAgent stay null until set.
 */
package com.syledor.tapatalkpro.bean;

public class TapatalkForum {
    public String url;
    public String folder = "mobiquo";
    public String ext = "php";
    public String userAgent;

    public String getFolder() {
        return folder;
    }

    public String getExt() {
        return ext;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
