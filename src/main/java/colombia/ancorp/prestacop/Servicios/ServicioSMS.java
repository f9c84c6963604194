/*
 * Sends overdue-loan text messages to clients at most once per date from a started Android
 * service, and records what was sent in a PDF. Each start command reads the SMS settings row
 * (template, thresholds, weekdays, last run date). Only when the licence is "2" or "3", the stored
 * date is not today, no run is in progress and today is a configured weekday does it start a
 * background thread over the clients table. That thread decides per client whether to send, fills
 * the template through mensaje and palabras, and sends with SmsManager. It then writes the PDF,
 * stores today's date in the settings row and logs a day summary, while the mensaje, diasAtraso
 * and diasVencido fields carry the settings from leerdatossms into that thread.
 */
package colombia.ancorp.prestacop.Servicios;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Environment;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.util.Log;

import colombia.ancorp.prestacop.BasedeDatos.baseDatos;
import colombia.ancorp.prestacop.inicio;
import colombia.ancorp.prestacop.meTodo;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ServicioSMS extends Service {
    private Context context;
    private static final String TAG = "ServicioSMS";
    private String mensaje = "Hola, @nombre su prestamo del @fechaprestado ( saldo: @saldo ) se encuentra @estado hace @dias, podriamos cobrar interes si deja vencer la cuenta, favor ponerse al dia. Mensaje autogerado por @empresa ";
    /**
     * Installment-lateness threshold from column 2, where "0" turns the installment rule off; it
     * stays null until a settings row has been read.
     */
    private String diasAtraso;
    /**
     * Overdue-days threshold from column 3, kept as a String and parsed per client; "0" means no
     * overdue limit, so only the installment rule can select a client.
     */
    private String diasVencido = "0";
    /**
     * Date of the last finished run (column 5), compared with meTodo.fechaActual() so that sending
     * happens at most once per date.
     */
    private String fecha = "";
    /** True while a client loop runs, so a second start on the same day does not send again. */
    private volatile boolean enviando;
    @Override
    public IBinder onBind(Intent intent) {
        Log.w(TAG ,"onBind()");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The application context outlives this service instance, and it is what the database
        // helpers and the client thread use.
        context = getApplicationContext();

        Log.w(TAG ,"onCreate() , service started...");

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start, including the restart that START_STICKY asks for; the date and
        // enviando checks inside keep repeated starts from sending twice.
        leerdatossms();

        return Service.START_STICKY;
    }

    //METODOS DEL SISTEMA
    public IBinder onUnBind(Intent arg0) {
        Log.w(TAG ,"onUnBind()");
        return null;
    }
    public void onStop() {
        Log.w(TAG ,"onStop()");

    }
    public void onPause() {
        Log.w(TAG ,"onPause()");

    }
    @Override
    public void onDestroy() {
        Log.w(TAG ,"onCreate() , service stopped...");
    }
    public void onLowMemory() {
        Log.w(TAG ,"onLowMemory()");

    }
    // CREAMOS EL MÉTODO QUE CONTROLA EL SERVICIO

private void leerdatossms(){
    // Any exception in this block is only logged, so a missing table or a null column ends the
    // check without sending.
    try {
        Log.w(TAG , "Leyendo en servico los clientes ");//seguir con el dia de envio

        baseDatos admin = new baseDatos(context,"admin",null,1);
        SQLiteDatabase bd = admin.getWritableDatabase();
        // Settings live in the single row with id 1: column 1 template, 2 installment threshold, 3
        // overdue threshold, 4 weekdays, 5 last run date.
        Cursor fila = bd.rawQuery("select * from  datossms where id=1", null);
        if (fila.moveToFirst()) {
                    mensaje = fila.getString(1);
                    diasAtraso = fila.getString(2);
                    diasVencido = fila.getString(3);
                    fecha = fila.getString(5);

            // Only licence values "2" and "3" send messages; any other value reads the settings
            // and stops here.
            if (inicio.licencia.equals("3") || inicio.licencia.equals("2")){

                // enviando is set before the thread starts, so a start that arrives while a run is
                // still going is skipped even though the date has not been stored yet.
                if (fecha.equals(meTodo.fechaActual()) || enviando){
                    Log.w(TAG , " ya se ejecuto el servicio sms "+fecha);
                }else{
                    if (diasSemanaConcuerda()){ // mira si la semana concuerda y devuelve verdadero o falso al mirar la configuracion de envio de mensajes.
                    Log.w(TAG , " dia semana concuerda");
                            leerClientesParaSMS();//llama al metodo que leera lo clientes para sms pasandoles el mensaje.
                    }else{
                        Log.w(TAG , " dia de semana no concuerda ");
                    }
                }

            }


        }else {
            Log.w(TAG , " sin datos tabla sms ");
        }
        admin.close();
        bd.close();
        fila.close();
    }catch (Exception e){Log.w(TAG , "Error "+e.toString());}
}

    /**
     * Runs the per-client pass on a new thread, so database reads, SMS sending and PDF writing
     * stay off the caller's thread; enviando stays true from here until the thread's last step.
     */
    private void leerClientesParaSMS(){ //lee los clientes de la base de datos
    if (inicio.licencia.equals("3") || inicio.licencia.equals("2")){
        enviando=true;
        new Thread(new Runnable() {
            public void run() {

                baseDatos admin = new baseDatos(context,"admin",null,1);
                SQLiteDatabase bd = admin.getWritableDatabase();

                // Clients are handled in ascending posicion, which is also the order of the lines
                // in the PDF.
                Cursor fila = bd.rawQuery("select * from clientes order by posicion asc ", null);
                ArrayList<String> arregloPDF = new ArrayList<>();
                int clientesLeidos = 0;
                int mensajesEnviados = 0;

                // The weekday is checked again here; if it no longer matches, the loop still
                // counts clients and the date is still stored, but no message is sent.
                boolean diaconcuerda= diasSemanaConcuerda();// mira si la semane concuerda.




                    if (fila.moveToFirst()) {
                        do {

                            try {
                                // Column positions used: 0 id, 1 name, 2 cedula, 3 phone, 5
                                // balance, 9 loan date, 10 plazo, 12 modalidad, 13 visibility.
                                String id = fila.getString(0)
                                        , nombre = fila.getString(1)
                                        , cedula = fila.getString(2)
                                        , telefono = fila.getString(3);
                                double saldo = fila.getDouble(5);
                                String fechaPrestado = fila.getString(9);
                                int plazo = fila.getInt(10);
                                String modalidad = fila.getString(12)
                                        , visibilidadRegistro = fila.getString(13);

                                String interesMora = String.valueOf(meTodo.verPorcentajeInteresMulta(context));
                                String saldoInteres = String.valueOf(meTodo.verInteresCliente(context, id));

                                // Counted only after both interest lookups succeed, so a client
                                // whose lookups throw goes to the catch without being counted.
                                clientesLeidos++;
                                int nDiasDesdePrestado = meTodo.diasCorridos(fechaPrestado);
                                int nFines = meTodo.descontarSabadosDomingos(context, id);
                                int nDias = meTodo.descontarDias(context, id);
                                // Number of late installments; it fills both @dias and @traso in
                                // the message and is compared with the diasAtraso setting.
                                double nMoras = meTodo.coutasAtraso(context, id);
                                String atrasado = "atrasado";
                                // Local int that shadows the String field of the same name; the
                                // field is reached through ServicioSMS.this. Example: 30 days
                                // since the loan, 8 weekend days, 2 discounted days and a 5-day
                                // plazo give 15, so the state is "vencido".
                                int diasVencido = nDiasDesdePrestado - nFines - nDias - plazo;
                                if (diasVencido > 0) {
                                    atrasado = "vencido";
                                }
                                if (!visibilidadRegistro.equals("oculto")){ //preguntar si es visible en el celular.
                                    if (saldo > 0) { //saldo mayor a cero
                                        // A client within the overdue limit, or with no limit, is
                                        // picked only if its late installments exceed a non-zero
                                        // diasAtraso; a client past the limit is always picked.
                                        // With limits 10 and 3: 15 overdue days sends; 5 overdue
                                        // days with 4 late installments sends; 5 with 2 does not.
                                        // The limit is parsed before the "0" check, so a
                                        // non-numeric setting throws and the client goes to the
                                        // catch.
                                        boolean atrasadosOk = false;
                                        // si no supera los dias de vencido configurados (o estan en 0) se miran las cuotas de atraso
                                        if (diasVencido<=Integer.parseInt(ServicioSMS.this.diasVencido) || ServicioSMS.this.diasVencido.equals("0")){
                                            if (nMoras > Integer.parseInt(diasAtraso) && !diasAtraso.equals("0")) {
                                                atrasadosOk=true;
                                            }
                                        }else{
                                            atrasadosOk=true;
                                        }

                                        // A client passes only if the selection rule holds and
                                        // today is a configured weekday.
                                        if (atrasadosOk && diaconcuerda){
                                            // Both the template field and this helper are called
                                            // mensaje, so ServicioSMS.this.mensaje is the field as
                                            // the argument and the method as the call; estado is
                                            // "vencido" or "atrasado" from the overdue count.
                                            String msj = ServicioSMS.this.mensaje(ServicioSMS.this.mensaje,nombre,String.valueOf(saldo),String.valueOf(nMoras),String.valueOf(diasVencido)
                                                    ,atrasado,fechaPrestado,cedula,modalidad,meTodo.fechaActual(),interesMora,saldoInteres);
                                            Log.w("msj-->"+telefono,msj);
                                            enviarMensaje(telefono, msj);
                                            // The PDF records the filled text, not the phone
                                            // number.
                                            arregloPDF.add(msj);
                                            mensajesEnviados++;
                                        }

                                    }
                                }


                            } catch (Exception error) {
                                // A failure for one client is logged and written into the PDF list
                                // as a line of its own, and the loop goes on with the next client.
                                meTodo.errorPrestaCOP(ServicioSMS.this.context,"ServicioSMS","enviarMensaje",error.toString());
                                arregloPDF.add("No se pudo enviar el mensaje anterior"+error.toString());
                            }

                        } while (fila.moveToNext());
                        Log.w("TERMINO: ", "clientes "+clientesLeidos+" enviado sms 0 a "+mensajesEnviados+" clientes");
                        // The PDF is written even when no message was sent, holding only the
                        // header if the list is empty.
                        crearPDFsms(arregloPDF); //crea el pdf con lo datos.
                        meTodo.exportarERRORES(context);//genera el pdf de error si lo hubo.
                        ContentValues parametro = new ContentValues();
                        parametro.put("fecha",meTodo.fechaActual());
                        // Storing today's date here is what makes later starts on the same date
                        // skip; it happens only when the clients table has at least one row.
                        bd.update("datossms",parametro,"id=1",null);

                        // Licence "3" also writes the date under usuarios/inicio.id/rutas/datos in
                        // Firebase Realtime Database; updateChildren leaves the node's other
                        // children as they are.
                        if (inicio.licencia.equals("3")) {
                            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child("usuarios");
                            DatabaseReference mAuthenticationRef = mDatabase.child(inicio.id).child("rutas").child("datos");
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("fecha",meTodo.fechaActual());
                            mAuthenticationRef.updateChildren(map);
                        }
                        // Here diasVencido is the String field again, because the int of the same
                        // name belongs to the loop body; the summary is skipped only when both
                        // thresholds are "0".
                        if (!(diasVencido.equals("0") && diasAtraso.equals("0"))){
                            meTodo.resumenDiaMixto(context,meTodo.tiempoActual(),"smsenviados",0,"" ,clientesLeidos," Se enviarion 0 mensajes de texto a "+mensajesEnviados+" clientes que tiene mas de "+diasAtraso+" dias de atraso y mas de "+diasVencido+" dias de vencido",0.0);
                        }

                    }

                    admin.close();
                    bd.close();
                    fila.close();
                    // Reached whether or not the table had rows; with an empty table the date is
                    // not stored, so the next start on the same day reads the clients again.
                    enviando=false;
            }
        }).start();
    }

}


    private String mensaje(String mensaje, String nombre, String saldo, String atrasos, String dias, String estado
    , String fecha, String cedula, String modalidad, String fechaactual,String mora,String saldoInteresGenerado){

        String msj = mensaje; //pasar mensaje
        ArrayList<String> lista = palabras(mensaje,"@");
        // Read once per message, before the loop, and used only if the template contains @empresa.
        String empresa = meTodo.getdbLocal(context,"nombreempresa");
        for (int e = 0; e<lista.size();e++){
            String palabra = "@"+lista.get(e);
            if(palabra.equals("@nombre")){
                msj = meTodo.reemplazarEtiqueta(msj,palabra,nombre);
            }
            if(palabra.equals("@saldo")){
                msj = meTodo.reemplazarEtiqueta(msj,palabra,saldo);
            }
            if(palabra.equals("@dias")){
                msj = meTodo.reemplazarEtiqueta(msj,palabra,atrasos+" dias");
            }
            if(palabra.equals("@traso")){
                msj = meTodo.reemplazarEtiqueta(msj,palabra,atrasos+" dias");
            }
            if(palabra.equals("@diasvencido")){
                msj = meTodo.reemplazarEtiqueta(msj,palabra,dias+" dias");
            }
            if (palabra.equals("@estado")){
                msj = meTodo.reemplazarEtiqueta(msj,palabra,estado);
            }
            if (palabra.equals("@fechaprestado")){
                msj = meTodo.reemplazarEtiqueta(msj,palabra,fecha);
            }
            if(palabra.equals("@cedula")){
                msj = meTodo.reemplazarEtiqueta(msj,palabra,cedula);
            }
            if(palabra.equals("@modalidad")){
                msj = meTodo.reemplazarEtiqueta(msj,palabra,modalidad);
            }
            if(palabra.equals("@fechaactual")){
                msj = meTodo.reemplazarEtiqueta(msj,palabra,fechaactual);
            }
            if(palabra.equals("@interesmora")){
                msj = meTodo.reemplazarEtiqueta(msj,palabra,mora+"%");
            }
            if (palabra.equals("@empresa")){
                msj = meTodo.reemplazarEtiqueta(msj,palabra,empresa);
            }
            if(palabra.equals("@saldointeres")){
                msj = meTodo.reemplazarEtiqueta(msj,palabra,saldoInteresGenerado);
            }
        }

        return msj;

    }

    // extrae las palabras que empiezan por el separador
    private ArrayList<String> palabras(String cadena, String baseEntreSeparadores){
        // Walks the string one character at a time, toggling between outside and inside a word.
        // The separator, a comma or a period starts a word; the separator, a comma, a period or a
        // space ends it, and the collected text without separators or surrounding blanks is added.
        // Trace "Hola, @nombre su": the comma opens a word that the next space closes, giving ",";
        // then "@" opens "@nombre", which the space closes, giving "nombre".
        ArrayList<String> contenedor = new ArrayList<>();
        String palabra,cadenaMG;
        int detectarPalabra,nextcharacter;
        palabra = "";
        cadenaMG = cadena;
        detectarPalabra = 0;

        for (int h = 0; h<cadenaMG.length(); h++) {

            nextcharacter = h + 1;
            String letra = cadenaMG.substring(h, nextcharacter);
            // && binds tighter than ||, so a space only counts inside a word, while a comma or
            // period toggles the state even outside one.
            if (letra.equals(baseEntreSeparadores) || detectarPalabra==1 && letra.equals(" ") || letra.equals(",") || letra.equals(".")) {
                if (detectarPalabra==0){
                    detectarPalabra=1;
                }else{
                        detectarPalabra=0;

                           String nom =palabra.replace(baseEntreSeparadores, "");

                        // A word still open when the string ends is never added, so a tag needs a
                        // space, comma or period after it to be found.
                        contenedor.add(nom.trim());
                    palabra="";

                }


            }
            // The character that opened the word is kept in palabra, which is why the separator is
            // stripped when the word closes; the closing character is not kept.
            if (detectarPalabra==1){
                palabra = palabra + letra;
            }

        }


        return contenedor;

    }

    /**
     * Reports whether today's name from meTodo.diaSemana() equals any of the first seven
     * comma-separated entries of column 4 in the settings row. Fewer than seven entries (split
     * drops trailing empty ones) throws on the array index, which is caught and gives false; a
     * missing row also gives false.
     */
    private boolean diasSemanaConcuerda(){

        String s = meTodo.diaSemana();

        boolean con = false;

        try {

            baseDatos admin = new baseDatos(context,"admin",null,1);
            SQLiteDatabase bd = admin.getWritableDatabase();
            Cursor fila = bd.rawQuery("select * from  datossms where id=1", null);

            if(fila.moveToFirst()){
                String semana = fila.getString(4);

                String[] calapsar = semana.split(",");
                String dia1 = calapsar[0];
                String dia2 = calapsar[1];
                String dia3 = calapsar[2];
                String dia4 = calapsar[3];
                String dia5 = calapsar[4];
                String dia6 = calapsar[5];
                String dia7 = calapsar[6];

                if (dia1.equals(s) || dia2.equals(s) ||dia3.equals(s) ||dia4.equals(s) ||dia5.equals(s) ||dia6.equals(s) ||dia7.equals(s)){
                    con=true;
                }
            }

            admin.close();
            bd.close();
            fila.close();

        }catch (Exception malo){Log.w("error", " al mirar semana concuerda "+malo.toString());}

        return con;
    }

    /**
     * Splits the text into SMS-sized parts with divideMessage and sends them as one multipart
     * message. No sent or delivery intents are passed, so results are not reported back, and any
     * exception ends in the permission toast.
     */
    private void enviarMensaje(String telefono, String mensaje){
        try {
            SmsManager smsManager = SmsManager.getDefault();
            ArrayList<String> parts = smsManager.divideMessage(mensaje);
            smsManager.sendMultipartTextMessage(telefono, null, parts, null, null);
        }catch (Exception sinPermiso){
            meTodo.mensajeToast(context,"Los permisos de enviar mensajes estan desactivados");
        }
    }

    /**
     * Builds a PDF on pages of 2550 by 3295 points, with a header (company name, phone, generation
     * time, route, column titles) and one line per entry, then saves it to external storage.
     */
    private void crearPDFsms(ArrayList<String> mensajes){

        String telefono = meTodo.getdbLocal(context,"telefonoempresa");
        String nombreEmpresa = meTodo.getdbLocal(context,"nombreempresa");

        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String fechaPDF = sdf.format(date);

        // hh is the 12-hour clock and no AM/PM marker is printed; this one time is repeated on
        // every row.
        SimpleDateFormat sdfF = new SimpleDateFormat("hh:mm:ss");
        String horaPDF = sdfF.format(date);

        PdfDocument pdfDocument = new PdfDocument();
        Paint paint = new Paint();
        Paint title = new Paint();

        int pageWidth = 2550;


        // The same PageInfo, with page number 1, is reused for every page started below.
        PdfDocument.PageInfo myPageInfo = new PdfDocument.PageInfo.Builder(2550, 3295, 1).create();

        PdfDocument.Page myPage = pdfDocument.startPage(myPageInfo);
        Canvas canvas = myPage.getCanvas();

        title.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        int marginItem = 50;
        int posicionInicialTitulos = 1000;

        title.setTextSize(150);
        title.setColor(Color.rgb(33,97,140));

        canvas.drawText(nombreEmpresa,50,300,title);
        title.setTextSize(30);

        canvas.drawText("Tel: "+telefono,50,400,title);
        canvas.drawText("Mensajes enviados",50,450,title);

         paint.setColor(Color.rgb(0,113,188));
         paint.setTextSize(50);

        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("Generado: "+fechaPDF+" "+horaPDF, pageWidth-50,100,paint);
        paint.setTextAlign(Paint.Align.LEFT);

        paint.setTextSize(35);
        paint.setColor(Color.BLACK);
        canvas.drawText("Ruta: ",50,600,paint);
        canvas.drawText(inicio.ruta,350,600,paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        canvas.drawRect(50, 800, pageWidth-20, 900, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);

        paint.setStyle(Paint.Style.FILL);

        canvas.drawText("Hora",60,865,paint);
        canvas.drawText("Mensaje",200,865,paint);


        paint.setColor(Color.rgb(69,90,100));
        paint.setTextSize(25);


        // Rows start at y 1000 and move down 50 each; once a row pushes y past 3200, a new page
        // begins at y 200 without the header. The first page takes the rows at 1000 through 3200,
        // 45 in all, and when the count ends exactly on a break, the last page finished below has
        // no rows.
        int posicionY = posicionInicialTitulos;
        for (int h = 0; h<mensajes.size();h++){
            canvas.drawText(horaPDF,60,posicionY,paint);
            // drawText puts each message on a single line with no wrapping.
            canvas.drawText(mensajes.get(h),200,posicionY,paint);
            posicionY = posicionY + marginItem;
            if(posicionY>3200){// si la paginacion se pasa de los limites.
                posicionY =200;
                pdfDocument.finishPage(myPage);
                myPage = pdfDocument.startPage(myPageInfo);
                canvas = myPage.getCanvas();

            }
        }

        pdfDocument.finishPage(myPage);

        SimpleDateFormat sdfGuardar = new SimpleDateFormat("dd-MM-yyyy");
        String fechaGuardar = sdfGuardar.format(date);

        // One file per calendar day, so a second run on the same date replaces it. The folder is
        // made first if it is missing.
        File file = new File(Environment.getExternalStorageDirectory(), "/PrestaCOP/MensajesEnviados/"+fechaGuardar+".pdf");
        file.getParentFile().mkdirs();
        try {
            // A write failure is only printed, and the document is still closed below.
            pdfDocument.writeTo(new FileOutputStream(file));
            Log.w("----------------> ", "Generado pdf");
        } catch (IOException e) {
            e.printStackTrace();
        }
        pdfDocument.close();

    }


}
