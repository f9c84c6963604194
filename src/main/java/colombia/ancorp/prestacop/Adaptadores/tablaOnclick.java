/*
 * Builds an Android TableLayout row by row: a header row of titles from a string-array resource,
 * then data rows whose text cells are each as wide as their measured text. Every row is added both
 * to the layout and to the filas list, and FILAS counts rows so that eliminarFila can bound its
 * index; COLUMNAS is set only by the header. Clicking a data row opens a dialog whose EDITAR
 * button opens the client-editing screen, passing the row's second value as "nombre". Calling
 * agregarCabecera first puts the header at index 0, which eliminarFila never removes.
 */
package colombia.ancorp.prestacop.Adaptadores;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import colombia.ancorp.prestacop.AdministrarClientes.editarClientes;
import colombia.ancorp.prestacop.R;

import java.util.ArrayList;

public class tablaOnclick {
    private Activity actividad;
    private TableLayout tabla;
    private Resources r;
    /**
     * COLUMNAS changes only in agregarCabecera; FILAS goes up with each added row and down only
     * through eliminarFila.
     */
    private int COLUMNAS, FILAS;
    private ArrayList<TableRow> filas;


    public tablaOnclick(Activity actividad, TableLayout tabla){
        this.actividad = actividad;
        this.tabla = tabla;
        r = actividad.getResources();
        COLUMNAS = FILAS = 0;

        filas = new ArrayList<TableRow>();
    }

    //Establece las cabeceras de una tabla de acuerdo al id del arrays.xml seleccionado
    public void agregarCabecera(int id_array){
        TableRow.LayoutParams layoutCelda;
        TableRow fila_cabecera = new TableRow(actividad);
        fila_cabecera.setLayoutParams(new TableRow.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
        String[] titulos_tabla = r.getStringArray(id_array);

        // Data rows are not checked against this count, so they may have more or fewer cells than
        // the header.
        COLUMNAS = titulos_tabla.length;

        for(int i = 0; i < titulos_tabla.length; i ++){
            TextView titulo = new TextView(actividad);
            // The cell width is the text's pixel width measured at size 50, not at the size set by
            // estilo_celda.
            layoutCelda = new TableRow.LayoutParams(obtenerAnchoPixelesTexto(titulos_tabla[i]), TableRow.LayoutParams.WRAP_CONTENT);
            titulo.setText(titulos_tabla[i]);
            titulo.setGravity(Gravity.CENTER_HORIZONTAL);
            titulo.setTextAppearance(actividad, R.style.estilo_celda);
            titulo.setBackgroundResource(R.drawable.tabla_mia_cabezera);
            titulo.setLayoutParams(layoutCelda);

            fila_cabecera.addView(titulo);
        }
        this.tabla.addView(fila_cabecera);
        filas.add(fila_cabecera);
        FILAS ++;
    }

    //Agrega una nueva fila a la tabla; al pulsarla se ofrece editar el cliente
    public void agregarFilaTabla(ArrayList<String> datos){
        TableRow.LayoutParams layoutCelda = new TableRow.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
        TableRow fila_a_agregar = new TableRow(actividad);
        fila_a_agregar.setLayoutParams(layoutCelda);

        String nombre = "";

        for(int i = 0; i < datos.size(); i ++){
            TextView dato = new TextView(actividad);

            // String.valueOf turns a null element into the text "null" instead of failing.
            dato.setText(String.valueOf(datos.get(i)));
            dato.setGravity(Gravity.FILL_HORIZONTAL);
            dato.setTextAppearance(actividad, R.style.estilo_celda);
            dato.setBackgroundResource(R.drawable.tabla_mia_celda);
            dato.setLayoutParams(new TableRow.LayoutParams(obtenerAnchoPixelesTexto(dato.getText().toString()), TableRow.LayoutParams.WRAP_CONTENT));

            fila_a_agregar.addView(dato);

            // Each pass reads indices 0 and 1; index 1 is taken as the client name, and a one-value
            // row has none.
            String ID = String.valueOf(datos.get(0));
            nombre = datos.size() > 1 ? String.valueOf(datos.get(1)) : "";

        }

        //al agregar una fila la tabla genera el nuevo layout para que se vea bien acoplado
        this.tabla.addView(fila_a_agregar);
        filas.add(fila_a_agregar);
        // The anonymous listener needs a final copy. With an empty list the loop never runs, so
        // the name stays "".
        final String fn = nombre;
        fila_a_agregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(actividad)
                        .setTitle("QUE PIENSAS HACER?")
                        .setMessage("El cliente " + fn + ", puedes borrralo o editarlo, esto son operaciones permanentes no podras restaurarlo despues")
                        .setPositiveButton("EDITAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent_editar = new Intent(actividad, editarClientes.class);
                                // Only the name is passed to editarClientes; the ID read in the
                                // loop is not sent.
                                intent_editar.putExtra("nombre", fn);
                                actividad.startActivity(intent_editar);
                            }
                        })
                        .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create()
                        .show();
            }
        });
        FILAS ++;
    }

    public void eliminarFila(int numero_fila){
        // Index 0 and indices at or past FILAS are ignored without notice. For example, with a
        // header and three rows FILAS is 4, so only 1 to 3 are removed.
        if(numero_fila > 0 && numero_fila < this.FILAS){
            this.tabla.removeViewAt(numero_fila);
            FILAS --;
        }
    }

    public int getFilas(){
        return FILAS;
    }

    public int getColumnas(){
        return COLUMNAS;
    }

    public int getCeldasTotales(){
        // The header counts as a row, so a header plus three rows with three columns gives 4 × 3 =
        // 12.
        return FILAS * COLUMNAS;
    }

    private int obtenerAnchoPixelesTexto(String texto){
        Paint p = new Paint();
        Rect bound = new Rect();
        int tamaño = 50;

        p.setTextSize(tamaño);
        p.getTextBounds(texto, 0, texto.length(), bound);

        // The width comes from the tight glyph bounds, so an empty string gives 0 and leading or
        // trailing spaces may add no width.
        return bound.width();
    }
}
