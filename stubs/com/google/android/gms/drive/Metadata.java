/* Stand-in for the Google Drive Android API (com.google.android.gms.drive, not served): a server that is not rebuilt; see Drive. */
package com.google.android.gms.drive;

public interface Metadata {
    DriveId getDriveId();
}
