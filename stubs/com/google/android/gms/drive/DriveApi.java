/* Stand-in for the Google Drive Android API (see Drive). */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.drive.query.Query;

public interface DriveApi {
    DriveFolder getRootFolder(GoogleApiClient client);

    PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query);

    PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client);

    interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }

    interface MetadataBufferResult extends Result {
        MetadataBuffer getMetadataBuffer();

        void release();
    }
}
