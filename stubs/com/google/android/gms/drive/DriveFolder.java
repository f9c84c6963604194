/* Stand-in for the Google Drive Android API (com.google.android.gms.drive, not served): a server that is not rebuilt; see Drive. */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.drive.query.Query;

public interface DriveFolder {
    PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet);

    PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query);

    DriveId getDriveId();

    interface DriveFolderResult extends Result {
        DriveFolder getDriveFolder();
    }
}
