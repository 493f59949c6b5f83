package com.privolor.keyboard.WebReadPack;

//
// this cahce string from json getting web data
//
// This always will do a network transaction
//

public class CacheString extends CacheMemDiskNet {

    private static CacheString instance;

    public static CacheString getInstance() {
        if (instance == null) {
            instance = new CacheString();
        }
        return instance;
    }

    public CacheString() {
        super();
        EVENT_DELAY_NAME = CacheMemDiskNet.EVENT_DELAYED_READ;
        HDD_SUFFIX = ".string.cache.tmp"; // so we can detect the files later on
        setType(CacheMemDiskNet.TYPE_DATA_STRING);
    }
}
