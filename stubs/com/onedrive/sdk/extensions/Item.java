/* Stand-in for the OneDrive SDK (a cloud drive that can't be had here): see OneDriveClient. */
package com.onedrive.sdk.extensions;

import com.google.gson.JsonObject;

public class Item {
    public String id;
    public String name;
    public Folder folder;
    public Long size;
    public IItemCollectionPage children;
    JsonObject raw;

    public JsonObject getRawObject() {
        return raw;
    }
}
