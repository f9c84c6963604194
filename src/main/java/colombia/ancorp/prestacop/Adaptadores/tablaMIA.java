package colombia.ancorp.prestacop.Adaptadores;

import android.app.Activity;
import android.widget.TableLayout;

/**
 * La tabla de gastos y del historial de prestamos: la misma Tabla, con su cabecera y filas.
 */
public class tablaMIA extends Tabla {

    public tablaMIA(Activity actividad, TableLayout tabla) {
        super(actividad, tabla);
    }
}
