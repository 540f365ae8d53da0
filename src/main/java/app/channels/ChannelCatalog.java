/*
 * Holds a fixed catalogue of 59 channel seeds and turns it into display items. The static
 * initializer fills channels from the seed array and then derives channelNames (cid to name, in
 * seed order) and channelIds from it, so all three are ready before any static method of the class
 * runs. buildChannelItems reads only channels. For each seed it decodes the flags into a
 * ChannelItem's isNew, hidden and quality, and prefixes the logo file with "/logos/". Every seed's
 * category string is one of the entries of categories.
 */
package app.channels;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;

public abstract class ChannelCatalog {

    /**
     * Tab labels; each seed's category is one of the entries from "Tokyo" onward.
     */
    public static final List categories = CollectionsKt.listOf(new String[]{"Tất cả", "VIP", "Tokyo", "Osaka", "BS", "Anime", "CS"});

    /**
     * Seeds in catalogue order, grouped by category; chNum runs from "01" to "59" in that same
     * order.
     */
    public static final List channels;

    /**
     * Maps cid to display name, and as a LinkedHashMap it iterates in seed order. A duplicate cid
     * would keep its first position but take the later seed's name.
     */
    public static final LinkedHashMap channelNames;

    /**
     * Every seed's cid, gathered from the same seeds as channelNames.
     */
    public static final Set channelIds;

    static {
        // The last argument is a flag word read by buildChannelItems, where bit 1 marks the item
        // hidden and bit 2 marks it new. The hdgd seeds use 1, every fn_ seed uses 3 and the rest
        // use 0.
        List seeds = CollectionsKt.listOf(new ChannelSeed[]{
                new ChannelSeed("hdgd01", "NHK General",    "hdgd01.png", "01", "Tokyo", 1),
                new ChannelSeed("hdgd02", "NHK Educational","hdgd02.svg", "02", "Tokyo", 1),
                new ChannelSeed("hdgd03", "Nippon TV",      "hdgd03.svg", "03", "Tokyo", 1),
                new ChannelSeed("hdgd04", "TBS",            "hdgd04.svg", "04", "Tokyo", 1),
                new ChannelSeed("hdgd05", "Fuji TV",        "hdgd05.svg", "05", "Tokyo", 1),
                new ChannelSeed("hdgd06", "TV Asahi",       "hdgd06.svg", "06", "Tokyo", 1),
                new ChannelSeed("hdgd07", "TV Tokyo",       "hdgd07.svg", "07", "Tokyo", 1),
                new ChannelSeed("hdgd08", "TOKYO MX",       "hdgd08.svg", "08", "Tokyo", 1),
                new ChannelSeed("fn_ntvnews", "NTV News 24",    "fn_ntvnews_v2.png", "09", "Tokyo", 3),
                new ChannelSeed("fn_entame",  "Entame News",    "fn_entame.png",     "10", "Tokyo", 3),
                new ChannelSeed("fn_lemino",  "LeminoTV",       "fn_lemino.png",     "11", "Tokyo", 3),
                new ChannelSeed("gx06", "NHK Osaka",    "gx06.svg", "12", "Osaka", 0),
                new ChannelSeed("gx01", "MBS",          "gx01.svg", "13", "Osaka", 0),
                new ChannelSeed("gx02", "ABC TV",       "gx02.svg", "14", "Osaka", 0),
                new ChannelSeed("gx03", "Kansai TV",    "gx03.svg", "15", "Osaka", 0),
                new ChannelSeed("gx04", "Yomiuri TV",   "gx04.svg", "16", "Osaka", 0),
                new ChannelSeed("gx05", "TV Osaka",     "gx05.svg", "17", "Osaka", 0),
                new ChannelSeed("gx07", "SUN TV",       "gx07.png", "18", "Osaka", 0),
                new ChannelSeed("fn_lokipo", "Tokai Lokipo", "fn_lokipo.png", "19", "Osaka", 3),
                new ChannelSeed("bs11", "NHK BS",       "bs11.png", "20", "BS", 0),
                new ChannelSeed("bs02", "BS NTV",       "bs02.png", "21", "BS", 0),
                new ChannelSeed("bs03", "BS Asahi",     "bs03.jpg", "22", "BS", 0),
                new ChannelSeed("bs04", "BS-TBS",       "bs04.svg", "23", "BS", 0),
                new ChannelSeed("bs05", "BS TV Tokyo",  "bs05.svg", "24", "BS", 0),
                new ChannelSeed("bs06", "BS Fuji",      "bs06.svg", "25", "BS", 0),
                new ChannelSeed("bs01", "NHK BS4K",     "bs01.svg", "26", "BS", 0),
                new ChannelSeed("bs08", "Star Channel", "bs08.png", "27", "BS", 0),
                new ChannelSeed("bs15", "Animax",       "bs15.svg", "28", "BS", 0),
                new ChannelSeed("bs23", "Nihon Eiga",   "bs23.png", "29", "BS", 0),
                new ChannelSeed("bs24", "Disney Channel","bs24.svg","30", "BS", 0),
                new ChannelSeed("bs31", "J:COM BS",     "bs31.webp","31", "BS", 0),
                new ChannelSeed("bs26", "Space Shower TV","bs26.png","32","BS", 0),
                new ChannelSeed("cs27", "Toei Channel", "cs27.jpg", "33", "Anime", 0),
                new ChannelSeed("cs20", "Family Gekijyo","cs20.png","34", "Anime", 0),
                new ChannelSeed("cs07", "Kids Station", "cs07.svg", "35", "Anime", 0),
                new ChannelSeed("cs25", "Cartoon Network","cs25.svg","36","Anime", 0),
                new ChannelSeed("cs23", "Disney Junior","cs23.svg","37", "Anime", 0),
                new ChannelSeed("fn_animax", "Animax FREE",    "fn_animax.png",    "38", "Anime", 3),
                new ChannelSeed("fn_tezuka", "Tezuka TV",      "fn_tezuka_v2.png", "39", "Anime", 3),
                new ChannelSeed("cs01", "Sky A",        "cs01.svg", "40", "CS", 0),
                new ChannelSeed("cs04", "Jidaigeki",    "cs04.png", "41", "CS", 0),
                new ChannelSeed("cs22", "Eisei Gekijo", "cs22.png", "42", "CS", 0),
                new ChannelSeed("cs14", "Movie Plus",   "cs14.png", "43", "CS", 0),
                new ChannelSeed("cs05", "Home Drama",   "cs05.png", "44", "CS", 0),
                new ChannelSeed("cs12", "Tabi Channel", "cs12.png", "45", "CS", 0),
                new ChannelSeed("cs17", "GAORA Sports", "cs17.svg", "46", "CS", 0),
                new ChannelSeed("cs02", "Nittele G+",   "cs02.png", "47", "CS", 0),
                new ChannelSeed("cs29", "Channel Ginga","cs29.png", "48", "CS", 0),
                new ChannelSeed("cs06", "Music Japan TV","cs06.png","49","CS", 0),
                new ChannelSeed("cs13", "Kayo Pops",    "cs13.png", "50", "CS", 0),
                new ChannelSeed("cs18", "MTV Japan",    "cs18.svg", "51", "CS", 0),
                new ChannelSeed("cs19", "LaLa TV",      "cs19.png", "52", "CS", 0),
                new ChannelSeed("cs28", "Takarazuka",   "cs28.png", "53", "CS", 0),
                new ChannelSeed("cs10", "Nat Geo",      "cs10.svg", "54", "CS", 0),
                new ChannelSeed("cs11", "TBS NEWS",     "cs11.png", "55", "CS", 0),
                new ChannelSeed("fn_jidai",    "Jidaigeki TV",   "fn_jidai.png",       "56", "CS", 3),
                new ChannelSeed("fn_asia",     "Entame Asia",    "fn_asia.png",        "57", "CS", 3),
                new ChannelSeed("fn_moviedra", "Movie & Drama TV","fn_moviedra_v2.png","58", "CS", 3),
                new ChannelSeed("fn_playba",   "Playba!",        "fn_playba_v2.png",   "59", "CS", 3),
        });
        channels = seeds;
        // Whatever capacity comes from the seed count, the check on the next line never lets it
        // drop below 16.
        int capacity = (int) (seeds.size() / 0.75f + 1.0f);
        LinkedHashMap names = new LinkedHashMap(capacity < 16 ? 16 : capacity);
        // Entries are put in seed order, so channelNames iterates in the same order as channels.
        for (ChannelSeed seed : (List<ChannelSeed>) seeds) {
            names.put(seed.cid, seed.name);
        }
        channelNames = names;
        // Sized from the seed count and filled in seed order before being passed to toSet.
        ArrayList ids = new ArrayList(seeds.size());
        for (ChannelSeed seed : (Iterable<ChannelSeed>) seeds) {
            ids.add(seed.cid);
        }
        channelIds = CollectionsKt.toSet(ids);
    }

    /**
     * Builds a new list on every call, one item per seed in seed order. Nothing is cached, so each
     * caller gets its own mutable ChannelItem objects.
     */
    public static ArrayList buildChannelItems() {
        Iterable seeds = channels;
        ArrayList result = new ArrayList(channels.size());
        for (ChannelSeed seed : (Iterable<ChannelSeed>) seeds) {
            // Bit 1 feeds the constructor's hidden parameter and bit 2 its isNew parameter.
            boolean hidden = (seed.flags & 1) != 0;
            boolean isNew = (seed.flags & 2) != 0;
            String srcLogo = "/logos/".concat(seed.logoFile);
            // The new bit is checked before the hidden bit. For example, flags 3 sets both bits
            // and gives 105, flags 1 gives 165 and flags 0 gives 260.
            int quality = isNew ? 105 : hidden ? 165 : 260;
            // 30464 is 0x7700, so bits 0x100, 0x200 and 0x400 are set and radio, isFree and
            // isEncrypted come out false. vip is passed as false, and the measurement and signal
            // fields start empty.
            result.add(new ChannelItem(seed.cid, seed.name, srcLogo, seed.chNum, seed.category, isNew, false, hidden, false, false, false, quality, 30464));
        }
        return result;
    }
}
