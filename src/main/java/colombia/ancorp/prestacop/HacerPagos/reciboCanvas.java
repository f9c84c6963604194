/*
 * Draws one client payment receipt onto a canvas. It uses a light grey background, the company
 * name and phone read from local storage, and the client's name and ID. Below those come the
 * payment, the balance, optional late interest, overdue figures, counts and footer text. The
 * constructor only stores the values as given, and onDraw lays them out at fixed pixel coordinates
 * sized for a page about 1080 pixels wide. The original flag switches between the original receipt
 * and a copy layout that adds a copy header, the payment time and today's date. guardarJPG renders
 * the same layout into an offscreen bitmap.
 */
package colombia.ancorp.prestacop.HacerPagos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Toast;

import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.meTodo;

public class reciboCanvas extends View {
    /**
     * Kept so onDraw can look up the company name and phone through meTodo.getdbLocal.
     */
    Context context;
    String nombre = "";
    String cedula="";
    String abono = "0";
    String saldo = "0";
    String letrasAtraso="";
    String atraso = "0";
    String pendientes = "0";
    String pagas = "0";
    String diaprestado = "0";
    String pagadashoy = "0";
    /**
     * Late interest. Its row is drawn only when this is above zero, and as a double it prints with
     * Java's default formatting, so 1500 shows as "$1500.0".
     */
    double interes=0;


    String idrecibo = "x12h2jk3482";
    String hora = "0";
    String fechaCompleta = "0:0";
    /**
     * True draws the original layout; false draws the copy layout in a serif face with a copy
     * header and a time row.
     */
    boolean original=true;

    /**
     * Every value except interes and original is drawn verbatim, so any number formatting or
     * currency separators must already be in the strings passed here.
     */
    public reciboCanvas(Context context, String nombre, String cedula, String abono, String saldo, String letrasAtraso, String atraso, String pendientes, String pagas, String diaprestado, String pagadashoy, double interes, String idrecibo, String hora, String fechaCompleta, boolean original) {
        super(context);
        this.context = context;
        this.nombre = nombre;

        this.cedula=cedula;
        this.abono=abono;
        this.saldo=saldo;
        this.letrasAtraso=letrasAtraso;
        this.atraso=atraso;
        this.pendientes=pendientes;
        this.pagas=pagas;
        this.diaprestado=diaprestado;
        this.pagadashoy=pagadashoy;
        this.interes=interes;
        this.idrecibo = idrecibo;
        this.hora = hora;
        this.fechaCompleta = fechaCompleta;
        this.original=original;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fills the whole canvas first so the saved bitmap gets an opaque light grey background
        // instead of the transparent pixels a new ARGB_8888 bitmap starts with.
        canvas.drawRGB(240, 240, 240);
        String nombreempresa=meTodo.getdbLocal(context,"nombreempresa").trim();
        String telefonoempresa=meTodo.getdbLocal(context,"telefonoempresa").trim();

        int tamanotitulo=100;
        int longitud=nombreempresa.length();
        int xnombre=0;
        // The phone is always drawn at size 40, so its x is computed once for both layouts; for
        // example, a 10-character phone gives (1080 - 10*22)/2 = 430.
        int xtelefono=centrar(telefonoempresa,40);

        // Long company names are drawn with a smaller title font
        if (longitud>19){
            tamanotitulo=40;
            xnombre=centrar(nombreempresa,tamanotitulo);
        }else{
            tamanotitulo=100;
            xnombre=centrar(nombreempresa,tamanotitulo);
        }

        // Both branches share one vertical grid: client lines at 400 and 450, payment at 600,
        // balance at 730, optional interest at 770, overdue row at 870, and counts from 950 in
        // steps of 50.
        if (original){
            Paint paint = new Paint();
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(tamanotitulo);
            canvas.drawText(nombreempresa,xnombre,200,paint);
            paint.setTextSize(40);
            paint.setColor(Color.BLACK);

            canvas.drawText(telefonoempresa,xtelefono,250,paint);

            canvas.drawText("Sr(a) "+nombre,100,400,paint);
            canvas.drawText("CC    "+cedula,100,450,paint);
            paint.setTextSize(80);
            // Separators are rows of underscores drawn as text at size 80 from x=0, not drawn
            // lines, so their length depends on the font's glyph width.
            canvas.drawText("_________________________________",0,500,paint);

            canvas.drawText(getResources().getString(R.string.sabono)+" ",100,600,paint);
            canvas.drawText("$"+abono,600,600,paint);


            canvas.drawText("_________________________________",0,650,paint);

            paint.setTextSize(40);
            canvas.drawText(getResources().getString(R.string.ssaldo),100,730,paint);
            canvas.drawText("$"+saldo,800,730,paint);
            // The interest row uses the 770 slot between the balance and the 800 separator; when
            // interest is zero or negative that slot stays blank.
            if (interes>0){
                canvas.drawText(getResources().getString(R.string.interesmora),100,770,paint);
                canvas.drawText("$"+interes,800,770,paint);
            }


            paint.setTextSize(80);
            canvas.drawText("_________________________________",0,800,paint);

            paint.setTextSize(40);
            // letrasAtraso supplies the label text for the overdue row, so this row has no
            // resource string of its own.
            canvas.drawText(letrasAtraso,100,870,paint);
            canvas.drawText(atraso,800,870,paint);

            paint.setTextSize(80);
            canvas.drawText("_________________________________",0,900,paint);

            paint.setTextSize(40);

            canvas.drawText(getResources().getString(R.string.cotaspendientes),100,950,paint);
            canvas.drawText(pendientes,800,950,paint);

            canvas.drawText(getResources().getString(R.string.cotaspagas),100,1000,paint);
            canvas.drawText(pagas,800,1000,paint);


            canvas.drawText(getResources().getString(R.string.diasparestado),100,1050,paint);
            canvas.drawText(diaprestado,800,1050,paint);

            // In the original layout, pagadashoy appears under the cotasabonadashoy label.
            canvas.drawText(getResources().getString(R.string.cotasabonadashoy),100,1100,paint);
            canvas.drawText(pagadashoy,800,1100,paint);

            paint.setTextSize(27);
            canvas.drawText(getResources().getString(R.string.pie1),50,1200,paint);
            canvas.drawText(getResources().getString(R.string.pie2),50,1240,paint);
            canvas.drawText(getResources().getString(R.string.pie3),50,1280,paint);

            // The original prints the fechaCompleta passed in, while the copy prints the date at
            // the moment of drawing.
            canvas.drawText(fechaCompleta,300,1350,paint);

            paint.setTextSize(30);
            canvas.drawText(getResources().getString(R.string.conservarrecibo),250,1450,paint);
            canvas.drawText(getResources().getString(R.string.recibodepago)+" # "+idrecibo,250,1480,paint);
        }else{
            // The copy keeps the original's positions but adds a copy header with the receipt
            // number at y=350, colons after the balance and interest labels, and a time row at
            // 1150. Its footer is pushed down by 50.
            Paint paint = new Paint();
            paint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD));
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(tamanotitulo);
            canvas.drawText(nombreempresa,xnombre,200,paint);
            paint.setTextSize(40);
            paint.setColor(Color.BLACK);
            canvas.drawText(getResources().getString(R.string.copiaderecibo),100,350,paint);
            canvas.drawText("#"+idrecibo,500,350,paint);

            canvas.drawText(telefonoempresa,xtelefono,250,paint);

            canvas.drawText("Sr(a) "+nombre,100,400,paint);
            canvas.drawText("CC    "+cedula,100,450,paint);
            paint.setTextSize(80);
            canvas.drawText("_________________________________",0,500,paint);

            canvas.drawText(getResources().getString(R.string.sabono),100,600,paint);
            canvas.drawText("$"+abono,600,600,paint);


            canvas.drawText("_________________________________",0,650,paint);

            paint.setTextSize(40);
            canvas.drawText(getResources().getString(R.string.ssaldo)+":",100,730,paint);
            canvas.drawText("$"+saldo,800,730,paint);

            if (interes>0){
                canvas.drawText(getResources().getString(R.string.interesmora)+":",100,770,paint);
                canvas.drawText("$"+interes,800,770,paint);
            }


            paint.setTextSize(80);
            canvas.drawText("_________________________________",0,800,paint);

            paint.setTextSize(40);
            canvas.drawText(letrasAtraso,100,870,paint);
            canvas.drawText(atraso,800,870,paint);

            paint.setTextSize(80);
            canvas.drawText("_________________________________",0,900,paint);

            paint.setTextSize(40);

            canvas.drawText(getResources().getString(R.string.cotaspendientes),100,950,paint);
            canvas.drawText(pendientes,800,950,paint);

            canvas.drawText(getResources().getString(R.string.cotaspagas),100,1000,paint);
            canvas.drawText(pagas,800,1000,paint);


            canvas.drawText(getResources().getString(R.string.diasparestado),100,1050,paint);
            canvas.drawText(diaprestado,800,1050,paint);

            // In the copy, the same pagadashoy value is shown under the fechaabono label instead
            // of the count label the original uses.
            canvas.drawText(getResources().getString(R.string.fechaabono),100,1100,paint);
            canvas.drawText(pagadashoy,800,1100,paint);

            canvas.drawText(getResources().getString(R.string.horaabono),100,1150,paint);
            canvas.drawText(hora,800,1150,paint);


            paint.setTextSize(27);
            canvas.drawText(getResources().getString(R.string.pie1),50,1250,paint);
            canvas.drawText(getResources().getString(R.string.pie2),50,1290,paint);
            canvas.drawText(getResources().getString(R.string.pie3),50,1330,paint);

            // meTodo.fechaHoy is read on every draw, so a copy rendered on a different day shows
            // that day's date.
            canvas.drawText(meTodo.fechaHoy(),300,1380,paint);

            paint.setTextSize(30);
            canvas.drawText(getResources().getString(R.string.conservarrecibo),250,1450,paint);
            canvas.drawText(getResources().getString(R.string.recibodepago)+" #"+idrecibo,250,1480,paint);
        }
    }


    // Approximate x position that centres the text on a 1080px wide receipt
    private int centrar(String texto, int tamaño){
        // Estimates text width as the character count times a fixed per-character width (56 px at
        // size 100, 22 px at size 40) and returns half the leftover space. Any other size counts
        // as width 0 and returns 540.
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


    public Bitmap guardarJPG(){
        // draw runs onDraw onto a fresh 1100x1600 ARGB_8888 bitmap, leaving room below the last
        // text line at 1480. The bitmap is returned uncompressed.
        Bitmap bitmap = Bitmap.createBitmap(1100, 1600, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        draw(canvas);

        return bitmap;
    }

    private void mensajeToas(String msg){
        // Shows a long toast through the view's own context.
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }
}
