/* Stand-in for the OneDrive SDK (a cloud drive that can't be had here): see OneDriveClient. */
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.options.Option;

import java.util.List;

public class IItemStreamRequestBuilder {
    private final OneDriveClient client;
    private final String id;

    IItemStreamRequestBuilder(OneDriveClient client, String id) {
        this.client = client;
        this.id = id;
    }

    public IItemStreamRequest buildRequest(List<Option> options) {
        return new IItemStreamRequest(client, id, options);
    }
}
