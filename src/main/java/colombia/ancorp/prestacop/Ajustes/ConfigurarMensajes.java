/*
 * Lets the user edit, store and apply an SMS reminder template for loan clients. On start it loads
 * the saved template, the two day thresholds and the chosen weekdays from row id=1 of the local
 * datossms table into the form. Saving writes them back, copies them to Firebase for licence "3"
 * and starts ServicioSMS. Sending to all walks the local clients table on a worker thread, filters
 * clients by visibility, balance and thresholds, fills the template's @ placeholders for each
 * client and sends the text as multipart SMS. The fields mensaje, diasAtraso and diasVencido carry
 * the last loaded or saved settings between these paths.
 */
package colombia.ancorp.prestacop.Ajustes;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import colombia.ancorp.prestacop.BasedeDatos.baseDatos;
import colombia.ancorp.prestacop.BasedeDatos.baseLocal;
import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.Servicios.ServicioSMS;
import colombia.ancorp.prestacop.inicio;
import colombia.ancorp.prestacop.meTodo;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class ConfigurarMensajes extends AppCompatActivity {
    private Context context;
    private EditText txtmensaje, txtdiasAtraso, txtdiasVenciddo;
    private Button msjoriginal, btnguardar, btnenvairtodos, btnprobar;
    private CheckBox checklunes, checkmartes, checkmiercoles, checkjueves, checkviernes, checksabado, checkdomingo;
    /**
     * Template used by the send-to-all path. It is set from the stored row, from the default when
     * no row exists, or on save with a trailing space, so edits in the text box reach clients only
     * after they are saved.
     */
    private String mensaje;
    /**
     * Threshold of overdue installments, kept as text; the value "0" turns this criterion off in
     * the send-to-all filter.
     */
    private String diasAtraso;
    /**
     * Threshold of days past the loan's plazo, kept as text; "0" likewise turns this criterion
     * off.
     */
    private String diasVencido;
    private String mensajedefecto = "Hola, @nombre su prestamo del @fechaprestado ( saldo: @saldo ) se encuentra @estado hace @dias, podriamos cobrar interes si deja vencer la cuenta, favor ponerse al dia. Mensaje autogenerado por @empresa ";
    /**
     * Request code passed to requestPermissions when SEND_SMS is missing.
     */
    private static final int mispermisos = 1;

    // referencias
    private FirebaseAuth mAuth;
    /**
     * Uid of the signed-in user; guardarServer uses it as the Firebase key under "usuarios".
     */
    private String idUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or Android throws at
        // runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_configurar_mensajes);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;

        mAuth = FirebaseAuth.getInstance();
        // Needs a signed-in Firebase user; getCurrentUser() returns null otherwise and this line
        // would throw.
        idUser = mAuth.getCurrentUser().getUid();

        txtmensaje = findViewById(R.id.txtmensajeenviarconfi);
        msjoriginal = findViewById(R.id.btnmjsoriginal);
        txtdiasAtraso = findViewById(R.id.txtdiasatraso);
        txtdiasVenciddo = findViewById(R.id.txtdiasvencido);
        checklunes = findViewById(R.id.checklunes);
        checkmartes = findViewById(R.id.checkmartes);
        checkmiercoles = findViewById(R.id.checkmiercoles);
        checkjueves = findViewById(R.id.checkjueves);
        checkviernes = findViewById(R.id.checkviernes);
        checksabado = findViewById(R.id.checksabado);
        checkdomingo = findViewById(R.id.checkdomingo);
        btnprobar = findViewById(R.id.btnprobarsms);
        btnenvairtodos = findViewById(R.id.btnenviartodosmsm);
        btnguardar = findViewById(R.id.btnguardarmsm);

        msjoriginal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtmensaje.setText(mensajedefecto);
            }
        });

        btnguardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guardardatos();
            }
        });

        btnenvairtodos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending to every client goes through this confirmation; only the positive button
                // starts leerClientesParaSMS.
                AlertDialog dialog = new AlertDialog.Builder(context)
                        .setTitle("ENVIAR SMS?")
                        .setMessage("Seguro que quiere enviarles un mensaje a todos los clientes? se respetaran los parametros establecidos aqui")
                        .setPositiveButton("ENVIAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                leerClientesParaSMS();
                            }
                        })
                        .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                dialog.show();
            }
        });

        btnprobar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                probar();
            }
        });

        // Runs last because it writes into the views bound above.
        leerdatossms();
    }


    /**
     * Loads row id=1 of datossms into the form and into the mensaje and threshold fields, and
     * falls back to the default template with both thresholds at "0" when the row is absent.
     */
    private void leerdatossms(){
        // Any exception, for example a weekday string with fewer than seven slots, is caught, and
        // the form keeps whatever was filled before the failure.
        try {
            baseDatos admin = new baseDatos(context, "admin", null, 1);
            SQLiteDatabase BaseDeDatos = admin.getWritableDatabase();

            Cursor fila = BaseDeDatos.rawQuery
                    ("select * from  datossms where id=1", null);

            if (fila.moveToFirst()) {
                // Column order used here and in diasSemanaConcuerda: 1 message, 2 days of delay, 3
                // days overdue, 4 weekday slots.
                mensaje = fila.getString(1);
                diasAtraso = fila.getString(2);
                diasVencido = fila.getString(3);
                String diasemanas = fila.getString(4);

                txtmensaje.setText(mensaje);
                txtdiasAtraso.setText(diasAtraso);
                txtdiasVenciddo.setText(diasVencido);

                // The slots hold seven comma-separated entries in Monday-to-Sunday order, each a
                // day name or "-". "Lunes,-,-,-,Viernes,-,-," splits into seven entries because
                // split drops the trailing empty string.
                String[] separadorSemana = diasemanas.split(",");

                String dialunes = separadorSemana[0];
                String diamartes = separadorSemana[1];
                String diamiercoles = separadorSemana[2];
                String diajueves = separadorSemana[3];
                String diaviernes = separadorSemana[4];
                String diasabado = separadorSemana[5];
                String diadomingo = separadorSemana[6];

                // Only ticks boxes; an entry of "-" leaves its box as the layout set it.
                if(dialunes.equals("Lunes")) checklunes.setChecked(true);
                if(diamartes.equals("Martes")) checkmartes.setChecked(true);
                if(diamiercoles.equals("Miercoles")) checkmiercoles.setChecked(true);
                if(diajueves.equals("Jueves")) checkjueves.setChecked(true);
                if(diaviernes.equals("Viernes")) checkviernes.setChecked(true);
                if(diasabado.equals("Sabado")) checksabado.setChecked(true);
                if(diadomingo.equals("Domingo")) checkdomingo.setChecked(true);

            } else {
                // No saved row yet: show the default template and store it with both thresholds at
                // "0", which disables both criteria until the user saves.
                txtmensaje.setText(mensajedefecto);
                txtdiasAtraso.setText("0");
                txtdiasVenciddo.setText("0");

                mensaje = mensajedefecto;
                diasAtraso = "0";
                diasVencido = "0";
            }

            admin.close();
            BaseDeDatos.close();
            fila.close();

        } catch (Exception e) {

        }
    }

    /**
     * Validates the form, upserts row id=1 of datossms, pushes the same settings to the server,
     * starts ServicioSMS and then refreshes the threshold fields.
     */
    private void guardardatos() {
        // Saving is limited to licence "3", the plan the alert calls ORO.
        if (!inicio.licencia.equals("3")) {
            meTodo.mensajeAlerta(context, "NO DISPONIBLE EN TU PLAN", "Para usar esta funcion debes tener un plan ORO ");
            return;
        }
        try {
            // The stored template ends with an extra space; mensaje is updated here, before
            // validation.
            String txtmsj = txtmensaje.getText().toString() + " ";
            String txtdiastraso = txtdiasAtraso.getText().toString();
            String txtdiasvenci = txtdiasVenciddo.getText().toString();

            mensaje = txtmsj;
            String diassemana = "";


            if (mensaje.length() <= 0) {
                meTodo.mensajeToast(context, "Falta el mensaje");
                return;
            }

            // Both day fields must be non-empty; "0" is the way to switch a criterion off.
            if (txtdiastraso.length() <= 0 || txtdiasvenci.length() <= 0) {
                meTodo.mensajeToast(context, "Falta los dias por lo menos ponga 0");
                return;
            }

            // Each weekday adds its name or "-" plus a comma. With only Monday and Friday ticked
            // the result is "Lunes,-,-,-,Viernes,-,-," which leerdatossms and diasSemanaConcuerda
            // read by position.
            if(checklunes.isChecked()){
                diassemana = diassemana + "Lunes,";
            }else{
                diassemana = diassemana + "-,";
            }

            if(checkmartes.isChecked()){
                diassemana = diassemana + "Martes,";
            }else{
                diassemana = diassemana + "-,";
            }

            if(checkmiercoles.isChecked()){
                diassemana = diassemana + "Miercoles,";
            }else{
                diassemana = diassemana + "-,";
            }

            if(checkjueves.isChecked()){
                diassemana = diassemana + "Jueves,";
            }else{
                diassemana = diassemana + "-,";
            }
            if(checkviernes.isChecked()){
                diassemana = diassemana + "Viernes,";
            }else{
                diassemana = diassemana + "-,";
            }
            if(checksabado.isChecked()){
                diassemana = diassemana + "Sabado,";
            }else{
                diassemana = diassemana + "-,";
            }

            if(checkdomingo.isChecked()){
                diassemana = diassemana + "Domingo,";
            }else{
                diassemana = diassemana + "-,";
            }


            // conexion a la base de datos
            baseLocal admin = new baseLocal(context, "admin", null, 1);
            SQLiteDatabase BaseDeDatos = admin.getWritableDatabase();

            // The lookup decides between update and insert, so the table keeps a single settings
            // row with id 1.
            Cursor fila = BaseDeDatos.rawQuery
                    ("select *  from datossms where id=1", null);

            // insertar el registro a la base de datos Local
            ContentValues registro = new ContentValues();
            registro.put("id", "1");
            registro.put("mensaje", mensaje);
            registro.put("diasatraso", txtdiastraso);
            registro.put("diasvencido", txtdiasvenci);
            registro.put("diasemana", diassemana);
            // The stored send date is reset to "0" on every save; leerClientesParaSMS later writes
            // the current date here.
            registro.put("fecha", "0");
            registro.put("dato1", "0");
            registro.put("dato2", "0");

            // si existe hacer un update
            if (fila.moveToFirst()) {
                String id = fila.getString(0);
                BaseDeDatos.update("datossms", registro, "id="+id,null);

                meTodo.mensajeToast(context, "ACTUALIZADO EXITOSO" );

            } else {
                BaseDeDatos.insert("datossms", null, registro);
                meTodo.mensajeToast(context, "GUARDADO EXITOSO" );
            }


            // guardarServer reads the text boxes again, so the server copy of the template has no
            // trailing space.
            guardarServer(diassemana);
            // the reminders go out from the service, which reads what was just saved
            startService(new Intent(context, ServicioSMS.class));
            admin.close();
            BaseDeDatos.close();
            fila.close();

            // mensaje was already set above; the thresholds are copied only after a successful
            // save, so a failed save leaves the old values in force for sending.
            diasAtraso = txtdiastraso;
            diasVencido = txtdiasvenci;

        } catch (Exception e) {
            // Any failure during validation, storage or upload ends here as a toast showing the
            // exception text.
            meTodo.mensajeToast(context, "Error=> " +e.toString());
        }
    }


    /**
     * Asks for a phone number and sends the template currently in the text box, saved or not,
     * filled with fixed sample values. No licence check applies here.
     */
    private void probar(){
        final EditText ed = new EditText(context);
        ed.setHint("Numero de telefono");
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("PRUEBA")
                .setMessage("Escribe tu numero de telefono para enviarte un mensaje de prueba con datos falsos")
                .setView(ed)
                .setPositiveButton("ENVIAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // enviarlo
                        String telefono = ed.getText().toString();
                        // the trailing space, as the save adds it, ends a last placeholder such as "@empresa"
                        String prueba = txtmensaje.getText().toString() + " ";

                        // Arguments follow mensaje()'s order: name, balance, installments late,
                        // days overdue, state, loan date, ID number, payment mode, today, late-fee
                        // percent, interest balance.
                        String msjprueba = mensaje(prueba,"PEPITO PEREZ","100","3","0","atrasado","02/02/2020","123456789","Diario",meTodo.fechaActual(),"3","12.5");
                        Log.w("msjprueba--->", msjprueba+ " largo "+msjprueba.length());
                        enviarMensaje(telefono, msjprueba);

                    }
                })
                .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        dialog.show();
    }

    // enviar el mensaje guardado a un solo telefono

    private void probardos(String telefono){
        baseDatos admin = new baseDatos(context, "admin", null, 1);
        SQLiteDatabase BaseDeDatos = admin.getWritableDatabase();

        Cursor fila = BaseDeDatos.rawQuery
                ("select * from  datossms where id=1", null);

        if (fila.moveToFirst()) {
            mensaje = fila.getString(1);
            Log.w("mensaje",""+mensaje);

            SmsManager smsManager = null;
            Intent sentIntent = new Intent(getApplicationContext(), ConfigurarMensajes.class);
            PendingIntent sentPI = PendingIntent.getActivity(context, 0,sentIntent, 0);
            smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(telefono, null, mensaje, sentPI, null);
            Log.w("enviado",""+mensaje);
        }

        Log.w("finalizo","");

    }

    private void sendSms() {
        SmsManager manager = SmsManager.getDefault();

        String number = "5550100000";
        String message = "MESSAGE";
        ArrayList<String> parts = manager.divideMessage(message);
        manager.sendMultipartTextMessage(number, null, parts, null, null);
    }

    // enviar mensaje a todos los clientes


    private void leerClientesParaSMS() {
        // Bulk sending needs licence "3" or "2", the plans the alert calls ORO and BRONCE.
        if (!inicio.licencia.equals("3") && !inicio.licencia.equals("2")) {
            meTodo.mensajeAlerta(context, "TU PLAN ES GRATIS", "Para usar esta funcion debes tener un plan BRONCE o ORO");
            return;
        }

        // The client loop runs off the UI thread; the dialog callback returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {

                baseDatos admin = new baseDatos(context, "admin", null, 1);
                SQLiteDatabase BaseDeDatos = admin.getWritableDatabase();

                // conectar con la base de datos
                String sql = "select * from clientes order by posicion asc ";

                Cursor fila = BaseDeDatos.rawQuery
                        (sql, null);

                // The weekday check is made once for the whole run. On a day that is not ticked,
                // every client still gets counted but none gets a message.
                boolean concuerdaDiasemana = diasSemanaConcuerda();
                if (fila.moveToFirst()) {
                    int registroencontrado = 0;
                    int contadorMsjEnviados = 0;
                    do {

                        try {
                        // Column positions used from clients: 0 id, 1 name, 2 ID number, 3 phone,
                        // 5 balance, 9 loan date, 10 plazo, 12 payment mode, 13 visibility.
                        String idClien = fila.getString(0);
                        String nombreCliente = fila.getString(1);
                        String cedula = fila.getString(2);
                        String celullarCliente = fila.getString(3);

                        double deudaCliente = fila.getDouble(5);

                            String fechaprestamo = fila.getString(9);
                            int plazo = fila.getInt(10);

                            // modalidad de pago diario,quincenal,mensual...
                            String modalidadCuota = fila.getString(12);
                            String visibilidad = fila.getString(13);

                            // Late-fee percent and per-client interest are read for every row,
                            // including rows that end up not being sent.
                            String interesmora = String.valueOf(meTodo.verPorcentajeInteresMulta(context));
                            String dato2 = String.valueOf(meTodo.verInteresCliente(context,idClien));

                            // Counts every row read without error, whether or not it qualifies.
                            registroencontrado ++;


                        // calcular si tiene un prestamo por cobrar en la mora.
                        int dias = meTodo.diasCorridos(fechaprestamo);
                        // dias counts days since the loan date minus the client's plazo in days.
                        // Example: a loan 40 days old with a 30-day plazo gives 10, so the state
                        // below is "vencido"; 25 days old gives -5, so it stays "atrasado".
                        dias = dias - plazo;

                        // Number of overdue installments for this client, compared below against
                        // diasAtraso.
                        double cuotasatraso = meTodo.coutasAtraso(context,idClien);

                        String estadodeuda = "atrasado";
                        if(dias > 0) estadodeuda = "vencido";

                        // si visibilidad es oculto no enviarle
                            // si concuerda con el dia semana iterar al cliente
                        if (!visibilidad.equals("oculto") && deudaCliente > 0) {
                            // Read as (dias > diasVencido and diasVencido not "0") or
                            // (installments > diasAtraso and diasAtraso not "0"). With diasVencido
                            // "5" and diasAtraso "0", a client 10 days past plazo qualifies, and
                            // one with 4 late installments but 3 days past does not. A non-numeric
                            // threshold makes parseInt throw inside this client's try block.
                            if (dias > Integer.parseInt(diasVencido) && !diasVencido.equals("0") || cuotasatraso > Integer.parseInt(diasAtraso) && !diasAtraso.equals("0")) {
                                // enviar mensaje
                                if(concuerdaDiasemana){
                                    // preparar el mensaje y enviarlo
                                    String msjenviar = mensaje(mensaje,nombreCliente, String.valueOf(deudaCliente), String.valueOf(cuotasatraso), String.valueOf(dias), estadodeuda, fechaprestamo, cedula, modalidadCuota,meTodo.fechaActual(),interesmora,dato2);
                                    // @dias receives the installment count as a double, so 4 late
                                    // installments read as "4.0 dias"; @saldo likewise shows a
                                    // balance of 150000 as "150000.0".
                                    Log.w("msj-->"+celullarCliente,msjenviar);
                                    enviarMensaje(celullarCliente, msjenviar);

                                    contadorMsjEnviados ++;
                                }
                            }
                        }

                        }catch (Exception e){
                            // A failing row is reported through errorPrestaCOP and the loop moves
                            // to the next client.
                            meTodo.errorPrestaCOP(context, "ServicioSMS", "enviarMensaje", e.toString());
                        }


                    } while (fila.moveToNext());
                    Log.w("TERMINO: ", "clientes "+registroencontrado+" enviado sms 0 a "+contadorMsjEnviados+" clientes");

                    // cambiar la fecha
                    ContentValues registro = new ContentValues();
                    // Runs only when the clients table has at least one row, and stamps today's
                    // date on row id=1 as the last send.
                    registro.put("fecha", meTodo.fechaActual());

                    BaseDeDatos.update("datossms", registro, "id=1", null);

                    // cambiar la fecha en el servidor si esta en la nube
                    if (inicio.licencia.equals("3")) {

                        // The cloud date for licence "3" is written under inicio.id. The path
                        // matches the one guardarServer uses, and updateChildren changes only
                        // "fecha".
                        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id).child("rutas").child("datos");

                        HashMap<String, Object> map = new HashMap<>();
                        map.put("fecha", meTodo.fechaActual());

                        databaseReference.updateChildren(map);

                    }

                    // realizar un informe del trabajo realizado
                    if (!diasVencido.equals("0") || !diasAtraso.equals("0")) {
                        // A summary is recorded only when at least one threshold is active.
                        meTodo.resumenDiaMixto(context, meTodo.tiempoActual(), "smsenviados", 0, "", registroencontrado, "Se enviarion " + 0 + "mensajes de texto a " + contadorMsjEnviados + " clientes que tiene mas de " + diasAtraso + " dias de atraso y mas de "+diasVencido+" dias de vencido", 0.0);
                    }

                }
                admin.close();
                BaseDeDatos.close();
                fila.close();
            }
        }).start();

    }


    // mirar si concuerdan los dias
    private boolean diasSemanaConcuerda() {
        // True only when row id=1 exists and one of its seven weekday slots equals today's name as
        // returned by meTodo.diaSemana(). An unticked slot holds "-".
        String diaSemana = meTodo.diaSemana();
        boolean concuerda = false;

        try {

            baseDatos admin = new baseDatos(context, "admin", null, 1);
            SQLiteDatabase BaseDeDatos = admin.getWritableDatabase();

            Cursor fila = BaseDeDatos.rawQuery
                    ("select * from  datossms where id=1", null);

            if (fila.moveToFirst()) {
                String diasemanas = fila.getString(4);

                String[] separadorSemana = diasemanas.split(",");

                String dialunes = separadorSemana[0];
                String diamartes = separadorSemana[1];
                String diamiercoles = separadorSemana[2];
                String diajueves = separadorSemana[3];
                String diaviernes = separadorSemana[4];
                String diasabado = separadorSemana[5];
                String diadomingo = separadorSemana[6];

                // The slot position is not checked; any slot holding today's name is enough.
                if(dialunes.equals(diaSemana) || diamartes.equals(diaSemana) || diamiercoles.equals(diaSemana) || diajueves.equals(diaSemana) || diaviernes.equals(diaSemana) || diasabado.equals(diaSemana) || diadomingo.equals(diaSemana)){
                    concuerda = true;
                }

            }

            admin.close();
            BaseDeDatos.close();
            fila.close();

        } catch (Exception e) {
            Log.w("error"," al mirar semana concuerda "+e.toString());
        }

        // No row, or any read or split error, yields false, which stops all sends in that run.
        return concuerda;
    }


    // enviar mensaje al celular
    private void enviarMensaje(String telefono, String mensaje) {
        // Sends only if SEND_SMS is already granted. Otherwise it may ask for the permission, but
        // the current message is not sent or kept for later.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                Log.w("enviando:"," "+mensaje);

                SmsManager smsManager = SmsManager.getDefault();
                // divideMessage splits text longer than one SMS into parts that the network joins
                // again. No sent or delivery intents are passed, so no result comes back here.
                ArrayList<String> parts = smsManager.divideMessage(mensaje);
                smsManager.sendMultipartTextMessage(telefono, null, parts, null, null);

            } catch (Exception e) {
                meTodo.mensajeToast(context, "Los permisos de enviar mensajes estan desactivados");
            }
        } else {
            // The permission dialog is requested only while the platform reports no rationale to
            // show; otherwise nothing happens.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS)
                    != PackageManager.PERMISSION_GRANTED &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.SEND_SMS)
            ) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.SEND_SMS},
                        mispermisos);
            }
        }

    }

    // ARMAR EL MENSAJE A ENVIAR


    private String mensaje(String mensaje, String nombre, String saldo, String diasatraso, String dia,String estadodeuda,String fechaprestamomandar,String cedula,String modalidadPago,String fechactual,String interesmora,String saldointeres) {
        // Fills a template: palabras extracts the @ words, then each recognised word is replaced
        // through meTodo.reemplazarEtiqueta. Words that are not recognised, and punctuation
        // entries, are left untouched.
        String newmensaje = mensaje;
        ArrayList<String> listapalabras = palabras(newmensaje, "@");

        // The company name comes from the local setting "nombreempresa" and is read once per
        // message.
        String empresa = meTodo.getdbLocal(context,"nombreempresa");

        // Each extracted word is matched exactly, so "@diasvencido" reaches its own branch rather
        // than the "@dias" one.
        for (int i = 0; i < listapalabras.size(); i++) {

            String palabraforzada = "@" + listapalabras.get(i);

            if (palabraforzada.equals("@nombre")) {
                newmensaje = meTodo.reemplazarEtiqueta(newmensaje, palabraforzada, nombre);
            }else if (palabraforzada.equals("@saldo")) {
                newmensaje = meTodo.reemplazarEtiqueta(newmensaje, palabraforzada, saldo);
            }else if (palabraforzada.equals("@dias")) {
                // "@dias" and "@traso" both produce the installment count plus " dias";
                // "@diasvencido" uses the days past plazo.
                newmensaje = meTodo.reemplazarEtiqueta(newmensaje, palabraforzada, diasatraso+" dias");
            }else if (palabraforzada.equals("@traso")) {
                newmensaje = meTodo.reemplazarEtiqueta(newmensaje, palabraforzada, diasatraso+" dias");
            }else if (palabraforzada.equals("@diasvencido")) {
                newmensaje = meTodo.reemplazarEtiqueta(newmensaje, palabraforzada, dia+" dias");
            }else if (palabraforzada.equals("@estado")) {
                newmensaje = meTodo.reemplazarEtiqueta(newmensaje, palabraforzada, estadodeuda);
            }else if (palabraforzada.equals("@fechaprestado")) {
                newmensaje = meTodo.reemplazarEtiqueta(newmensaje, palabraforzada, fechaprestamomandar);
            }else if (palabraforzada.equals("@cedula")) {
                newmensaje = meTodo.reemplazarEtiqueta(newmensaje, palabraforzada, cedula);
            }else if (palabraforzada.equals("@modalidad")) {
                newmensaje = meTodo.reemplazarEtiqueta(newmensaje, palabraforzada, modalidadPago);
            }else if (palabraforzada.equals("@fechaactual")) {
                newmensaje = meTodo.reemplazarEtiqueta(newmensaje, palabraforzada, fechactual);
            }else if (palabraforzada.equals("@interesmora")) {
                // The late-fee value gets a percent sign appended, so "3" becomes "3%".
                newmensaje = meTodo.reemplazarEtiqueta(newmensaje, palabraforzada, interesmora+"%");
            }else if (palabraforzada.equals("@empresa")) {
                newmensaje = meTodo.reemplazarEtiqueta(newmensaje, palabraforzada, empresa);
            }else if (palabraforzada.equals("@saldointeres")) {
                newmensaje = meTodo.reemplazarEtiqueta(newmensaje, palabraforzada, saldointeres);
            }

        }
        return newmensaje;
    }


    // descomponer la palabra y separarla
    private ArrayList<String> palabras(String palabra, String separador) {
        // Scans one character at a time. "@", "," or "." starts collecting; while collecting, "@",
        // "," or "." or a space ends the word, which is stored without "@" and trimmed. In the
        // default template this yields nombre, fechaprestado, saldo, estado, dias, empresa plus
        // entries such as "," and "." that match no placeholder.
        ArrayList<String> word = new ArrayList<>();
        String guarda = "";
        boolean recogiendo = false;


        for (int i = 0; i < palabra.length(); i++) {

            String letra = palabra.substring(i, i + 1);

            // && binds tighter than ||, so a space ends a word only while collecting, but a comma
            // or period toggles collection either way.
            if (letra.equals(separador) || recogiendo == true && letra.equals(" ") || letra.equals(",") || letra.equals(".")) {
                if (recogiendo == false) {
                    recogiendo = true;
                } else {
                    // The character that ends a word is not added to the next one. In "@a@b" the
                    // second "@" closes "a" and resets collection, so "b" is never collected.
                    word.add(guarda.replace(separador,"").trim());

                    recogiendo = false;
                    guarda = "";
                }
            }

            // The character that starts collection is kept in guarda, which is why "@" is stripped
            // when the word is stored.
            if (recogiendo == true) {
                guarda = guarda + letra;
            }

        }
        return word;
    }

    // subir el msj al servidor

    private void guardarServer(String txtdiassemana) {
        // Copies the form as it stands, not the fields updated by guardardatos, to
        // usuarios/idUser/rutas/datos, with today's date as "fecha".
        String mandarmsj = txtmensaje.getText().toString();
        String mandardiatraso = txtdiasAtraso.getText().toString();
        String mandardiasvenci = txtdiasVenciddo.getText().toString();

        String diasemanamandar = txtdiassemana;


            // Only licence "3" syncs to the server; other plans return before any network call.
            if (!inicio.licencia.equals("3")){
                return;
            }

            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser).child("rutas").child("datos");

            HashMap<String,Object> map = new HashMap<>();
            map.put("mensaje",mandarmsj);
            map.put("diasatraso",mandardiatraso);
            map.put("diasvencido",mandardiasvenci);
            map.put("diassemana",diasemanamandar);
            map.put("fecha",meTodo.fechaActual());

        // updateChildren merges the listed keys and leaves other children of "datos" as they are.
        // Only success gives feedback, as a toast.
        databaseReference.updateChildren(map).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                meTodo.mensajeToast(context,"Datos subidos al servidor!");
            }
        });


    }

    @Override
    public boolean onSupportNavigateUp() {
        // The action-bar up arrow behaves like the back button and closes this screen.
        onBackPressed();
        return false;
    }
}
