package com.privolor.keyboard.data;

public class GiftData {

    /*
        unique identifier for the gift
     */
    public String shortName;

    /*
        when true - gift is consumed, nothing else to do here,
         don't show to user
     */
    public boolean claimed;

    /**
     * When addGift meets the same shortName, this is copied onto the stored gift together with
     * claimed.
     */
    public boolean shared;
}
