/* Stand-in for the Google Drive Android API (com.google.android.gms.drive, not served): a server that is not rebuilt; see Drive. */
package com.google.android.gms.drive;

public class DriveId {
    private final String id;

    private DriveId(String id) {
        this.id = id;
    }

    public static DriveId decodeFromString(String encoded) {
        return new DriveId(encoded);
    }

    public String encodeToString() {
        return id;
    }

    public DriveFile asDriveFile() {
        throw Drive.noDisponible();
    }

    public DriveFolder asDriveFolder() {
        throw Drive.noDisponible();
    }

    @Override
    public String toString() {
        return id;
    }
}
