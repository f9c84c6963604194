/*
 * Dialog that shows a table of past loans for the client whose cedula is held in the static
 * registrarRenovar.cedula. It inflates its view and adds the header row from the
 * cabezera_historial_prestamos array. It then scans every row of the prestamos table in the
 * "admin" database and appends one table row per matching loan. The accept button only dismisses
 * the dialog.
 */
package colombia.ancorp.prestacop.AdministrarClientes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;

import colombia.ancorp.prestacop.Adaptadores.tablaMIA;
import colombia.ancorp.prestacop.BasedeDatos.baseDatos;
import colombia.ancorp.prestacop.R;

import java.util.ArrayList;

public class histortialPrestamos extends DialogFragment {

    public Dialog onCreateDialog(Bundle savedInstate){
        AlertDialog.Builder builer = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View vista = inflater.inflate(R.layout.item_histroial_prestamos,null);
        Button aceptar = (Button) vista.findViewById(R.id.btnaceptarhistorialdeprestamos);
        tablaMIA tabla = new tablaMIA(getActivity(),(TableLayout) vista.findViewById(R.id.tablapagos));
        tabla.agregarCabecera(R.array.cabezera_historial_prestamos);

        baseDatos mibase = new baseDatos(getActivity(),"admin",null,1);
        SQLiteDatabase consulta = mibase.getWritableDatabase();
        // Every loan is read and filtered here in Java: column 2 is compared with the static
        // cedula, and rows of other clients are skipped.
        Cursor registro = consulta.rawQuery("select * from prestamos",null);
        if (registro.moveToFirst()){
            do {
                String cedula = registro.getString(2);
                if (cedula.equals(registrarRenovar.cedula)){
                    String modalidad = registro.getString(5);
                    String fecha = registro.getString(3);
                    String plazo = registro.getString(6);
                    String concepto = registro.getString(8);
                    // Cells are added in the order modalidad, fecha, plazo, concepto, taken from
                    // columns 5, 3, 6 and 8.
                    ArrayList<String> fila = new ArrayList<>();
                    fila.add(modalidad);
                    fila.add(fecha);
                    fila.add(plazo);
                    fila.add(concepto);
                    tabla.agregarFilaTabla(fila);
                }

            }while (registro.moveToNext());
        }

        // All three are closed only after the loop has copied every needed value into the table.
        mibase.close();
        consulta.close();
        registro.close();

        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        builer.setView(vista);
        return builer.create();

    }
}
