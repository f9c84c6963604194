/*
 * Builds an Android TableLayout row by row in code: a header row whose labels come from a
 * string-array resource, then data rows from lists of strings. Each cell is a new TextView with
 * the estilo_celda style and a cell background, given a fixed width equal to the measured pixel
 * width of its own text. Rows are appended in call order, so the header sits on top only if
 * agregarCabecera runs before any agregarFilaTabla. Every added row is also kept in filas and
 * counted in FILAS.
 */
package colombia.ancorp.prestacop.Adaptadores;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import colombia.ancorp.prestacop.R;

import java.util.ArrayList;

public class Tabla
{
    private Activity actividad;
    private TableLayout tabla;
    private Resources rs;

    /**
     * COLUMNAS is set to the header's label count; FILAS counts header and data rows together.
     */
    private int COLUMNAS;
    private int FILAS;
    private ArrayList<TableRow> filas;

    public Tabla(Activity actividad, TableLayout tabla)
    {
        this.actividad = actividad;
        this.tabla = tabla;
        rs = actividad.getResources();

        COLUMNAS = 0;
        FILAS = 0;
        filas = new ArrayList<TableRow>();
    }

    public void agregarCabecera(int recursocabecera)
    {
        TableRow tr = new TableRow(actividad);
        tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        String[] etiquetas=rs.getStringArray(recursocabecera);
        COLUMNAS=etiquetas.length;

        for(int c=0; c<etiquetas.length;c++)
        {
            TextView et = new TextView(actividad);
            int pixeles=obtenerAnchoPixelesTexto(etiquetas[c]);
            TableRow.LayoutParams params = new TableRow.LayoutParams(pixeles, TableRow.LayoutParams.WRAP_CONTENT);
            et.setText(etiquetas[c]);
            et.setGravity(Gravity.LEFT);
            et.setTextAppearance(actividad, R.style.estilo_celda);
            et.setBackgroundResource(R.drawable.tabla_celda_cabecera);
            et.setLayoutParams(params);
            tr.addView(et);
        }
        tabla.addView(tr);
        filas.add(tr);
        FILAS++;
    }


    public void agregarFilaTabla(ArrayList<String> registro)
    {
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        TableRow tr = new TableRow(actividad);
        tr.setLayoutParams(params);

        // A data row gets one cell per list entry, whatever the header's column count.
        for(int i = 0; i<registro.size(); i++)
        {
            TextView et = new TextView(actividad);
            // String.valueOf makes a null entry show as the text "null".
            et.setText(String.valueOf(registro.get(i)));
            et.setGravity(Gravity.LEFT);
            et.setTextAppearance(actividad,R.style.estilo_celda);
            et.setBackgroundResource(R.drawable.tabla_celda);
            int pixeles=obtenerAnchoPixelesTexto(String.valueOf(et.getText()));
            TableRow.LayoutParams panchocelda= new TableRow.LayoutParams(pixeles, TableRow.LayoutParams.WRAP_CONTENT);
            et.setLayoutParams(panchocelda);
            tr.addView(et);
        }

        tabla.addView(tr);
        filas.add(tr);
        FILAS++;
    }

    private int obtenerAnchoPixelesTexto(String texto)
    {
        Paint objPaint = new Paint();
        Rect bounds = new Rect();
        // Width is measured at text size 40 on a default Paint, not with the cell's style, so the
        // result is the tight bounds of those glyphs at size 40; an empty string gives width 0.
        objPaint.setTextSize(40);
        objPaint.getTextBounds(texto, 0, texto.length(), bounds);

        int width = bounds.width();

        return width;
    }

}
