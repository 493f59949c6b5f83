/*
 * Holds an item's price and package name and keeps its purchase state in a ThemeTransaction
 * created for the same context and package. The state getters read that transaction, and the
 * setters write Purchased, None or UnlockedWithVideo into it. Subclasses supply the purchase
 * prompt and the failure handling.
 */
package com.privolor.iap;

import android.content.Context;

import com.privolor.data.PackageName;
import com.privolor.data.ThemeTransaction;

import app.util.Callback2;

public abstract class PurchasableItem {

    Context context;
    ThemeTransaction themeTransaction;
    public PackageName packageName;
    public int price;

    public PurchasableItem(Context context, int price, PackageName packageName){
        this.price = price;
        this.packageName = packageName;
        this.context = context;
        this.themeTransaction = new ThemeTransaction(context, packageName);
    }

    public boolean isPurchased() {
        return themeTransaction.getState() == ThemeTransaction.PurchaseState.Purchased;
    }

    /**
     * Depends only on price, so an item with price 0 counts as free whatever its purchase state.
     */
    public boolean isFree() {
        return price==0;
    }

    public ThemeTransaction.PurchaseState getState() {
        return themeTransaction.getState();
    }

    /**
     * Passing false writes None, which also clears an earlier video unlock.
     */
    public void setPurchased(boolean tf) {
        themeTransaction.setPurchaseState(tf ? ThemeTransaction.PurchaseState.Purchased : ThemeTransaction.PurchaseState.None);
    }

    public void setUnlocked(){
        themeTransaction.setPurchaseState(ThemeTransaction.PurchaseState.UnlockedWithVideo);
    }

    /**
     * An unlocked item is not purchased: isPurchased returns false for UnlockedWithVideo.
     */
    public boolean isUnlocked() {
        return themeTransaction.getState() == ThemeTransaction.PurchaseState.UnlockedWithVideo;
    }

    /**
     * Asks the user to buy this item.
     */
    public abstract boolean doAskForPurchase(Callback2<Boolean> afterDeclineCallback);

    public abstract void doOnFailPurchase();

}
