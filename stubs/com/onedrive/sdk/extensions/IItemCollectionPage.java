/* Stand-in for the OneDrive SDK (a cloud drive that can't be had here): see extensions/OneDriveClient. */
package com.onedrive.sdk.extensions;

import java.util.List;

public interface IItemCollectionPage {
    List<Item> getCurrentPage();
}
