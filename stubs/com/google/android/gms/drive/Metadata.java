/* Stand-in for the Google Drive Android API (see Drive). */
package com.google.android.gms.drive;

public interface Metadata {
    DriveId getDriveId();
}
