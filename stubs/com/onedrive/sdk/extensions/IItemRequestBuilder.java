/* Stand-in for the OneDrive SDK (a cloud drive that can't be had here): see OneDriveClient. */
package com.onedrive.sdk.extensions;

public class IItemRequestBuilder {
    private final OneDriveClient client;
    private final String id;

    IItemRequestBuilder(OneDriveClient client, String id) {
        this.client = client;
        this.id = id;
    }

    public IItemRequest buildRequest() {
        return new IItemRequest(client, id);
    }

    public IItemCollectionRequestBuilder getChildren() {
        return new IItemCollectionRequestBuilder(client, id);
    }

    public IItemStreamRequestBuilder getContent() {
        return new IItemStreamRequestBuilder(client, id);
    }
}
