package com.umeng.socialize.bean;

/**
 * Stands in for the Umeng social SDK's platform enum (not served by any Maven registry).
 * Only the platforms the app names.
 */
public enum SHARE_MEDIA {
    SINA, WEIXIN, QQ
}
