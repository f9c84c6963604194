/* Stand-in for the Google Drive Android API (see Drive). */
package com.google.android.gms.drive.query;

public interface Filter {
    boolean cumple(String campo, String valor);
}
