/*
 * Settings screen for the lending app. Its buttons open other screens, and its checkboxes and
 * switch save "si"/"no"-style flags through meTodo.setdbLocal; onCreate reads those flags back to
 * restore the controls. The liquidation and restriction flags can also be written to Firebase
 * Realtime Database under usuarios/<inicio.id>/inforutas/<inicio.ruta>/datos, so inicio.id and
 * inicio.ruta must be set before those handlers run. Other code copies database files from
 * external storage into the app's database directory, and draws or converts contract receipts into
 * PDFs. A helper pair fills "@tag" placeholders in a template. The field htmlstring holds that
 * template, and the field context is assigned at the start of onCreate and used by nearly every
 * handler and dialog.
 */
package colombia.ancorp.prestacop.Ajustes;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.Environment;
import android.print.PdfConverter;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import colombia.ancorp.prestacop.AdministrarClientes.eliminarRutas;
import colombia.ancorp.prestacop.BasedeDatos.baseDatos;
import colombia.ancorp.prestacop.Compras.comprasPrestaCOP;
import colombia.ancorp.prestacop.Drive.subirCopiaDrive;
import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.Tienda.tiendaPrestaCOP;
import colombia.ancorp.prestacop.inicio;
import colombia.ancorp.prestacop.meTodo;
import colombia.ancorp.prestacop.selecionarRuta;
import colombia.ancorp.prestacop.subirCopia;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity holding references to every control it wires up; it keeps no settings of its own,
 * because each toggle reads and writes the local key store directly.
 */
public class menuAjustes extends AppCompatActivity {

    private Button btnprueba,btnfactura;
    private Button  btnmicuenta,btnregistrarimpresora,btndiseñorecibo,btnregistrarempresa,btncambiarcontratocliente,btncontratopdf;
    private Button btnsubircopia,btnsubirdrive,btncaja,btngastos,btneliminarrutas,btnconfimensajes,btncambiarruta;
    private Button btnimportarlocal,btndescontardias,btncompras;
    /**
     * Checked means the restriction is on; the button drawable is swapped between a closed and an
     * open lock so the icon matches the stored "restriccion" value.
     */
    private Switch btnswith;

    /**
     * Each checkbox mirrors one local key: "liquidacion", "noprint" and "viejosistema".
     */
    private CheckBox checkliquidacion,checkBoxnotprint,checkviejosistemapagos;
    private TextView lbldocumentacion,lblcontacto;

    /**
     * Starts as the built-in template from getHtmldefecto; leerdatos replaces it only when the
     * stored row has non-empty HTML. getHtmldefecto uses no instance state, so calling it from a
     * field initializer is fine.
     */
    private String htmlstring=getHtmldefecto(),namepdf="";
    /**
     * Null until onCreate assigns it, so none of the handlers below may run before that.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise the
        // framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_menu_ajustes);
        // Assigned before any listener is attached, because the handlers and dialogs use context
        // rather than this.
        context=this;


        btnprueba=(Button)findViewById(R.id.btnprueba);
        // Test button that runs generarhtmlpdf, which converts a fixed HTML receipt into a PDF.
        btnprueba.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                generarhtmlpdf();
            }
        });

        btnmicuenta=(Button)findViewById(R.id.btnmicuentaajustes);
        btncambiarruta=(Button)findViewById(R.id.btnajustesselecionarruta);
        btnregistrarimpresora=(Button)findViewById(R.id.btnajustesregistrarimpresora);
        btndiseñorecibo=(Button)findViewById(R.id.btnajustesdiseñorecibo);
        btnregistrarempresa=(Button)findViewById(R.id.btnajustesregistrarempresa);
        btncambiarcontratocliente=(Button)findViewById(R.id.btnajustesletrascontrato);
        btncontratopdf=(Button)findViewById(R.id.btnajusteshtmlcontrato);
        btndescontardias=(Button)findViewById(R.id.btnajustesdesontardias);
        btnsubircopia=(Button)findViewById(R.id.btnajustessubircopia);
        btnsubirdrive=(Button)findViewById(R.id.btnajustessubircopiadrive);
        btncaja=(Button)findViewById(R.id.btnagregarcaja);
        btngastos=(Button)findViewById(R.id.btnagregargasto);
        btneliminarrutas=(Button)findViewById(R.id.btneliminarruta);
        btnconfimensajes=(Button)findViewById(R.id.btnactivarenviarmensajes);
        btnfactura=(Button)findViewById(R.id.btnfactura);
        btnimportarlocal=(Button)findViewById(R.id.btnimportarlocal);

        checkliquidacion=(CheckBox)findViewById(R.id.checkliquidacion);
        checkBoxnotprint=(CheckBox)findViewById(R.id.checknoprint);
        checkviejosistemapagos=(CheckBox)findViewById(R.id.checkviejosistemapagos);
        btnswith=(Switch)findViewById(R.id.switresytriccioncobradores);
        btncompras=(Button)findViewById(R.id.btncomprarpremiunajustes);
        lbldocumentacion=(TextView)findViewById(R.id.lbldocumentacion);

        lblcontacto=(TextView)findViewById(R.id.lblcontacto);
        // Html.fromHtml renders the <u> tag so only the call-to-action word shows underlined;
        // tapping the label opens a chat link through meTodo.abrirEnlaceWeb.
        lblcontacto.setText(Html.fromHtml("Necesitas ayuda? <u>Escribanos</u>"));
        lblcontacto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                meTodo.abrirEnlaceWeb(context,"https://api.whatsapp.com/send?phone=573000000000");
            }
        });

        // The invoice button is made visible only when the license string is exactly "3".
        if(inicio.licencia.equals("3")){
            btnfactura.setVisibility(View.VISIBLE);
        }
        // The message-configuration button needs both a license of "3" and inicio.isAPK; on any
        // other combination this code leaves its visibility as the layout defines it.
        if(inicio.isAPK&&inicio.licencia.equals("3")){
            btnconfimensajes.setVisibility(View.VISIBLE);
        }
        btnmicuenta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                miCuenta();
            }
        });
        btncambiarruta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cambiarruta();
            }
        });
        btnregistrarimpresora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registrarimpresora();
            }
        });
        btndiseñorecibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                diseñoRecibo();
            }
        });
        btnregistrarempresa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registrarempresa();
            }
        });
        btncambiarcontratocliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cambiarcontrato();
            }
        });
        btncontratopdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cambiarcontratohtml();
            }
        });
        btndescontardias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                descontarDias();
            }
        });
        btnsubircopia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subircopia();
            }
        });
        btnsubirdrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subircopiaDrive();
            }
        });
        btngastos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iragastos();
            }
        });
        btncaja.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iracaja();
            }
        });
        btneliminarrutas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eliminarruta();
            }
        });
        btnconfimensajes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                configurarMnesajes();
            }
        });
        btnfactura.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                factura();
            }
        });
        btnimportarlocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Import starts with a confirmation dialog; the files are copied only when the
                // user presses "Importar" (see mensajeAlerta).
                mensajeAlerta("IMPORTAR DATOS", "Los clientes y pagos del telefono se reemplazaran con la copia local PrestaCOP/admin.db y pagos.db");
            }
        });
        btncompras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                irTienda();
            }
        });
        // A CompoundButton toggles its checked state before calling the click listener, so the
        // handlers below read the new state with isChecked.
        checkliquidacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                liquidacion();
            }
        });
        checkBoxnotprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savenoprint();
            }
        });
        // The switch has already flipped when this runs; restriccionacobradores decides whether to
        // keep the new state or revert it.
        btnswith.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restriccionacobradores();
            }
        });
        checkviejosistemapagos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viejoSistemaPagos();
            }
        });
        lbldocumentacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verDocumentacion();
            }
        });

        // Restores the controls from stored flags. The restriction flag also chooses the lock
        // icon: "si" gives a checked switch with a closed lock, anything else an unchecked one
        // with an open lock.
        if(meTodo.getdbLocal(context,"restriccion").equals("si")) {
            btnswith.setChecked(true);
            btnswith.setButtonDrawable(getDrawable(R.mipmap.candado_cerrado_24));
        }else{
            btnswith.setChecked(false);
            btnswith.setButtonDrawable(getDrawable(R.mipmap.candado_abierto_24));
        }
        if(meTodo.getdbLocal(context,"liquidacion").equals("si")){
            checkliquidacion.setChecked(true);
        }else{
            checkliquidacion.setChecked(false);
        }
        if(meTodo.getdbLocal(context,"viejosistema").equals("si")){
            checkviejosistemapagos.setChecked(true);
        }else{
            checkviejosistemapagos.setChecked(false);
        }

        // savenoprint stores "true" or "no", so only "true" checks the box; for any other value
        // the box keeps its layout default.
        if(meTodo.getdbLocal(context,"noprint").equals("true"))
            checkBoxnotprint.setChecked(true);
    }

    /**
     * This helper and the navigation helpers below it start their target screen with a bare
     * intent: no extras, and no result is expected back.
     */
    private void cambiarruta(){
        Intent intent=new Intent(this, selecionarRuta.class);
        startActivity(intent);
    }
    private void registrarimpresora(){
        Intent intent=new Intent(this, registrarImpresora.class);
        startActivity(intent);
    }
    private void diseñoRecibo(){
        Intent intent=new Intent(this, cambiarRecibo.class);
        startActivity(intent);
    }
    private void registrarempresa(){
        Intent intent=new Intent(this, registrarEmpresa.class);
        startActivity(intent);
    }
    private void cambiarcontrato(){
        Intent intent=new Intent(context, contratoCliente.class);
        startActivity(intent);
    }
    private void cambiarcontratohtml(){
        Intent intent=new Intent(context, DisenoContrato.class);
        startActivity(intent);
    }
    private void descontarDias(){
        Intent intent=new Intent(context, DescontarDias.class);
        startActivity(intent);
    }
    private void subircopia(){
        Intent intent=new Intent(this, subirCopia.class);
        startActivity(intent);
    }
    private void subircopiaDrive(){
        Intent intent=new Intent(this, subirCopiaDrive.class);
        startActivity(intent);
    }
    private void iracaja(){
        Intent intent=new Intent(this, caja.class);
        startActivity(intent);
    }
    private void iragastos(){
        // Uses the framework (android.app) DialogFragment and FragmentManager.
        // setCancelable(false) stops back presses and outside taps from closing the expense
        // dialog.
        DialogFragment newFragment=new nuevoGasto();
        newFragment.setCancelable(false);
        newFragment.show(getFragmentManager(),"Gasto---------->");
    }
    private void eliminarruta(){
        Intent intent=new Intent(this, eliminarRutas.class);
        startActivity(intent);
    }

    private void configurarMnesajes(){
        Intent intent=new Intent(this, ConfigurarMensajes.class);
        startActivity(intent);
    }
    private void factura(){
        Intent intent=new Intent(context, Factura.class);
        startActivity(intent);
    }
    /**
     * Writes "si" or "no" for "viejosistema"; onCreate checks the box only for "si".
     */
    private void viejoSistemaPagos(){
        if(checkviejosistemapagos.isChecked()){
            meTodo.setdbLocal(context,"viejosistema","si");
        }else{
            meTodo.setdbLocal(context,"viejosistema","no");
        }
    }
    /**
     * Saves the automatic-liquidation flag on the phone first, shows a toast, and then mirrors the
     * same "si"/"no" value to the route's server node. The completion listener is empty and every
     * exception is swallowed, so a failed server write gives no feedback while the local value
     * stays saved.
     */
    private void liquidacion(){

        try {
            String msg;
            String value;
            if (checkliquidacion.isChecked()) {
                checkliquidacion.setChecked(true);
                meTodo.setdbLocal(this, "liquidacion", "si");
                msg = "Liquidacion automatica activada";
                value = "si";
                meTodo.mensajeToast(context,msg);
            } else {

                checkliquidacion.setChecked(false);
                meTodo.setdbLocal(this, "liquidacion", "no");
                msg = "Liquidacion automatica desactivada";
                value = "no";
                meTodo.mensajeToast(context,msg);
            }

            // updateChildren merges only the "liquidacion" key into the datos node; the other keys
            // under that route are left as they are.
            final DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id).child("inforutas").child(inicio.ruta).child("datos");
            Map<String, Object> update = new HashMap<>();
            update.put("liquidacion", value);
            reference.updateChildren(update).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {

                }
            });

        }catch (Exception e){
        }
    }

    /**
     * The checked state is saved as "true" and the unchecked state as "no". onCreate tests for
     * "true", so the two values must stay in step with that check.
     */
    private void savenoprint(){

        try {
            String value;
            String msg;
            if (checkBoxnotprint.isChecked()) {
                value = "true";
                msg = "No tengo impresora";
            } else {
                value = "no";
                msg = "Si tengo impresora";
            }
            meTodo.setdbLocal(this, "noprint", value);
            meTodo.mensajeToast(context, msg);
        }catch (Exception e){
            // Any failure of the store or toast call is shown to the user as a toast with the
            // exception text.
            meTodo.mensajeToast(context,"error: "+e.toString());
        }
    }

    /**
     * Asks whether the new switch state applies to this phone only or to the server as well. Both
     * choices save "restriccion" locally and update the lock icon. "restriccionlocal" records
     * which scope was chosen ("si" for local, "no" for server), and only the server choice also
     * writes to Firebase.
     */
    private void restriccionacobradores(){
        try {
            // The two encodings differ: msg2 ("si"/"no") is the value stored on the phone, and
            // valueRestric ("true"/"false") is the value sent to the server.
            String msg2, valueRestric;
            if (btnswith.isChecked()) {
                msg2 = "si";
                valueRestric = "true";
            } else {
                msg2 = "no";
                valueRestric = "false";
            }
            String titulo="ACTIVAR";
            // The title word follows the new switch state. For example, switching off gives
            // "DESACTIVAR RESTRICCION?" with the buttons "DESACTIVAR SOLO ESTE" and "DESACTIVAR EN
            // EL SERVIDOR".
            if(valueRestric.equals("false")) titulo="DESACTIVAR";

            // The anonymous listeners can only capture final or effectively final locals, so the
            // chosen values are copied into finals here.
            final String finalValor = msg2;
            final String finalValueRestric = valueRestric;

            // The dialog cannot be cancelled, so one of its three buttons always runs. Without
            // that, dismissing it would leave the switch flipped while the stored flag still held
            // the old value.
            new AlertDialog.Builder(context)
                    .setTitle(titulo+" RESTRICCION?")
                    .setMessage("Donde "+titulo+" la restriccion?, si seleccionas 'SOLO ESTE' solo sera para este telefono, si seleccionas 'EN EL SERVIDOR' se activara en otros telefonos que tengan la misma ruta y no haya sido activada de modo local")
                    .setPositiveButton(titulo + " SOLO ESTE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Local scope marks "restriccionlocal" as "si" and touches no server
                            // data.
                            meTodo.setdbLocal(context, "restriccionlocal", "si");
                            if (finalValor.equals("si")) {
                                meTodo.setdbLocal(context, "restriccion", "si");
                                btnswith.setButtonDrawable(getDrawable(R.mipmap.candado_cerrado_24));
                                meTodo.mensajeToast(context, "Restriccion activada");
                            } else {
                                meTodo.setdbLocal(context, "restriccion", "no");
                                btnswith.setButtonDrawable(getDrawable(R.mipmap.candado_abierto_24));
                                meTodo.mensajeToast(context, "Restriccion desactivada");
                            }
                        }
                    })
                    .setNeutralButton("CANCELAR", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The click has already flipped the switch, so cancelling re-reads the
                            // stored flag and restores both the checked state and the icon to
                            // match it.
                            if (meTodo.getdbLocal(context, "restriccion").equals("si")) {
                                btnswith.setChecked(true);
                                btnswith.setButtonDrawable(getDrawable(R.mipmap.candado_cerrado_24));
                            } else {
                                btnswith.setChecked(false);
                                btnswith.setButtonDrawable(getDrawable(R.mipmap.candado_abierto_24));
                            }
                        }
                    })
                    .setNegativeButton(titulo + " EN EL SERVIDOR", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Server scope sets "restriccionlocal" to "no", saves the flag on the
                            // phone the same way as local scope, and then updates the route's
                            // server node.
                            meTodo.setdbLocal(context, "restriccionlocal", "no");

                            if (finalValor.equals("si")) {
                                meTodo.setdbLocal(context, "restriccion", "si");
                                btnswith.setButtonDrawable(getDrawable(R.mipmap.candado_cerrado_24));
                                meTodo.mensajeToast(context, "Restriccion activada");
                            } else {
                                meTodo.setdbLocal(context, "restriccion", "no");
                                btnswith.setButtonDrawable(getDrawable(R.mipmap.candado_abierto_24));
                                meTodo.mensajeToast(context, "Restriccion desactivada");
                            }

                            final DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id).child("inforutas").child(inicio.ruta).child("datos");
                            Map<String, Object> update = new HashMap<>();
                            // The server receives "true"/"false", not the "si"/"no" used on the
                            // phone; the completion result is ignored.
                            update.put("restriccion", finalValueRestric);
                            reference.updateChildren(update).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {

                                }
                            });
                        }
                    }).setCancelable(false).create().show();

        } catch (Exception e) {
        }
    }
    private void compras(){
        Intent intent=new Intent(this, comprasPrestaCOP.class);
        startActivity(intent);
    }

    private void irTienda(){
        Intent intent=new Intent(this, tiendaPrestaCOP.class);
        startActivity(intent);
    }
    private void miCuenta(){
        Intent intent=new Intent(this, miCuenta.class);
        startActivity(intent);
    }
    /**
     * Passing a null where clause to delete removes every row of the clientes table in the admin
     * database; the other tables and the file itself remain.
     */
    private void borrarDBPrestaCOP(){
        baseDatos dbService = new baseDatos(getApplicationContext(), "admin", null, 1);
        SQLiteDatabase db=dbService.getWritableDatabase();
        db.delete("clientes",null,null);
        db.close();
    }

    private void importarLocal(){//copia las bases admin y pagos desde el almacenamiento externo a la app

        try{
            // Each database is copied inside its own try block, so a failure on admin.db does not
            // prevent the copy of pagos.db.
            File sd = Environment.getExternalStorageDirectory();

            // If external storage is not writable, the admin copy shows a permission toast, while
            // the pagos copy further down skips without any message.
            if (sd.canWrite())
            {
                String  currentDBPath= "/PrestaCOP/admin.db";
                File currentDB = new File(sd, currentDBPath);
                // Resolves the app's private database file named "admin", the same name baseDatos
                // opens elsewhere, so the copied file replaces that database.
                File backupDB = getDatabasePath("admin");

                FileChannel src = new FileInputStream(currentDB).getChannel();
                // FileOutputStream truncates the destination, and transferFrom copies src.size()
                // bytes starting at position 0, so the target ends up byte-for-byte the external
                // file.
                FileChannel dst = new FileOutputStream(backupDB).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
                Toast.makeText(context, "DB importada!", Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(context, "No hay permisos de acceso a almacenamineto", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e) {
            // The exception message is shown as is, for example when PrestaCOP/admin.db does not
            // exist on external storage.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        try{
            File sd = Environment.getExternalStorageDirectory();

            if (sd.canWrite())
            {
                String  currentDBPath= "/PrestaCOP/pagos.db";
                File currentDB = new File(sd, currentDBPath);
                // Same copy as above for the "pagos" database, using the application context for
                // the toasts.
                File backupDB = getDatabasePath("pagos");

                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(backupDB).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
                Toast.makeText(getApplicationContext(), "Pagos importados!", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The title and message are parameters, but the positive button always runs importarLocal; the
     * negative button only dismisses the dialog.
     */
    private void mensajeAlerta(String titulo,String mensaje){

        new AlertDialog.Builder(this)
                .setTitle(titulo)
                .setMessage(mensaje)
                .setPositiveButton("Importar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        importarLocal();
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }
    /**
     * Opens the documentation page in whatever handles web links, through meTodo.abrirEnlaceWeb.
     */
    private void verDocumentacion(){
        meTodo.abrirEnlaceWeb(context,"https://docs.example/videos.html");
    }
    /**
     * Draws a one-page contract receipt directly on a PDF canvas. The company name and phone come
     * from the local store; the client and loan values are fixed literals.
     */
    private void generarPDF(){

        String nombreempresa = meTodo.getdbLocal(context, "nombreempresa");
        String telefonoempresa = meTodo.getdbLocal(context, "telefonoempresa");


        Date date = new Date();
        String fecha = new SimpleDateFormat("dd/MM/yyyy").format(date);
        String hora = new SimpleDateFormat("hh:mm:ss").format(date);

        PdfDocument miPdf = new PdfDocument();

        Paint myPaint = new Paint();
        Paint myPaintTiltulo = new Paint();
        // The page measures 2550 by 3295 units and is numbered 1; every coordinate below uses
        // these units, with y increasing downward.
        PdfDocument.PageInfo miInfoP = new PdfDocument.PageInfo.Builder(2550,3295, 1).create();

        PdfDocument.Page myPage = miPdf.startPage(miInfoP);

        Canvas canvas = myPage.getCanvas();
        myPaintTiltulo.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        myPaintTiltulo.setTextSize(150);
        myPaintTiltulo.setColor(Color.rgb(33, 97, 140));
        // Company name in bold at size 150, with its baseline at y=300.
        canvas.drawText(nombreempresa,50, 300, myPaintTiltulo);

        myPaintTiltulo.setTextSize(30);
        canvas.drawText("Tel: "+telefonoempresa,50, 400, myPaintTiltulo);
        canvas.drawText("Recibo contrato",50, 450, myPaintTiltulo);


        myPaint.setColor(Color.rgb(0, 113, 188));
        myPaint.setTextSize(50);
        myPaint.setTextAlign(Paint.Align.RIGHT);
        // Right alignment makes the timestamp end at x=2500, near the right edge.
        canvas.drawText("Generado: "+fecha+" "+hora, 2500, 100, myPaint);

        // The client rows are drawn at y=600, 650, 700 and 750: labels at x=50, values at x=300.
        int x=50;
        int y=600;

        myPaint.setTextAlign(Paint.Align.LEFT);
        myPaint.setTextSize(35);
        myPaint.setColor(Color.BLACK);

        canvas.drawText("Nombre: ",x,y, myPaint);
        canvas.drawText("CARLOS" ,300,y, myPaint);
        y=y+50;

        canvas.drawText("C.c: ",x,y, myPaint);
        canvas.drawText("1000000000" ,300,y, myPaint);
        y=y+50;

        canvas.drawText("Telefono: ",x,y, myPaint);
        canvas.drawText("3000000000" ,300,y, myPaint);
        y=y+50;
        canvas.drawText("Direecion: ",x,y, myPaint);
        canvas.drawText("calle 1" ,300,y, myPaint);

        myPaint.setStyle(Paint.Style.STROKE);
        myPaint.setStrokeWidth(2);
        // A stroked box from y=900 to y=1000 frames the header row; the header text sits on
        // baseline 965 inside it.
        canvas.drawRect(50,900,2530,1000,myPaint);

        myPaint.setTextAlign(Paint.Align.LEFT);
        // The style switches back to FILL before drawing text, because STROKE would draw only
        // glyph outlines.
        myPaint.setStyle(Paint.Style.FILL);

        canvas.drawText("Fecha",60,965, myPaint);
        canvas.drawText("Capital prestado",300,965, myPaint);
        canvas.drawText("Interes",600,965, myPaint);
        canvas.drawText("Modalidad",800,965, myPaint);
        canvas.drawText("Plazo",1050,965, myPaint);
        canvas.drawText("Total",2250,965, myPaint);

        canvas.drawLine(290,900,290,1000,myPaint);
        canvas.drawLine(580,900,580,1000,myPaint);
        canvas.drawLine(780,900,780,1000,myPaint);
        canvas.drawLine(1030,900,1030,1000,myPaint);
        canvas.drawLine(2150,900,2150,1000,myPaint);

        canvas.drawText(fecha,60,1100, myPaint);
        canvas.drawText("250000",300,1100, myPaint);
        canvas.drawText("20%",600,1100, myPaint);
        canvas.drawText("Diario",800,1100, myPaint);
        canvas.drawText("30 dias",1050,1100, myPaint);
        myPaintTiltulo.setColor(Color.BLACK);
        myPaintTiltulo.setTextAlign(Paint.Align.RIGHT);
        myPaintTiltulo.setTextSize(45);
        // The total reuses the bold title paint, right-aligned so it ends at x=2400 on the same
        // baseline as the row values.
        canvas.drawText("240000" ,2400,1100, myPaintTiltulo);

        myPaint.setTextAlign(Paint.Align.LEFT);
        myPaint.setTextSize(35);
        myPaint.setStyle(Paint.Style.FILL);
        myPaint.setColor(Color.BLACK);

        // The contract wording defaults to the letracontrato string resource and is replaced by
        // the stored "letrascontrato" text only when "contrato" is "si".
        String mensaje = getResources().getString(R.string.letracontrato);
        if (meTodo.getdbLocal(context, "contrato").equals("si")) {
            mensaje = meTodo.getdbLocal(context, "letrascontrato");
        }

        // lineas de 150 caracteres; si quedan menos de 160 van todos en la ultima
        int lim = 160;
        int cont = 0;
        y=1400;

        int tam = mensaje.length();
        int j, l = 150;

        // Worked case: a 310-character text leaves 310 remaining, which is not below 160, so a
        // 150-character line is drawn. That leaves 160, again not below 160, so another 150
        // follows, and the last 10 form the third line. A 155-character text fits on one line, and
        // an empty text draws nothing. Lines start at y=1400 and move down 50 each.
        while (cont < tam) {
            j = tam - cont;
            if (j < lim) {
                l = j;
            } else {
                l = 150;
            }
            String parte = mensaje.substring(cont, cont + l);
            cont = cont + l;
            canvas.drawText(parte,50,y, myPaint);
            y=y+50;
        }

        myPaint.setTextAlign(Paint.Align.CENTER);


        // The signature line runs from 975 to 1575; its midpoint, 1275, is where the centered
        // caption goes.
        canvas.drawLine(975,2745,1575,2745,myPaint);
        canvas.drawText("Firma y cedula",1275,2795, myPaint);

        // The page must be finished before writeTo, because PdfDocument refuses to write while a
        // page is still open.
        miPdf.finishPage(myPage);

        String fecharecibo = new SimpleDateFormat("dd-MM-yyyy").format(date);

        // The name uses the date with dashes followed by a fixed document number. The
        // PrestaCOP/Prestamos directory is not created here; if it is missing, opening the stream
        // throws an IOException, which is only printed.
        File file = new File(Environment.getExternalStorageDirectory(), "/PrestaCOP/Prestamos/" + fecharecibo + " " + "1000000000.pdf");
        try {
            miPdf.writeTo(new FileOutputStream(file));
            Log.w("----------------> ", "Generado pdf");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Closing releases the document's native resources whether or not the write succeeded.
        miPdf.close();
    }

    /**
     * Loads the contract HTML from row id=1 of the datospdf table in the admin database into
     * htmlstring.
     */
    private void leerdatos(){
        try {
            baseDatos dbService = new baseDatos( context, "admin", null, 1);
            SQLiteDatabase db=dbService.getWritableDatabase();
            Cursor c=db.rawQuery("select * from  datospdf where id=1" ,null);

            if(c.moveToFirst()){
                // Column 1 holds the HTML; columns 2 and 3 are read and their values discarded.
                String html=c.getString(1);
                c.getString(2);
                c.getString(3);
                // Stored empty HTML falls back to the built-in template. If the row does not
                // exist, htmlstring keeps whatever it already held.
                if(html.length()>0){
                    htmlstring=html;
                }else{
                    htmlstring=getHtmldefecto();
                }
            }
            // Errors anywhere in the read are only logged, and htmlstring is left as it was.
            dbService.close();
            db.close();
            c.close();
        }catch (Exception e){
            Log.e("error--->"," "+e.toString());
        }
    }


    /**
     * Converts a fixed HTML receipt to a PDF named <cedula>_<dd-MM-yyyy>.pdf under
     * PrestaCOP/Prestamos. The date uses dashes so it can sit in a file name.
     */
    private void generarhtmlpdf(){
        Date date = new Date();
        String fecha = new SimpleDateFormat("dd-MM-yyyy").format(date);
        new SimpleDateFormat("hh:mm:ss").format(date);

        String nombrearchivo = "1000000000_" + fecha + ".pdf";


        PdfConverter pdfConverter = PdfConverter.getInstance();

        // The path is relative to the external storage root, giving
        // PrestaCOP/Prestamos/1000000000_<date>.pdf.
        File file = new File(Environment.getExternalStorageDirectory().toString(), "PrestaCOP/Prestamos/" + nombrearchivo);


        // Called with the context before the HTML is built; its result is not used in this method.
        meTodo.verPorcentajeInteresMulta(context);

        // This HTML contains no @ tags, so it is converted exactly as written, with no call to
        // mensaje.
        String html="<!DOCTYPE html>\n" +
                "<html lang=\"es\">\n" +
                "\n" +
                "<head>\n" +
                "    <meta charset=\"UTF-8\">\n" +
                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n" +
                "    <title>Document</title>\n" +
                "</head>\n" +
                "\n" +
                "<body style=\"font-family: sans-serif;\">\n" +
                "\n" +
                "    <h1 style=\"color: #3c1d75; padding: 12px; margin-top: 15px;\"> PrestaPAX </h1>\n" +
                "\n" +
                "    <p style=\"margin: 2px; font-size: 12px\">Este prestamo se realiza por solicitud expresa del beneficiario y para el beneficiario, el interes y plazo acordado sera estipulado al momento de hacer el prestamo y quedara registrado en este recibo, Despues de vencido el plazo se cobrara interes\n" +
                "        por mora y el pago de este prestamo influye en el siguiente prestamo, 1.1- El beneficiario acepta y entiende las politicas de esta empresa sin derecho a protestar 1.2- El cobro prejudicial se inicia en el momento de incumplimiento en el pago de\n" +
                "        sus obligaciones hasta el momento en que se cancelen los valores en mora 1.3- Revisar los términos y condiciones del contrato y sus anexos, y conservar las copias que le suministren de dichos documentos. 1.4- Suministrar información cierta, suficiente\n" +
                "        y oportuna en los eventos que sea solicitada. 2.0- Este documento se basa en todas las normas legales vigentes 2.1- Este escrito puede ser presentado ante una autoridad competente 2.2- El no pago puede generar reporte en DATACREDITO 2.3- Para\n" +
                "        cualquier reclamacion debe presentar los comprobantes de pago, conservar este recibo. </p>\n" +
                "\n" +
                "    <br><br><br>\n" +
                "\n" +
                "</body>\n" +
                "\n" +
                "</html>";
        // The PdfConverter singleton renders the HTML and writes it to the given file.
        pdfConverter.convert(context,html, file);

    }


    // extrae las etiquetas que empiezan con inicio y terminan en fin, coma o punto
    private ArrayList<String> palabras(String mensaje,String inicio,String fin){

        // Walks the text one character at a time, collecting characters from each start marker up
        // to the next terminator.
        ArrayList<String> palabras=new ArrayList<String>();
        String auxp="";
        int linicio=0, lfin=mensaje.length(), cont=0;
        while(cont<lfin){
            String letra=mensaje.substring(cont,(cont+1));
            // linicio switches to 1 at the start marker and stays at 1, so every following
            // character is appended until a terminator closes the token.
            if(letra.equals(inicio) || linicio==1){

                linicio=1;
                auxp=auxp+letra;
                if(letra.equals(fin)||letra.equals(",")||letra.equals(".")){
                   // Each finished token is added three times with different characters stripped.
                   // For "@nombre," the entries are "@nombre," then "@nombre" then "@nombre,"; for
                   // "@telefono " they are "@telefono" then "@telefono " twice. Callers compare
                   // for equality, so whichever variant is clean gets matched.
                   palabras.add(auxp.replace(" ",""));

                   palabras.add(auxp.replace(",",""));

                   palabras.add(auxp.replace(".",""));

                    auxp="";
                    // The buffer and flag reset after each token. A tag at the very end of the
                    // text, with no terminator after it, is never added.
                    linicio=0;
                }
            }
            cont++;
        }
        return palabras;
    }

    /**
     * Fills a template: palabras collects the @ tags ending at a space, comma or period, and each
     * recognised tag has all of its occurrences replaced. Variants that do not match exactly fall
     * through every branch and are ignored.
     */
    private String mensaje(String mensaje, String nombre,String telefono, String modalidad, String capital, String interes,String interesMora, String cedula, String plazo, String total, String  cuota, String direccion, String observaciones){
        String salida = mensaje;
        ArrayList<String> palabras=palabras(mensaje,"@"," ");
        int tam=palabras.size();

        // Company name and phone are read once, before the loop, and used only by the company
        // tags.
        String nombreempresa = meTodo.getdbLocal(context, "nombreempresa");
        String telefonoempresa = meTodo.getdbLocal(context, "telefonoempresa");

        for(int i=0;i<tam;i++) {
            String mpal = palabras.get(i);
            if(mpal.equals("@nombre")) {
                // replaceAll treats the tag as a regular expression; these tags contain only '@'
                // and letters, so each one matches literally.
                salida = salida.replaceAll(mpal, nombre);
            }else if(mpal.equals("@telefono")) {
                salida = salida.replaceAll(mpal, telefono);
            }else if(mpal.equals("@modalidad")) {
                salida = salida.replaceAll(mpal, modalidad);
            }else if(mpal.equals("@capital")) {
                salida = salida.replaceAll(mpal, capital);
            }else if(mpal.equals("@interes")) {
                // Both interest rates get "%" appended. For example, "Interes @interes anual" with
                // interes "20" becomes "Interes 20% anual".
                salida = salida.replaceAll(mpal, interes+"%");
            }else if(mpal.equals("@interesmora")) {
                salida = salida.replaceAll(mpal, interesMora+"%");
            }else if(mpal.equals("@cedula")) {
                salida = salida.replaceAll(mpal, cedula);
            }else if(mpal.equals("@plazo")) {
                salida = salida.replaceAll(mpal, plazo);
            }else if(mpal.equals("@total")) {
                salida = salida.replaceAll(mpal, total);
            }else if(mpal.equals("@cuota")) {
                salida = salida.replaceAll(mpal, cuota);
            }else if(mpal.equals("@direccion")) {
                salida = salida.replaceAll(mpal, direccion);
            }else if(mpal.equals("@observaciones")) {
                salida = salida.replaceAll(mpal, observaciones);
            }else if(mpal.equals("@fechaactual")){
                salida = salida.replaceAll(mpal, meTodo.fechaActual());
            }else if(mpal.equals("@horaactual")){
                salida = salida.replaceAll(mpal, meTodo.horaActual());
            }else if(mpal.equals("@nombreempresa")){
                salida = salida.replaceAll(mpal, nombreempresa);
            }else if(mpal.equals("@telefonoempresa")){
                salida = salida.replaceAll(mpal, telefonoempresa);
            }
        }
     return salida;
    }

    private String getHtmldefecto(){
        String html;

        html="<!DOCTYPE html>\n" +
                "<html lang=\"es\">\n" +
                "<head>\n" +
                "\t<meta charset=\"UTF-8\">\n" +
                "\t<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n" +
                "\t<meta http-equiv=\"X-UA-Compatible\" content=\"ie=edge\">\n" +
                "\t<title>Contrato</title>\n" +
                "\n" +
                "</head>\n" +
                "<body>\n" +
                "\n" +
                "  <table style=\"max-width: 700px; padding: 10px; margin:0 auto; border-collapse: collapse; background-color: #f1f1f1; border-radius: 1%;\">\n" +
                "    <tr>\n" +
                "      <td style=\"background-color: #f3f5f5; text-align: left; padding: 0\">\n" +
                "        <a style=\"background-color: #34495e;\">\n" +
                "        </a>\n" +
                "      </td>\n" +
                "    </tr>\n" +
                "  \n" +
                "    <tr>\n" +
                "      <td style=\"margin: 4% 5% 2%; text-align: center; font-size: 25px; font-weight: bold; font-family: sans-serif\" >\n" +
                "        <h5 style=\"color: #3c1d75; \"> @nombreempresa </h5>\n" +
                "      </td>\n" +
                "    </tr>\n" +
                "    \n" +
                "    <tr>\n" +
                "      <td style=\"background-color: #fdfdfd\">\n" +
                "        <div style=\"color: #34495e; margin: 4% 10% 2%; text-align: justify;font-family: sans-serif\">\n" +
                "          <p style=\"color: #2abb77; margin: 0 0 7px; font-size: 15px;\">Señor(a). @nombre </p>\n" +
                "          <p style=\"color: #2abb77; margin: 0 0 7px; font-size: 15px;\">Cedula. @cedula </p>\n" +
                "          <p style=\"color: #2abb77; margin: 0 0 7px; font-size: 15px;\">Telefono. @telefono </p>\n" +
                "          <br>\n" +
                "          <p style=\"margin: 2px; font-size: 12px\">Este prestamo se realiza por solicitud expresa del beneficiario y para el beneficiario,\n" +
                "            el interes y plazo acordado sera estipulado al momento de hacer el prestamo y quedara registrado en este recibo,\n" +
                "            Despues de vencido el plazo se cobrara interes por mora y el pago de este prestamo influye en el siguiente prestamo,\n" +
                "            1.1- El beneficiario acepta y entiende las politicas de esta empresa sin derecho a protestar\n" +
                "            1.2- El cobro prejudicial se inicia en el momento de incumplimiento en el pago de sus obligaciones hasta el momento en que se cancelen los valores en mora\n" +
                "            1.3- Revisar los términos y condiciones del contrato y sus anexos, y conservar las copias que le suministren de dichos documentos.\n" +
                "            1.4- Suministrar información cierta, suficiente y oportuna en los eventos que sea solicitada.\n" +
                "            2.0- Este documento se basa en todas las normas legales vigentes\n" +
                "            2.1- Este escrito puede ser presentado ante una autoridad competente\n" +
                "            2.2- El no pago puede generar reporte en DATACREDITO\n" +
                "            2.3- Para cualquier reclamacion debe presentar los comprobantes de pago, conservar este recibo. <br><br><br> </p>\n" +
                "\n" +
                "          <div class=\"table-title\">\n" +
                "            </div>\n" +
                "            <table class=\"table-fill\">\n" +
                "            <thead>\n" +
                "            <tr>\n" +
                "            <th class=\"text-left\">Nombre</th>\n" +
                "            <th class=\"text-left\">Dato</th>\n" +
                "            </tr>\n" +
                "            </thead>\n" +
                "            <tbody class=\"table-hover\">\n" +
                "              <tr>\n" +
                "                <td class=\"text-left\">Fecha</td>\n" +
                "                <td class=\"text-left\">@fechaactual </td>\n" +
                "              </tr>\n" +
                "            <tr>\n" +
                "                <td class=\"text-left\">Modalidad</td>\n" +
                "                <td class=\"text-left\">@modalidad </td>\n" +
                "            </tr>\n" +
                "            <tr>\n" +
                "                <td class=\"text-left\">Plazo</td>\n" +
                "                <td class=\"text-left\">@plazo </td>\n" +
                "            </tr>\n" +
                "            <tr>\n" +
                "                <td class=\"text-left\">Total</td>\n" +
                "                <td class=\"text-left\">@total </td>\n" +
                "            </tr>\n" +
                "            </tbody>\n" +
                "            </table>\n" +
                "\n" +
                "          <p style=\"font-size: 12px;\">Impreso @fechaactual : @horaactual </p>\n" +
                "          <div style=\"width: 100%;margin:20px 0; display: inline-block;text-align: center\">\n" +
                "            <p style=\"font-size: 9px; text-align: center;\">Recuerde pagar puntualmente</p>\n" +
                "          </div>\n" +
                "          <div style=\"width: 100%; text-align: center\">\n" +
                "            <p>_______________________________________________</p>\n" +
                "           <p>Firma y C.C</p>\n" +
                "          </div>\n" +
                "          <br><br>\n" +
                "          <p style=\"color: #b3b3b3; font-size: 9px; text-align: center;\">Todos los abonos que se haga debe solisitar el comprobante, impreso o virtual.</p>\n" +
                "          <p style=\"color: #b3b3b3; font-size: 12px; text-align: center; margin: 0px 0 0\">@nombreempresa </p>\n" +
                "        </div>\n" +
                "      </td>\n" +
                "      </tr>\n" +
                "</table>\n" +
                "\n" +
                "\n" +
                "</body>\n" +
                "</html>";

        // The same literal is returned on every call; nothing in it depends on instance state.
        return html;
    }
}
