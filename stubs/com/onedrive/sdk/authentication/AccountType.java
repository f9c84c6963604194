/* Stand-in for the OneDrive SDK (a cloud drive that can't be had here): see extensions/OneDriveClient. */
package com.onedrive.sdk.authentication;

public enum AccountType {
    MicrosoftAccount, ActiveDirectory, MicrosoftForBusinessAccount
}
