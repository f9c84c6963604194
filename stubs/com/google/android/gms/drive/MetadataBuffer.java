/* Stand-in for the Google Drive Android API (see Drive). */
package com.google.android.gms.drive;

import java.util.List;

public class MetadataBuffer {
    private final List<Metadata> items;

    public MetadataBuffer(List<Metadata> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Metadata get(int position) {
        return items.get(position);
    }
}
