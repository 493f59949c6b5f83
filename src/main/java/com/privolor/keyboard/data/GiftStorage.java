/*
 * Persists a list of GiftData as one JSON string in the gift_storage preferences and offers
 * lookup, merge and counting over it. read always returns a usable instance, falling back to an
 * empty list when the stored value is missing or unreadable. Callers change the returned object
 * with addGift and then call write, which saves the whole list again.
 */
package com.privolor.keyboard.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.GsonBuilder;

import app.logging.CrashLogger;

import java.util.ArrayList;
import java.util.List;

public class GiftStorage {

    public static final String FILE_NAME = "gift_storage";
    public static final String PREF_NAME_LIST = "gift_list";

    List<GiftData> giftList;
    public static void write(Context context, GiftStorage obj){
        SharedPreferences preferences =
                context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        try {
            // The whole object is serialized, so the stored JSON holds only giftList; on failure
            // the exception is reported and the previous value stays.
            final String json = new GsonBuilder().create().toJson(obj);
            preferences.edit().putString(PREF_NAME_LIST, json).apply();
        } catch (Exception e) {
            CrashLogger.recordException(e);
        }
    }

    public static GiftStorage read(Context context){
        SharedPreferences preferences =
                context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        GiftStorage giftStorage = emptyStorage();
        try {
            giftStorage = new GsonBuilder().create().fromJson(preferences.getString(PREF_NAME_LIST, ""),
                    GiftStorage.class);
            // A missing key reads as an empty string, which Gson turns into null instead of
            // throwing, so this check is needed.
            if (giftStorage == null){
                giftStorage = emptyStorage();
            }
        } catch (Exception e) {
            giftStorage = emptyStorage();
        }
        return giftStorage;
    }

    private static GiftStorage emptyStorage() {
        GiftStorage storage = new GiftStorage();
        storage.giftList = new ArrayList<>();
        return storage;
    }

    public boolean hasGift(){
        return getGift() != null;
    }

    public GiftData getGift() {
        if (giftList == null || giftList.size() == 0){
            return null;
        }

        // Returns the first unclaimed gift that has a name, so an earlier unclaimed gift hides any
        // later ones.
        for (GiftData gift: giftList){
            if (gift.shortName != null && !gift.claimed){
                return gift;
            }
        }
        return null;
    }

    public void write(Context context){
        GiftStorage.write(context, this);
    }

    public void addGift(GiftData giftData) {

        if (giftList == null){
            giftList = new ArrayList<>();
        }

        if (giftData == null){
            return;
        }

        // Each entry with the same shortName is updated in place and keeps its position; a gift
        // with a null shortName never matches and is always appended.
        boolean sameGiftFound = false;
        for (GiftData gift: giftList){
            if (gift != null && gift.shortName != null && gift.shortName.equals(giftData.shortName)){
                gift.shared = giftData.shared;
                gift.claimed = giftData.claimed;
                sameGiftFound = true;
            }
        }
        if (!sameGiftFound){
            giftList.add(giftData);
        }
    }

    public int countGiftsClaimed() {
        int giftCount = 0;
        if (giftList != null){
            for (GiftData gift: giftList){
                // Counts every claimed entry, including entries without a shortName.
                if (gift.claimed){
                    giftCount++;
                }
            }
        }
        return giftCount;
    }
}
