/*
 * Holds one chat message: its text, sender name, position, client time, server time, type, team
 * and sender uuid, with optional heat-map points. The int constants encode team, message type and
 * API level, and the full constructor stamps minAPI from CURRENT_API. The database key is not a
 * constructor argument and is attached later through setMessageKey. getServerTimestamp chooses
 * which of the two times the providers sort by.
 */
package com.parse.gochat.models;

import java.util.ArrayList;
import java.util.HashMap;

public class FireMessage {

    public static final int TEAM_NONE = 0;
    public static final int TEAM_VALOR = 1;
    public static final int TEAM_MYSTIC = 2;
    public static final int TEAM_INSTINCT = 3;
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_LOCATION = 1;
    public static final int TYPE_BOT = 3;
    public static final int TYPE_PROFESSOR = 4;
    public static final int TYPE_CATCHTHEMALL = 6;
    public static final int MIN_API_1_0 = 1;
    public static final int MIN_API_1_1 = 2;
    public static final int MIN_API_1_3 = 4;
    public static final int MIN_API_1_4 = 5;
    /**
     * Not final: each message built by the full constructor records the value held at that moment,
     * which starts as MIN_API_1_4 (5).
     */
    public static int CURRENT_API = MIN_API_1_4;

    public String text;

    public String userName;
    public double latitude;
    public double longitude;
    /**
     * Client-side send time in milliseconds; it also serves as the fallback for serverTimestamp.
     */
    public long dateInMillies;
    /**
     * A list of string-to-double maps; the senders in GroupChatProvider pass null here.
     */
    public ArrayList<HashMap<String, Double>> heatmapData;

    public int type;
    public int team;
    public String uuid;

    public long serverTimestamp;

    /**
     * ChatProvider's comparator breaks timestamp ties with this key, so GroupChatProvider sets it
     * before adding a fetched message to the sorted sets.
     */
    private String messageKey;
    public int minAPI;

    // required default constructor for firebase
    FireMessage(){}

    public FireMessage(String text,
                String userName,
                double latitude,
                double longitude,
                long dateInMillies,
                int type,
                int team,
                String uuid,
                long serverTimestamp,
                ArrayList<HashMap<String, Double>> heatmapData) {
        this.text = text;
        this.userName = userName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.dateInMillies = dateInMillies;
        this.type = type;
        this.team = team;
        this.uuid = uuid;
        this.serverTimestamp = serverTimestamp;
        this.minAPI = CURRENT_API;
        this.heatmapData = heatmapData;
    }

    /**
     * Any value outside 1 to 3 falls through to default, so both 0 and 7 give "none".
     */
    public static String getTeamName(int team) {
        String teamName;
        switch (team) {
            case TEAM_MYSTIC:
                teamName = "mystic";
                break;
            case TEAM_INSTINCT:
                teamName = "instinct";
                break;
            case TEAM_VALOR:
                teamName = "valor";
                break;
            case TEAM_NONE:
            default:
                teamName = "none";
                break;
        }
        return teamName;
    }

    public long getDateInMillies() {
        return dateInMillies;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public long getMinAPI() {
        return minAPI;
    }

    public long getServerTimestamp() {
        // Any value below 10000 counts as unset. Senders write -1 until the server fills in its
        // own time, so -1 returns dateInMillies, while 10000 or more is returned as is.
        if (this.serverTimestamp < 10000) {//serverTimestamp is filled as soon as data is fetched. If we do not get it, fall back to dateInMillis
            return this.dateInMillies;
        }
        return this.serverTimestamp;
    }

    public int getTeam() {
        return team;
    }

    public String getText() {
        return text;
    }

    public String getUserName() {
        return userName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }

}
