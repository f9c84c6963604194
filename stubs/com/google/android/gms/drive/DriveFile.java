/* Stand-in for the Google Drive Android API (see Drive): a file of the drive. */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;

public class DriveFile {
    public static final int MODE_READ_ONLY = 268435456;
    private final DriveId id;

    DriveFile(DriveId id) {
        this.id = id;
    }

    public DriveId getDriveId() {
        return id;
    }

    /**
     * The mode and listener are ignored: the bytes come from the local folder, and no download
     * progress is ever reported.
     */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, DownloadProgressListener listener) {
        DriveContents contenido = new DriveContents(new File(Drive.raiz(), id.encodeToString()));
        return Drive.respuesta(new DriveApi.DriveContentsResult() {
            @Override
            public DriveContents getDriveContents() {
                return contenido;
            }

            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        });
    }

    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }
}
