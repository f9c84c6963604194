/* Stand-in for the OneDrive SDK (a cloud drive that can't be had here): see extensions/OneDriveClient. */
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.authentication.IAuthenticator;

public interface IOneDriveClient {
    IDriveRequestBuilder getDrive();

    IAuthenticator getAuthenticator();
}
