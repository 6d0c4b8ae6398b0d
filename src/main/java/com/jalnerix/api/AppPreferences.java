/*
 * Gives typed, keyed access to the app's default SharedPreferences through the AndroidAnnotations
 * helper base classes. Each reader method binds a key to a default and returns a field whose get()
 * reads the stored value or that default. An unset string therefore reads as empty, an unset int
 * as 0 and an unset boolean as false. Writes go through edit(): each editor method returns a field
 * whose put() records a value and hands back the same editor, so several puts can chain before one
 * apply() stores them together.
 */
package com.jalnerix.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class AppPreferences extends SharedPreferencesHelper {

    /**
     * Reads and writes the package's default preferences file, so its values are shared with other
     * code that opens PreferenceManager's default preferences for the same context.
     */
    public AppPreferences(Context context) {
        super(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Each call makes a new editor over the same preferences; its changes are stored only when
     * that editor is applied.
     */
    public AppPreferencesEditor edit() {
        return new AppPreferencesEditor(getSharedPreferences());
    }

    public IntPrefField role() {
        return intField("role", 0);
    }

    /**
     * The stored key is lowercase "isnight"; the editor's isNight() uses the same string, and the
     * two must stay equal for writes to be read back.
     */
    public BooleanPrefField isNight() {
        return booleanField("isnight", false);
    }

    public StringPrefField nickname() {
        return stringField("nickname", "");
    }

    public StringPrefField token() {
        return stringField("token", "");
    }

    public StringPrefField avatarUrl() {
        return stringField("avatarUrl", "");
    }

    public StringPrefField installationId() {
        return stringField("installationId", "");
    }

    /**
     * The key uses an underscore, "share_media", unlike the camel-case keys around it.
     */
    public StringPrefField shareMedia() {
        return stringField("share_media", "");
    }

    public StringPrefField userId() {
        return stringField("userId", "");
    }

    public IntPrefField localDataVersion() {
        return intField("localDataVersion", 0);
    }

    public IntPrefField playSpeed() {
        return intField("playSpeed", 0);
    }

    public BooleanPrefField isStoryTagSelected() {
        return booleanField("isStoryTagSelected", false);
    }

    /**
     * There are writers only for some keys. installationId and localDataVersion have none here, so
     * through this class they can only be read.
     */
    public final static class AppPreferencesEditor extends EditorHelper<AppPreferencesEditor> {

        AppPreferencesEditor(SharedPreferences preferences) {
            super(preferences);
        }

        public IntPrefEditorField<AppPreferencesEditor> role() {
            return intField("role");
        }

        public BooleanPrefEditorField<AppPreferencesEditor> isNight() {
            return booleanField("isnight");
        }

        public StringPrefEditorField<AppPreferencesEditor> nickname() {
            return stringField("nickname");
        }

        public StringPrefEditorField<AppPreferencesEditor> token() {
            return stringField("token");
        }

        public StringPrefEditorField<AppPreferencesEditor> avatarUrl() {
            return stringField("avatarUrl");
        }

        public StringPrefEditorField<AppPreferencesEditor> shareMedia() {
            return stringField("share_media");
        }

        public StringPrefEditorField<AppPreferencesEditor> userId() {
            return stringField("userId");
        }

        public BooleanPrefEditorField<AppPreferencesEditor> isStoryTagSelected() {
            return booleanField("isStoryTagSelected");
        }

        public IntPrefEditorField<AppPreferencesEditor> playSpeed() {
            return intField("playSpeed");
        }

    }

}
