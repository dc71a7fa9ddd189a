/*
 * Lazily creates one shared StoreListDataManager on the first getInstance call and returns that
 * instance afterwards; it holds no data.
 */
package com.quadavan.duowanstore.storelist;

public class StoreListDataManager {
    private static StoreListDataManager instance;

    public static StoreListDataManager getInstance() {
        if(instance == null){
            instance = new StoreListDataManager();
        }
        return instance;
    }



}
