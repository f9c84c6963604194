/* Stand-in for the OneDrive SDK (a cloud drive that can't be had here): see OneDriveClient. */
package com.onedrive.sdk.extensions;

public class IItemCollectionRequestBuilder {
    private final OneDriveClient client;
    private final String parentId;

    IItemCollectionRequestBuilder(OneDriveClient client, String parentId) {
        this.client = client;
        this.parentId = parentId;
    }

    public IItemCollectionRequest buildRequest() {
        return new IItemCollectionRequest(client, parentId);
    }

    public IItemRequestBuilder byId(String name) {
        return new IItemRequestBuilder(client, parentId.equals("root") ? name : parentId + "/" + name);
    }
}
