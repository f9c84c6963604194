/* Stand-in for the OneDrive SDK (a cloud drive that can't be had here): see OneDriveClient. */
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.ICallback;

public class IItemRequest {
    private final OneDriveClient client;
    private final String id;
    private boolean children;

    IItemRequest(OneDriveClient client, String id) {
        this.client = client;
        this.id = id;
    }

    public IItemRequest expand(String value) {
        children = value != null && value.contains("children");
        return this;
    }

    public void get(ICallback<Item> callback) {
        client.get(id, children, callback);
    }

    public void delete(ICallback<Void> callback) {
        client.delete(id, callback);
    }
}
