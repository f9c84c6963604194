/* Stand-in for the OneDrive SDK (a cloud drive that can't be had here): see extensions/OneDriveClient. */
package com.onedrive.sdk.concurrency;

public interface IProgressCallback<Result> extends ICallback<Result> {
    void progress(long current, long max);
}
