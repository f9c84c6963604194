/*
 * Stand-in for the Google Drive Android API (com.google.android.gms.drive), which no registry
 * serves. Google Drive is a server that is not rebuilt here: every request answers that the
 * service is not available.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.drive.query.Query;

public final class Drive {
    public static final DriveApi DriveApi = new DriveApi() {
        @Override
        public DriveFolder getRootFolder(GoogleApiClient client) {
            throw noDisponible();
        }

        @Override
        public PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query) {
            throw noDisponible();
        }
    };

    private Drive() {
    }

    static UnsupportedOperationException noDisponible() {
        return new UnsupportedOperationException("Google Drive is not available");
    }
}
