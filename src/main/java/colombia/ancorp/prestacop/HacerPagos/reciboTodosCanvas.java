/*
 * Draws a statement of every stored payment for one client. After the company header and the
 * client's identity, onDraw opens the payments database and reads that client's own table sorted
 * by balance, highest first. It writes one 50-pixel row per payment in five columns: date, amount,
 * balance, time and receipt id. The footer is placed relative to where the last row ended, so the
 * drawing grows with the number of payments. guardarJPG therefore takes the bitmap size from the
 * caller.
 */
package colombia.ancorp.prestacop.HacerPagos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Toast;

import colombia.ancorp.prestacop.BasedeDatos.basePagos;
import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.meTodo;

public class reciboTodosCanvas extends View {
    Context context;
    String nombre = "";
    String cedula="";

    public reciboTodosCanvas(Context context, String nombre, String cedula) {
        super(context);
        this.context = context;
        this.nombre = nombre;
        this.cedula=cedula;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRGB(240, 240, 240);
        String nombreempresa= meTodo.getdbLocal(context,"nombreempresa").trim();
        String telefonoempresa=meTodo.getdbLocal(context,"telefonoempresa").trim();

        int tamanotitulo=100;
        int longitud=nombreempresa.length();
        int xnombre=0;
        int xtelefono=centrar(telefonoempresa,40);

        // Long company names are drawn with a smaller title font
        if (longitud>19){
            tamanotitulo=40;
            xnombre=centrar(nombreempresa,tamanotitulo);
        }else{
            tamanotitulo=100;
            xnombre=centrar(nombreempresa,tamanotitulo);
        }
        // Marks where the rows end. It stays at 650 when the table has no rows, so the footer
        // still lands below the column headings.
        int siguinebtelinea=650;
        Paint paint = new Paint();
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(tamanotitulo);
        canvas.drawText(nombreempresa,xnombre,200,paint);
        paint.setTextSize(40);
        paint.setColor(Color.BLACK);

        canvas.drawText(telefonoempresa,xtelefono,250,paint);
        canvas.drawText(getResources().getString(R.string.impresiondetodospagos),100,350,paint);

        canvas.drawText("Sr(a) "+nombre,100,400,paint);
        canvas.drawText("CC    "+cedula,100,450,paint);
        paint.setTextSize(80);
        canvas.drawText("_________________________________",0,500,paint);

        paint.setTextSize(40);
        // Column x positions 20, 200, 400, 600 and 750 are reused by each data row below.
        canvas.drawText(getResources().getString(R.string.fechamayuscula),20,600,paint);
        canvas.drawText(getResources().getString(R.string.abonomayuzculo),200,600,paint);
        canvas.drawText(getResources().getString(R.string.saldomayuzculo),400,600,paint);
        canvas.drawText(getResources().getString(R.string.horamayuzculo),600,600,paint);
        canvas.drawText(getResources().getString(R.string.idrecibomayuzculo),750,600,paint);

        paint.setTextSize(30);
        // The database is opened on every draw and closed once the rows are read, before the
        // footer is drawn.
        basePagos saldoPagos=new basePagos(context,"pagos",null,1);
        SQLiteDatabase baseDeDatos=saldoPagos.getWritableDatabase();
        int linea=650;
        // Each client has its own payments table; the name is quoted as an identifier
        String sql="select * from \"a"+cedula.replace("\"","\"\"")+"\" order by saldo desc ";
        Cursor fila=baseDeDatos.rawQuery(sql,null);
        if (fila.moveToFirst()){
            int varlinea=linea;
            do{
                // Columns are read by position: 1 date, 2 amount, 3 balance as a double, 4 time, 5
                // receipt id. Column 0 is never drawn.
                String fecha=fila.getString(1);
                String abono=fila.getString(2);
                // Only the balance is reformatted, through
                // meTodo.convertirNumeroCientificoAnormal; the amount is drawn as stored.
                String saldo=meTodo.convertirNumeroCientificoAnormal(fila.getDouble(3));
                String hora=fila.getString(4);
                String idrecibo=fila.getString(5);



                canvas.drawText(fecha,20,varlinea,paint);
                canvas.drawText(abono,200,varlinea,paint);
                canvas.drawText(saldo,400,varlinea,paint);
                canvas.drawText(hora,600,varlinea,paint);
                canvas.drawText(idrecibo,750,varlinea,paint);

                // For example, three payments draw at y=650, 700 and 750, leaving siguinebtelinea
                // at 800. The separator then goes at 850 and the last footer line at 1150.
                varlinea=varlinea+50;
                siguinebtelinea=varlinea;

            }while (fila.moveToNext());
        }

        saldoPagos.close();
        baseDeDatos.close();
        fila.close();


        paint.setTextSize(80);
        canvas.drawText("_________________________________",0,siguinebtelinea+50,paint);
        paint.setTextSize(27);
        canvas.drawText(getResources().getString(R.string.pietodos1)+" "+nombreempresa,50,siguinebtelinea+100,paint);
        canvas.drawText(getResources().getString(R.string.pietodos2),50,siguinebtelinea+140,paint);
        canvas.drawText(getResources().getString(R.string.pietodos3),50,siguinebtelinea+180,paint);

        // The statement date is the date at the moment of drawing.
        canvas.drawText(meTodo.fechaHoy(),270,siguinebtelinea+250,paint);

        paint.setTextSize(30);
        canvas.drawText(getResources().getString(R.string.estemensajeesinformativo),250,siguinebtelinea+300,paint);
        canvas.drawText(getResources().getString(R.string.todoslosderechosreservados),250,siguinebtelinea+350,paint);


    }


    // Approximate x position that centres the text on a 1080px wide receipt
    private int centrar(String texto, int tamaño){
        // Width estimate: 56 px per character at size 100, 22 px at size 40, 0 for any other size;
        // returns half of 1080 minus that width.
        int anchochar=0;
        if (tamaño==100){
            anchochar=56;
        }
        if (tamaño==40){
            anchochar=22;
        }
        int tamañoxt= texto.length()*anchochar;
        int diif=1080-tamañoxt;
        return diif/2;
    }


    public Bitmap guardarJPG(int ancho, int alto){
        // The caller picks the size. Text ends near siguinebtelinea+350, so three payments need
        // alto of at least 1150, and anything drawn beyond the bitmap is clipped.
        Bitmap bitmap = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        draw(canvas);

        return bitmap;
    }

    private void mensajeToas(String msg){
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }
}
