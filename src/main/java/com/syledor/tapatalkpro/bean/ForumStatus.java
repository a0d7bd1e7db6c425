/*
 * Per-forum connection state: the forum bean, a cookie string and three flags, all public and
 * unset until assigned. getUrl reads through to the bean, so a null bean throws there.
 */
package com.syledor.tapatalkpro.bean;

public class ForumStatus {
    public static final int RESULT_TEXT_ERROR = 1;

    public TapatalkForum tapatalkForum;
    public String cookie;
    public boolean requestZip;
    public boolean agent;
    public boolean pbs;

    public ForumStatus(TapatalkForum tapatalkForum) {
        this.tapatalkForum = tapatalkForum;
    }

    public String getUrl() {
        return tapatalkForum.url;
    }

    public String getCookie() {
        return cookie;
    }

    public boolean isRequestZip() {
        return requestZip;
    }

    public boolean isAgent() {
        return agent;
    }

    public boolean isPBS() {
        return pbs;
    }
}
