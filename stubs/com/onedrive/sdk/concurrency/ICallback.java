/* Stand-in for the OneDrive SDK (a cloud drive that can't be had here): see extensions/OneDriveClient. */
package com.onedrive.sdk.concurrency;

import com.onedrive.sdk.core.ClientException;

public interface ICallback<Result> {
    void success(Result result);

    void failure(ClientException ex);
}
