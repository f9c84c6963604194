/* Stand-in for the Google Drive Android API (see Drive). */
package com.google.android.gms.drive;

public class MetadataChangeSet {
    private final String title;

    private MetadataChangeSet(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Only a title can be set, unlike the real builder.
     */
    public static class Builder {
        private String title;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title);
        }
    }
}
