package colombia.ancorp.prestacop.HacerPagos;

import android.graphics.drawable.Drawable;

/**
 * Ayuda con los fondos de las tarjetas que se arrastran.
 */
public final class DrawableUtils {
    private static final int[] SIN_ESTADO = new int[0];

    private DrawableUtils() {
    }

    /** Quita el estado (presionado, enfocado) del fondo, para que la tarjeta arrastrada se vea normal. */
    public static void clearState(Drawable drawable) {
        if (drawable != null) {
            drawable.setState(SIN_ESTADO);
        }
    }
}
