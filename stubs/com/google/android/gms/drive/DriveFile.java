/* Stand-in for the Google Drive Android API (com.google.android.gms.drive, not served): a server that is not rebuilt; see Drive. */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface DriveFile {
    int MODE_READ_ONLY = 268435456;

    PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, DownloadProgressListener listener);

    interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }
}
