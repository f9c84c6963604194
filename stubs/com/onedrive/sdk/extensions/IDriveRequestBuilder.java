/* Stand-in for the OneDrive SDK (a cloud drive that can't be had here): see OneDriveClient. */
package com.onedrive.sdk.extensions;

public class IDriveRequestBuilder {
    private final OneDriveClient client;

    IDriveRequestBuilder(OneDriveClient client) {
        this.client = client;
    }

    public IItemRequestBuilder getItems(String id) {
        return new IItemRequestBuilder(client, id);
    }
}
