/*
 * Holds device facts and user preferences, and persists the preferences in a KeyValueStore named
 * preferences. The constructor inspects system properties to set midp2 and a vendor flag and to
 * build clientInfo. load and save each open the store, read or write all fields as strings and
 * close it again, returning false when the store cannot be opened.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class Settings {
    public boolean midp2 = false;
    public boolean nokia = false;
    public String clientInfo = null;

    public boolean fullscreen = false;
    public boolean manageLights = false;
    public int clientId = 0;
    public int clientCid = 0;
    public int recentBoardId = 0;
    public Hashtable buyForms = null;

    public Settings() {
        StringBuffer sb = new StringBuffer("");

        // clientInfo joins the platform, profiles and configuration with slashes and ends with a
        // fixed application tag and version.
        String s = System.getProperty("microedition.platform");
        if (s.startsWith("Nokia")) {
            nokia = true;
        }
        sb.append(s).append("/");

        s = System.getProperty("microedition.profiles");
        if (s.indexOf("MIDP-2.0") != -1) {
            midp2 = true;
        }
        sb.append(s).append("/");

        s = System.getProperty("microedition.configuration");
        sb.append(s).append("/");

        sb.append("JBSudoku_").append("v2.3");

        clientInfo = sb.toString();
    }

    public final boolean load() {
        KeyValueStore store = new KeyValueStore("preferences");
        // If the store does not open, every field keeps its current value, so buyForms stays null
        // until a load succeeds.
        if (!store.open) {
            return false;
        }
        String s = store.get("use_fullscreen");
        fullscreen = false;
        // Booleans are stored as 1 or 0, and anything other than 1 reads as false.
        if (s != null && s.equals("1")) {
            fullscreen = true;
        }
        s = store.get("manage_lights");
        manageLights = false;
        if (s != null && s.equals("1")) {
            manageLights = true;
        }
        s = store.get("client_id");
        // A missing or non-numeric value gives 0. save writes 0 as an empty string, which fails to
        // parse here and so comes back as 0.
        clientId = 0;
        if (s != null) {
            try {
                clientId = Integer.parseInt(s);
            } catch (Exception e) {
                clientId = 0;
            }
        }
        s = store.get("client_cid");
        clientCid = 0;
        if (s != null) {
            try {
                clientCid = Integer.parseInt(s);
            } catch (Exception e) {
                clientCid = 0;
            }
        }
        s = store.get("recent_board_id");
        recentBoardId = 0;
        if (s != null) {
            try {
                recentBoardId = Integer.parseInt(s);
            } catch (Exception e) {
                recentBoardId = 0;
            }
        }
        buyForms = new Hashtable();
        Vector keys = store.keys();
        if (keys != null) {
            Enumeration enumeration = keys.elements();
            while (enumeration.hasMoreElements()) {
                String key = (String)enumeration.nextElement();
                // buy_form_ is 9 characters long, so the length test keeps only keys with a
                // non-empty suffix, and that suffix becomes the buyForms key: buy_form_p7 is
                // stored under p7.
                if (key != null && key.length() > 9) {
                    if (key.startsWith("buy_form_")) {
                        String puid = key.substring(9);
                        String value = store.get(key);
                        buyForms.put(puid, value);
                    }
                }
            }
        }
        store.close();
        return true;
    }

    public final boolean save() {
        String value;
        // A failed put makes the result false, but the remaining keys are still written.
        boolean success = true;
        KeyValueStore store = new KeyValueStore("preferences");
        if (!store.open) {
            return false;
        }
        value = "0";
        if (fullscreen) {
            value = "1";
        }
        if (!store.put("use_fullscreen", value)) {
            success = false;
        }
        value = "0";
        if (manageLights) {
            value = "1";
        }
        if (!store.put("manage_lights", value)) {
            success = false;
        }
        value = "";
        if (clientId != 0) {
            value = String.valueOf(clientId);
        }
        if (!store.put("client_id", value)) {
            success = false;
        }
        value = "";
        if (clientCid != 0) {
            value = String.valueOf(clientCid);
        }
        if (!store.put("client_cid", value)) {
            success = false;
        }
        value = "";
        if (recentBoardId != 0) {
            value = String.valueOf(recentBoardId);
        }
        if (!store.put("recent_board_id", value)) {
            success = false;
        }
        if (buyForms != null) {
            Enumeration enumeration = buyForms.keys();
            while (enumeration.hasMoreElements()) {
                String puid = (String)enumeration.nextElement();
                value = (String)buyForms.get(puid);
                // Entries with a null key or value are skipped, and only entries present in the
                // map are written.
                if (puid != null && value != null) {
                    if (!store.put("buy_form_"+puid, value)) {
                        success = false;
                    }
                }
            }
        }
        store.close();
        return success;
    }
}
