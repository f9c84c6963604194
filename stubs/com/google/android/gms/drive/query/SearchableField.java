/* Stand-in for the Google Drive Android API (see Drive). */
package com.google.android.gms.drive.query;

public final class SearchableField {
    public static final String TITLE = "title";

    private SearchableField() {
    }
}
