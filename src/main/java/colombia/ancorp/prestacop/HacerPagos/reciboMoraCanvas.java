/*
 * Draws a receipt for a payment toward interest, either late-payment (mora) or arrears (atraso)
 * interest, on a light grey canvas at fixed pixel positions. The constructor stores the values as
 * given. onDraw picks the interest wording from tipoInteres, reads the company name and phone from
 * local storage, and then lays out the header, the client, the payment, the pending balance, an
 * obligation notice and the footer. guardarJPG renders that layout into an offscreen bitmap.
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

public class reciboMoraCanvas extends View {
    Context context;
    String nombre = "";
    String cedula="";
    /**
     * A value of 1 selects the mora wording and 2 the atraso wording; any other value leaves the
     * kind blank and the balance label at "SALDO".
     */
    int tipoInteres=0;
    String abono = "0";
    String saldo = "0";
    String idrecibo = "x12h2jk3482";
    String fechaCompleta = "0:0";
    /**
     * onDraw overwrites this label for kinds 1 and 2, and the new value stays on the field for
     * later draws.
     */
    String letrassaldo="SALDO";

    public reciboMoraCanvas(Context context, String nombre, String cedula, int tipoInteres, String abono, String saldo, String idrecibo, String fechaCompleta) {
        super(context);
        this.context = context;
        this.nombre = nombre;
        this.cedula=cedula;
        this.tipoInteres=tipoInteres;
        this.abono=abono;
        this.saldo=saldo;
        this.idrecibo = idrecibo;
        this.fechaCompleta = fechaCompleta;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String tipointeresletra="";
        if (tipoInteres==1){
            tipointeresletra=getResources().getString(R.string.mora);
            letrassaldo=getResources().getString(R.string.morapendiente)+":";
        }
        if (tipoInteres==2){
            tipointeresletra=getResources().getString(R.string.atraso);
            letrassaldo=getResources().getString(R.string.interespendiente)+":";
        }
        // The notice is built as interest-payment text, kind word, then obligation text. With a
        // kind other than 1 or 2 the kind word is empty, so two spaces join the outer parts.
        String parrafo=getResources().getString(R.string.elpagodeinteres)+" "+tipointeresletra+" "+getResources().getString(R.string.esobligatorio);

        canvas.drawRGB(240, 240, 240);
        String nombreempresa=meTodo.getdbLocal(context,"nombreempresa").trim();
        String telefonoempresa=meTodo.getdbLocal(context,"telefonoempresa").trim();

        int tamanotitulo=100;
        int longitud=nombreempresa.length();
        int xnombre=0;
        // Phone centring uses the size-40 estimate; for example, a 10-digit phone starts at x=430.
        int xtelefono=centrar(telefonoempresa,40);

        // Long company names are drawn with a smaller title font
        if (longitud>19){
            tamanotitulo=40;
            xnombre=centrar(nombreempresa,tamanotitulo);
        }else{
            tamanotitulo=100;
            xnombre=centrar(nombreempresa,tamanotitulo);
        }

        Paint paint = new Paint();
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(tamanotitulo);
        canvas.drawText(nombreempresa,xnombre,200,paint);
        paint.setTextSize(40);
        paint.setColor(Color.BLACK);

        canvas.drawText(telefonoempresa,xtelefono,250,paint);

        paint.setTextSize(50);
        // This heading names the kind of interest paid, at size 50. Amounts in this layout sit at
        // x=700.
        canvas.drawText(getResources().getString(R.string.abonoa)+" "+tipointeresletra,100,400,paint);

        paint.setTextSize(40);
        canvas.drawText("Sr(a) "+nombre,100,450,paint);
        canvas.drawText("CC    "+cedula,100,500,paint);
        paint.setTextSize(80);
        canvas.drawText("_________________________________",0,550,paint);

        canvas.drawText(getResources().getString(R.string.sabono),100,650,paint);
        canvas.drawText("$"+abono,700,650,paint);


        canvas.drawText("_________________________________",0,700,paint);

        paint.setTextSize(40);
        canvas.drawText(letrassaldo,100,780,paint);
        canvas.drawText("$"+saldo,700,780,paint);
        paint.setTextSize(80);
        canvas.drawText("_________________________________",0,830,paint);

        paint.setTextSize(40);
        // The notice is a single drawText at x=20 with no wrapping, so it stays on one line
        // whatever its length.
        canvas.drawText(parrafo,20,900,paint);

        paint.setTextSize(80);
        canvas.drawText("_________________________________",0,950,paint);

        paint.setTextSize(27);
        canvas.drawText(getResources().getString(R.string.pie1),50,1000,paint);
        canvas.drawText(getResources().getString(R.string.pie2),50,1040,paint);
        canvas.drawText(getResources().getString(R.string.pie3),50,1080,paint);

        // Prints the date passed by the caller, not the current date.
        canvas.drawText(fechaCompleta,300,1120,paint);

        paint.setTextSize(30);
        canvas.drawText(getResources().getString(R.string.conservarrecibo),250,1400,paint);
        canvas.drawText(getResources().getString(R.string.recibodepago)+" # "+idrecibo,250,1450,paint);

    }


    // Approximate x position that centres the text on a 1080px wide receipt
    private int centrar(String texto, int tamaño){
        // Same width estimate as in the other receipts: 56 px per character at size 100, 22 px at
        // size 40, and 0 for any other size.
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
        // Renders through draw into a fresh 1100x1600 bitmap; the last text line sits at y=1450.
        Bitmap bitmap = Bitmap.createBitmap(1100, 1600, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        draw(canvas);

        return bitmap;
    }

    private void mensajeToas(String msg){
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }
}
