package com.jalnerix.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Typed access to the default SharedPreferences. Each method names one stored key and the default
 * returned when that key is absent.
 */
public final class AppPreferences extends org.a.a.b.i {

    public AppPreferences(Context context) {
        super(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public AppPreferencesEditor edit() {
        return new AppPreferencesEditor(m());
    }

    public org.a.a.b.g role() {
        // Key strings do not always match method names ("isnight", "share_media"). Stored data
        // survives a rename only while the key string stays the same.
        return a("role", 0);
    }

    public org.a.a.b.d isNight() {
        return a("isnight", false);
    }

    public org.a.a.b.k nickname() {
        // String values default to "" rather than null, so callers test for empty.
        return a("nickname", "");
    }

    public org.a.a.b.k token() {
        return a("token", "");
    }

    public org.a.a.b.k avatarUrl() {
        return a("avatarUrl", "");
    }

    public org.a.a.b.k installationId() {
        return a("installationId", "");
    }

    public org.a.a.b.k shareMedia() {
        return a("share_media", "");
    }

    public org.a.a.b.k userId() {
        return a("userId", "");
    }

    public org.a.a.b.g localDataVersion() {
        return a("localDataVersion", 0);
    }

    public org.a.a.b.g playSpeed() {
        return a("playSpeed", 0);
    }

    public org.a.a.b.d isStoryTagSelected() {
        return a("isStoryTagSelected", false);
    }

    /**
     * There are writers only for some keys. installationId, localDataVersion and playSpeed have
     * none here, so through this class they can only be read.
     */
    public final static class AppPreferencesEditor extends org.a.a.b.e<AppPreferencesEditor> {

        AppPreferencesEditor(SharedPreferences preferences) {
            super(preferences);
        }

        public org.a.a.b.f<AppPreferencesEditor> role() {
            return a("role");
        }

        public org.a.a.b.c<AppPreferencesEditor> isNight() {
            return c("isnight");
        }

        public org.a.a.b.j<AppPreferencesEditor> nickname() {
            return b("nickname");
        }

        public org.a.a.b.j<AppPreferencesEditor> token() {
            return b("token");
        }

        public org.a.a.b.j<AppPreferencesEditor> avatarUrl() {
            return b("avatarUrl");
        }

        public org.a.a.b.j<AppPreferencesEditor> shareMedia() {
            return b("share_media");
        }

        public org.a.a.b.j<AppPreferencesEditor> userId() {
            return b("userId");
        }

        public org.a.a.b.c<AppPreferencesEditor> isStoryTagSelected() {
            return c("isStoryTagSelected");
        }

    }

}
