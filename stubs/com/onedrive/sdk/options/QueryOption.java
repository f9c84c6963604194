/* Stand-in for the OneDrive SDK (a cloud drive that can't be had here): see extensions/OneDriveClient. */
package com.onedrive.sdk.options;

public class QueryOption extends Option {
    public QueryOption(String name, String value) {
        super(name, value);
    }
}
