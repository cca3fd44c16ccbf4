package com.google.firebase;

/**
 * Stand-in for a Firebase app: answers whether it is the default app (f()) and its data-collection
 * default (e()) from what it was made with.
 */
public class b_2 {
    private final boolean isDefault;
    private final boolean dataCollectionDefault;

    public b_2(boolean isDefault, boolean dataCollectionDefault) {
        this.isDefault = isDefault;
        this.dataCollectionDefault = dataCollectionDefault;
    }

    public boolean f() {
        return isDefault;
    }

    public boolean e() {
        return dataCollectionDefault;
    }
}
