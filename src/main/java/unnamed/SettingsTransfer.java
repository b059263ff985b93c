/*
 * Turns the whole preference store into JSON text and back, keeping each value's type so the
 * import can call the matching put method. Text from exportSettings, given to importSettings,
 * writes the same keys with the same types again.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Moves the "velronor.borderlight" preferences to and from text: a JSON array with one
 * {"key", "type", "value"} object per entry, the type being int, boolean or string.
 */
public class SettingsTransfer {
    /**
     * The same store the rest of the app writes under this name, so export sees every setting.
     */
    public final SharedPreferences prefs;

    public SettingsTransfer(Context c) {
        prefs = c.getSharedPreferences("velronor.borderlight", Context.MODE_PRIVATE);
    }

    /** Gives every entry as one JSON array text, or null when it cannot be written. */
    public String exportSettings() {
        try {
            JSONArray array = new JSONArray();
            // An empty store gives "[]"; an int entry such as cyclespeed 10 becomes an object with
            // key cyclespeed, type "int" and value 10.
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                Object value = entry.getValue();
                // Only Integer and Boolean get their own type name; every other value is labelled
                // string.
                String type = value instanceof Integer ? "int" : value instanceof Boolean ? "boolean" : "string";
                array.put(new JSONObject().put("key", entry.getKey()).put("type", type).put("value", value));
            }
            return array.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Writes the entries back with their types. Text that cannot be read in full answers false
     * and leaves the store as it was.
     */
    public boolean importSettings(String json) {
        // All puts go into one editor and reach the store only at apply, so a bad entry midway
        // writes none of the earlier ones. Keys absent from the text keep their current values,
        // since the editor never clears the store.
        SharedPreferences.Editor editor = prefs.edit();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                String key = entry.getString("key");
                String type = entry.getString("type");
                if (type.equals("int")) {
                    editor.putInt(key, entry.getInt("value"));
                } else if (type.equals("boolean")) {
                    editor.putBoolean(key, entry.getBoolean("value"));
                } else if (type.equals("string")) {
                    editor.putString(key, entry.getString("value"));
                } else {
                    return false;
                }
            }
        } catch (JSONException e) {
            return false;
        }
        editor.apply();
        return true;
    }
}
