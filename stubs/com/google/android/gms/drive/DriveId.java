/* Stand-in for the Google Drive Android API (see Drive): an item's id, its path in the drive. */
package com.google.android.gms.drive;

public class DriveId {
    private final String ruta;

    DriveId(String ruta) {
        this.ruta = ruta;
    }

    public static DriveId decodeFromString(String encoded) {
        return new DriveId(encoded);
    }

    public String encodeToString() {
        return ruta;
    }

    public DriveFile asDriveFile() {
        return new DriveFile(this);
    }

    public DriveFolder asDriveFolder() {
        return new DriveFolder(this);
    }

    @Override
    public String toString() {
        return ruta;
    }
}
