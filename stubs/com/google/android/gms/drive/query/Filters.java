/* Stand-in for the Google Drive Android API (see Drive). */
package com.google.android.gms.drive.query;

public final class Filters {
    private Filters() {
    }

    /**
     * Fields are plain strings here, and the drive tests only titles.
     */
    public static Filter eq(String field, String value) {
        return (campo, valor) -> campo.equals(field) && value.equals(valor);
    }

    public static Filter contains(String field, String value) {
        return (campo, valor) -> campo.equals(field) && valor != null && valor.contains(value);
    }

    public static Filter and(Filter... filters) {
        return (campo, valor) -> {
            for (Filter f : filters) if (!f.cumple(campo, valor)) return false;
            return true;
        };
    }
}
