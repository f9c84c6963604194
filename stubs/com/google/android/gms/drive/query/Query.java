/* Stand-in for the Google Drive Android API (see Drive). */
package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.List;

public class Query {
    private final List<Filter> filters;

    private Query(List<Filter> filters) {
        this.filters = filters;
    }

    /**
     * Not in the library: true only when all filters pass.
     */
    public boolean cumple(String campo, String valor) {
        for (Filter f : filters) if (!f.cumple(campo, valor)) return false;
        return true;
    }

    public static class Builder {
        private final List<Filter> filters = new ArrayList<>();

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Query build() {
            return new Query(filters);
        }
    }
}
