/* Stand-in for the OneDrive SDK (a cloud drive that can't be had here): see OneDriveClient. */
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.ICallback;

public class IItemCollectionRequest {
    private final OneDriveClient client;
    private final String parentId;

    IItemCollectionRequest(OneDriveClient client, String parentId) {
        this.client = client;
        this.parentId = parentId;
    }

    public void create(Item newItem, ICallback<Item> callback) {
        client.create(parentId, newItem, callback);
    }
}
