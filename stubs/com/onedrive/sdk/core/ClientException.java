/* Stand-in for the OneDrive SDK (a cloud drive that can't be had here): see extensions/OneDriveClient. */
package com.onedrive.sdk.core;

public class ClientException extends RuntimeException {
    private final OneDriveErrorCodes code;

    public ClientException(String message, Throwable cause, OneDriveErrorCodes code) {
        super(message, cause);
        this.code = code;
    }

    public boolean isError(OneDriveErrorCodes expected) {
        return code == expected;
    }
}
