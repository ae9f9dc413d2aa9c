/*
 * Wraps the app's private "app_info" SharedPreferences file with typed reads and writes. Each set
 * writes through one shared Editor and commits at once. The Object overload stores SerializeUtils'
 * string form, which getObject deserializes. Every getter returns a fixed default when the key is
 * missing, and every method prints exceptions instead of throwing them.
 */
package com.vellanex.chan.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtils {
    private SharedPreferences preferences;

    private SharedPreferences.Editor editor;

    private static final String PREFERENCE_NAME = "app_info";

    public SharedPreferenceUtils(Context context) {
        // The application context keeps this instance from holding the passed Activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // One Editor is reused by every set; commit() writes each change synchronously before
        // returning.
        editor = preferences.edit();
    }

    /**
     * A String argument selects the String overload below and is stored unserialized, so read it
     * with getString. If serialization fails, the exception is printed and nothing is written.
     */
    public void set(String key, Object value) {
        try {
            String descValue = SerializeUtils.serialize(value);
            editor.putString(key, descValue).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void set(String key, String value) {
        try {
            editor.putString(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void set(String key, int value) {
        try {
            editor.putInt(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void set(String key, boolean value) {
        try {
            editor.putBoolean(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void set(String key, float value) {
        try {
            editor.putFloat(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void set(String key, long value) {
        try {
            editor.putLong(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Object getObject(String key) {
        Object obj = null;
        try {
            String descValue = preferences.getString(key, null);
            // A missing or blank value skips deserialization, so the method returns null.
            if (StringUtils.isNotBlank(descValue)) {
                obj = SerializeUtils.deSerialization(descValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public String getString(String key) {
        String result = null;
        try {
            result = preferences.getString(key, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A missing key returns 0, the same as a stored 0. A key holding a non-int makes
     * SharedPreferences throw ClassCastException, which is caught, so 0 is returned then too.
     */
    public int getInt(String key) {
        int result = 0;
        try {
            result = preferences.getInt(key, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean getBoolean(String key) {
        boolean result = false;
        try {
            result = preferences.getBoolean(key, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public float getFloat(String key) {
        float result = 0.0F;
        try {
            result = preferences.getFloat(key, 0.0F);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public long getLong(String key) {
        long result = 0L;
        try {
            result = preferences.getLong(key, 0L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
