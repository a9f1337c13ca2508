/*
 * Gathers the names, keys and fixed values the rest of the app shares: database node names and
 * child keys, analytics and broadcast strings, intent extras, geo settings, billing product ids
 * and the name lists tied to purchases. FlagUserHelper, for example, builds the path
 * users/<uid>/flaggedBy from DB_USERS and CHILD_FLAGGED_BY. The static final String and int fields
 * are compile-time constants, so Java copies their values into calling classes at build time, and
 * a changed value takes effect only once those classes are recompiled. The three name lists at the
 * end are not final, so any code can reassign them at run time.
 */
package com.parse.gochat.utils;

import java.util.Arrays;
import java.util.List;

public class Constants {

    /**
     * Top-level child names under the database root, passed to child() on the root reference, so
     * renaming one changes the node the app writes to.
     */
    public static final String DB_MESSAGES = "messages";
    public static final String DB_GROUPS = "groups";
    public static final String DB_USERS = "users";
    public static final String DB_GEOFIRE = "geofire";
    public static final String DB_REPORTS = "reports";

    public static final String FIRE_SETTING_DEFAULT_GROUPS_COUNTRY = "default_groups_country";

    public static final String EVENT_SEND_MESSAGE = "sendMessage";
    public static final String ANALYTICS_PARAM_MESSAGE_TYPE = "type";
    public static final String ANALYTICS_PARAM_MESSAGE_TEAM = "teamMessage";
    public static final String ANALYTICS_PARAM_MESSAGE_PUBLIC = "publicMessage";
    public static final String ANALYTICS_PARAM_MESSAGE_GROUP = "groupMessage";

    public static final String EVENT_SEND_LOCATION = "sendLocation";

    /**
     * Intent extra keys; sender and receiver must use the same constant, because a Bundle read
     * with a key that was never put returns null or the default.
     */
    public static final String EXTRA_GROUP_ID = "groupId";
    public static final String EXTRA_GROUP_NAME = "groupName";

    /**
     * Child key under users/<uid> where FlagUserHelper pushes the uid of each user who flags that
     * user, one generated key per flag.
     */
    public static final String CHILD_FLAGGED_BY = "flaggedBy";
    public static final String CHILD_MESSAGE_COUNT = "messageCount";
    /**
     * Broadcast action string; only its exact match between sender and receiver matters.
     */
    public static final String BROADCAST_UNREAD_COUNT_CHANGED = "unread_count_changed_broadcast";

    /**
     * Three-character separator; text joined with it must not itself contain %%%, or splitting it
     * apart again yields the wrong pieces.
     */
    public static final String GEOFIRE_DELIMITER = "%%%";
    public static final int MAX_GEO_MESSAGES = 40;

    public static final String CATCHEMALL_UUID = "Z5LooQCEKCbTzt8JyBFUHAtQnAo2";
    public static final String CATCHEMALL_NAME = "CatchThemAll";

    /**
     * Price kept as a formatted literal with the currency symbol included.
     */
    public static final String SINGLE_PRICE = "$3.99";

    //In App Billing SKUs
    public static final String SKU_SUBSCRIPTION = "gym_tracking_subscription";
    /**
     * Product ids for in-app billing; a purchase or query only matches when the string is
     * identical to the id registered in the store. Twenty single_ ids follow the pack id.
     */
    public static final String SKU_PACK = "monster_pack";
    public static final String SKU_ALAKAZAM = "single_alakazam";
    public static final String SKU_BLASTOISE = "single_blastoise";
    public static final String SKU_CHARIZARD = "single_charizard";
    public static final String SKU_FARFETCHD= "single_farfetchd";
    public static final String SKU_FLAREON = "single_flareon";
    public static final String SKU_KABUTOPS = "single_kabutops";
    public static final String SKU_MACHAMP = "single_machamp";
    public static final String SKU_MUK = "single_muk";
    public static final String SKU_NINETALES = "single_ninetales";
    public static final String SKU_OMASTAR = "single_omastar";
    public static final String SKU_RAICHU = "single_raichu";
    public static final String SKU_GENGAR = "single_gengar";
    public static final String SKU_GOLEM = "single_golem";
    public static final String SKU_VILEPLUME = "single_vileplume";
    public static final String SKU_VICTREEBEL = "single_victreebel";
    public static final String SKU_VENUSAUR = "single_venusaur";
    public static final String SKU_GYRADOS = "single_gyrados";
    public static final String SKU_POLIWRATH = "single_poliwrath";
    public static final String SKU_WIGGLYTUFF = "single_wigglytuff";
    public static final String SKU_JOLTEON = "single_jolteon";

    /**
     * Fixed-size list from Arrays.asList: set() works, but add() or remove() throws
     * UnsupportedOperationException. Its 20 names also open rareList, in the same order.
     */
    public static List<String> purchaseSingles = Arrays.asList(
            "charizard",
            "muk",
            "machamp",
            "alakazam",
            "gyarados",
            "omastar",
            "raichu",
            "kabutops",
            "farfetchd",
            "ninetales",
            "gengar",
            "golem",
            "vileplume",
            "victreebel",
            "venusaur",
            "blastoise",
            "poliwrath",
            "wigglytuff",
            "jolteon",
            "flareon"
    );
    /**
     * Same fixed-size behaviour as purchaseSingles; its 64 names follow the singles in rareList,
     * in the same order.
     */
    public static List<String> purchasePack = Arrays.asList(
            "dewgong",
            "cloyster",
            "lapras",
            "nidoking",
            "weezing",
            "porygon",
            "nidoqueen",
            "vaporeon",
            "electrode",
            "dugtrio",
            "charmeleon",
            "exeggutor",
            "chansey",
            "magneton",
            "marowak",
            "dragonite",
            "arcanine",
            "persian",
            "aerodactyl",
            "rapidash",
            "rhydon",
            "clefable",
            "starmie",
            "butterfree",
            "dragonair",
            "sandslash",
            "lickitung",
            "machoke",
            "seadra",
            "slowbro",
            "hitmonchan",
            "primeape",
            "hitmonlee",
            "ivysaur",
            "kadabra",
            "kangaskhan",
            "wartortle",
            "snorlax",
            "kingler",
            "haunter",
            "seaking",
            "tentacruel",
            "grimer",
            "arbok",
            "golduck",
            "beedrill",
            "graveler",
            "venomoth",
            "parasect",
            "weepinbell",
            "gloom",
            "nidorino",
            "nidorina",
            "hypno",
            "dodrio",
            "poliwhirl",
            "electabuzz",
            "tangela",
            "fearow",
            "onix",
            "pidgeot",
            "scyther",
            "mr_mime",
            "magmar"
    );

    /**
     * Plain mutable array of 103 names: the 20 from purchaseSingles, then the 64 from
     * purchasePack, then 19 names found in neither list, so adding a name to a purchase list does
     * not add it here.
     */
    public static String[] rareList = {"charizard", "muk", "machamp", "alakazam", "gyarados", "omastar", "raichu",
            "kabutops", "farfetchd", "ninetales", "gengar", "golem", "vileplume", "victreebel", "venusaur",
            "blastoise", "poliwrath", "wigglytuff", "jolteon", "flareon", "dewgong", "cloyster", "lapras",
            "nidoking", "weezing", "porygon", "nidoqueen", "vaporeon", "electrode", "dugtrio", "charmeleon",
            "exeggutor", "chansey", "magneton", "marowak", "dragonite", "arcanine", "persian", "aerodactyl",
            "rapidash", "rhydon", "clefable", "starmie", "butterfree", "dragonair", "sandslash", "lickitung",
            "machoke", "seadra", "slowbro", "hitmonchan", "primeape", "hitmonlee", "ivysaur", "kadabra",
            "kangaskhan", "wartortle", "snorlax", "kingler", "haunter", "seaking", "tentacruel", "grimer",
            "arbok", "golduck", "beedrill", "graveler", "venomoth", "parasect", "weepinbell", "gloom",
            "nidorino", "nidorina", "hypno", "dodrio", "poliwhirl", "electabuzz", "tangela", "fearow",
            "onix", "pidgeot", "scyther", "mr_mime", "magmar", "metapod", "omanyte", "kabuto", "koffing",
            "tauros", "vulpix", "seel", "jynx", "pikachu", "raticate", "doduo", "dratini", "charmander",
            "golbat", "jigglypuff", "machop", "diglett", "kakuna", "shellder"};

}
