/* Stand-in for the OneDrive SDK (a cloud drive that can't be had here): see OneDriveClient. */
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.IProgressCallback;
import com.onedrive.sdk.options.Option;

import java.util.List;

public class IItemStreamRequest {
    private final OneDriveClient client;
    private final String id;
    private final List<Option> options;

    IItemStreamRequest(OneDriveClient client, String id, List<Option> options) {
        this.client = client;
        this.id = id;
        this.options = options;
    }

    public void put(byte[] content, IProgressCallback<Item> callback) {
        client.put(id, content, options, callback);
    }
}
