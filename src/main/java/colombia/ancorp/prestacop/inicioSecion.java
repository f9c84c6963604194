/*
 * Drives the app's entry screen: a splash layout that checks a Firebase user who is already signed
 * in, and a login layout for email and password sign-in. Once a user id is known, validarCuenta
 * reads usuarios/{uid}/datos and then usuarios/{uid}/saldo from the Realtime Database, caches
 * profile and licence values through meTodo.setdbLocal, and routes by licence. Suspended or
 * inactive accounts stay here; the others pass through iraInicio, which opens inicio only for
 * licence 3 or after OneDrive was validated. The auth listener built in onCreate is attached in
 * onStart and detached in onStop, and all of this is skipped while the static ELIMINANDO flag is
 * set. Fields such as idUser and licencia are shared state written by callbacks and read by later
 * steps, so validarCuenta must run after idUser holds a real uid.
 */
package colombia.ancorp.prestacop;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import colombia.ancorp.prestacop.Adaptadores.Rutas;
import colombia.ancorp.prestacop.Ajustes.Factura;
import colombia.ancorp.prestacop.Ajustes.RestaurarPass;
import colombia.ancorp.prestacop.interno.controlInterno;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class inicioSecion extends AppCompatActivity {

    private Button btningresar, btnregistrarse,btnolvidecontraseña,
    btningresaronedrive;
    private ProgressBar mProgresosesion,mProgresoOnedrive;
    private EditText txtcorreo, txtpass;
    private TextView lblcontacto,lblcorreo,lblavisoonedrive,lblavisosesion,prestacopletras,lbldocumentacion,lblnotificacionessplas;
    private String usuario,contraseña;
    /**
     * Set true by validoOnedrive, by mirarSesionOnedrive, or by iraInicio when the local flag
     * onedrivesesion is si. iraInicio lets an account without licence 3 through only when this is
     * true, and only mirarSesionOnedrive's failure path sets it back to false.
     */
    private boolean validadoOnedrive=false;

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mauthListener;
    private AlertDialog.Builder dialog=null;
    private LinearLayout linearsesion,linearexitoso,linearonedrive;
    private Context context;
    /**
     * Static so other screens can read them. ID and CORREO are filled from the signed-in user in
     * onCreate, and ingresar overwrites CORREO with the typed, trimmed email before sign-in has
     * even succeeded.
     */
    public static String ID, CORREO;
    /**
     * Only ingresar assigns PASS, so a non-null value means a password was typed in this process.
     * validarCuenta uses that to choose between the profile dialog and the sign-out prompt, and
     * registrarUserDialog writes it into datos.
     */
    public static String PASS;
    /**
     * When true, onCreate skips the account check and opens controlInterno. onStart, onStop and
     * onResume then return early, so the auth listener is never built, attached or detached.
     */
    public static boolean ELIMINANDO=false;




    /**
     * Every database path in this class is built under usuarios/idUser, so any read or write made
     * before a uid is assigned goes under this placeholder key.
     */
    private String idUser ="sinIdSecion";    //en cuanto validemos el correo actualizamos esta variable
    /**
     * Holds the licence code last read from saldo in validarCuenta, and iraInicio reads it. The
     * starting value 0 means iraInicio demands OneDrive unless a later read sets it to 3.
     */
    private String licencia="0";
    private RelativeLayout layauSplas;
    private ScrollView layuaSecion;


    /**
     * Request code passed to requestPermissions for the storage permission.
     */
    private static final int mispermisos = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, because window features
        // cannot be requested once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_inicio_secion);

        // The permission request is asynchronous, so the folder creation on the next line runs
        // without waiting for the user's answer.
        permisodeMemoriaExterna();
        crearcarpetadePrestaCOP();

        context=inicioSecion.this;
        // Initialises Firebase for this context before the getInstance calls below.
        FirebaseApp.initializeApp(this);
        //elementos de la vista plashcreen
        layauSplas=findViewById(R.id.contenedorsplas);
        //elementos de la secion de usuario
        layuaSecion=findViewById(R.id.contenedorsecion);
        //verificar si no ay cuanta registrada auncifrada
        try {
            // getCurrentUser returns null when no one is signed in, so getUid throws and the empty
            // catch leaves idUser, CORREO and ID unchanged. mAuth is assigned before that throw,
            // and ingresar and the auth listener rely on it.
            mAuth		=FirebaseAuth.getInstance();
            idUser =mAuth.getCurrentUser().getUid();
            CORREO=mAuth.getCurrentUser().getEmail();
            ID=mAuth.getCurrentUser().getUid();
        }catch (Exception e){}




        mProgresosesion=findViewById(R.id.progresosesion);
        mProgresoOnedrive=findViewById(R.id.progresoonedrive);
        txtcorreo=findViewById(R.id.txtcorreo);
        txtpass=findViewById(R.id.txtcontra);
        btningresar=findViewById(R.id.btningresar);
        btnregistrarse=findViewById(R.id.btnregistrarse);
        btningresaronedrive=findViewById(R.id.btningresaronedrive);
        btnolvidecontraseña=findViewById(R.id.btnolvidecontraseña);
        try{
            lblcontacto=findViewById(R.id.lblcontacto);
            // Html.fromHtml renders the underline tag so the label reads as a link, and the whole
            // label responds to clicks.
            lblcontacto.setText(Html.fromHtml("Necesitas ayuda? <u>Escribanos</u>"));
            lblcontacto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    meTodo.abrirEnlaceWeb(context,"https://api.whatsapp.com/send?phone=573000000000");
                }
            });

        }catch (Exception e){
            Log.e("InicioSesion"," error al crear link de necsitaayuda en " +
                    "inicio oncreate "+e.toString());
        }



        //evento del boton login
        btningresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ingresar();
            }
        });
        btnregistrarse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registrarUsuario();
            }
        });
        btningresaronedrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //inicia sesion o va al inicio
                verificardOneDrive();
            }
        });

        btnolvidecontraseña.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens RestaurarPass without passing the email typed on this screen.
                Intent b = new Intent(getApplicationContext(), RestaurarPass.class);
                startActivity(b);
            }
        });













//spflas
        linearsesion=(LinearLayout) findViewById(R.id.linearsesion);
        linearexitoso=(LinearLayout) findViewById(R.id.linearexitoso);
        //tambien se usa para probar el onedrive
        linearonedrive=(LinearLayout) findViewById(R.id.linearonedrive);
        //no se muestra nada mientras no se valide la cuenta
        linearonedrive.setVisibility(View.INVISIBLE);
        lblavisosesion=(TextView) findViewById(R.id.lblavisosesion);
        lblcorreo=(TextView) findViewById(R.id.lblcorreo);
        lblavisoonedrive=(TextView) findViewById(R.id.lblavisoonedrive);
        lbldocumentacion=(TextView) findViewById(R.id.lbldocumentacion);
        lbldocumentacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                verDocumentacion();
            }
        });
        lblnotificacionessplas=(TextView) findViewById(R.id.lblnotificacionessplas);
        prestacopletras=(TextView) findViewById(R.id.prestacopletras);
        // A long press on the title text is a manual way off the splash: it switches to the login
        // layout without waiting for the auth check.
        prestacopletras.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                layauSplas.setVisibility(View.INVISIBLE);
                layuaSecion.setVisibility(View.VISIBLE);
                return true;
            }
        });

        txtcorreo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    //si se escribe la clave guardada en local seguida de "prestacop" se valida la cuenta
                    //que ya tiene la sesion abierta en este telefono, y ella abre el inicio
                    String miclave=meTodo.getdbLocal(context,"contraseña")+"prestacop";
                    if (FirebaseAuth.getInstance().getCurrentUser()!=null && miclave.equals(txtcorreo.getText().toString())){
                        idUser =FirebaseAuth.getInstance().getCurrentUser().getUid();
                        validarCuenta();
                        // Clearing the field fires afterTextChanged again with an empty string.
                        // That cannot equal a value ending in the nine-character suffix, so the
                        // validation does not repeat.
                        txtcorreo.setText("");
                    }
                }catch (Exception e){
                }

            }
        });


        // The listener is only built here; onStart attaches it. Firebase calls it once on attach
        // with the current state, so a remembered session goes straight to validarCuenta and a
        // signed-out state reveals the login layout.
        if (!ELIMINANDO){
            mensasjeplas("validando cuenta PrestaCOP");
            mauthListener=new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                    if (firebaseAuth.getCurrentUser()!=null){
                        // Reads the uid through mAuth rather than the firebaseAuth argument; both
                        // come from FirebaseAuth.getInstance for the default app.
                        idUser =mAuth.getCurrentUser().getUid();     //uid del usuario que sesioon esta logueado
                        validarCuenta();
                    }else{
                        //no ay nadie logueado
                        layauSplas.setVisibility(View.INVISIBLE);
                        layuaSecion.setVisibility(View.VISIBLE);
                    }
                }
            };
        }else{
            // On this path mauthListener stays null. The lifecycle methods return early while
            // ELIMINANDO is set, so the null is never handed to Firebase.
            startActivity(new Intent(inicioSecion.this, controlInterno.class));
        }

    }

    /**
     * Signs in with the typed email and password. CORREO and PASS are set before the emptiness
     * checks, so even a rejected empty attempt overwrites them.
     */
    private void ingresar(){

        meTodo.cerrarTeclado(context,txtpass);
        final String correo		=txtcorreo.getText().toString().trim();
        final String clave			=txtpass.getText().toString().trim();
        CORREO=correo;
        PASS=clave;

        // Both values are trimmed first, so input made only of spaces counts as empty and stops
        // here with an alert.
        if(correo.length()==0){
            meTodo.mensajeAlerta(context,"Alerta","Escriba el correo");
            return;
        }
        if(clave.length()==0){
            meTodo.mensajeAlerta(context,"Alerta","Escriba la contraseña");
            return;
        }

        // The progress bar shown here is hidden again as the first step of onComplete, whatever
        // the outcome.
        mProgresosesion.setVisibility(View.VISIBLE);
        mAuth.signInWithEmailAndPassword(correo,clave)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        mProgresosesion.setVisibility(View.INVISIBLE);
                        if(task.isSuccessful()){
                            meTodo.mensajeToast(context,"Datos correctos");
                            mAuth	  = FirebaseAuth.getInstance();
                            idUser =mAuth.getCurrentUser().getUid();
                            // Saves the typed password under key contraseña, which the email-field
                            // watcher in onCreate compares against, before the database records of
                            // the account are checked.
                            meTodo.setdbLocal(getApplicationContext(),"contraseña",clave);
                            validarCuenta();
                        }else{
                            try {
                                mProgresosesion.setVisibility(View.INVISIBLE);
                                meTodo.errorPrestaCOP(context,"inciosesion","entrar","error"+task.getException());

                                // The cast and getErrorCode expect a FirebaseAuthException. Any
                                // other failure type makes the cast throw and falls to the catch
                                // below, with its blocked-requests alert.
                                FirebaseAuthException e = (FirebaseAuthException )task.getException();
                                String excepcion = e.getErrorCode();
                                // Error codes are matched as strings. A code not listed gets a
                                // generic alert that includes the code text.
                                switch(excepcion){
                                    case "ERROR_USER_NOT_FOUND":
                                        meTodo.mensajeAlerta(context,"Correo invalido", "El correo no esta registrado en nuestra base de datos");
                                        txtcorreo.setError("Este correo no existe");
                                        txtcorreo.requestFocus();

                                        break;
                                    case "ERROR_WRONG_PASSWORD":
                                        AlertDialog.Builder alertadialog=new AlertDialog.Builder(context);
                                        alertadialog.setTitle("Contraseña invalida").setMessage("La contraseña es invalida para este correo ")
                                                .setPositiveButton("Recuperar", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent b = new Intent(getApplicationContext(), RestaurarPass.class);
                                                        startActivity(b);
                                                    }
                                                }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                                .create().show();
                                        txtpass.setError("Contraseña incorrecta ");
                                        txtpass.requestFocus();
                                        // Empties the password so the next attempt starts blank,
                                        // while the error mark stays on the field.
                                        txtpass.setText("");

                                        break;
                                    case "ERROR_USER_DISABLED":
                                        meTodo.mensajeAlerta(context,"Cuenta desabilitada","Su cuenta esta suspendida, para verificar el motivo escribanos al WhatsApp +57 3000000000");
                                        break;
                                    default:
                                        meTodo.mensajeAlerta(context,"Alerta","No se pudo inicar sesion " + excepcion);
                                }
                                //lo ponemongo de nuevo
                                layauSplas.setVisibility(View.INVISIBLE);
                                layuaSecion.setVisibility(View.VISIBLE);

                            }catch (Exception e){
                                meTodo.mensajeAlerta(context,"Intenta nuevamente más tarde","Hemos bloqueado todas las solicitudes de esta cuenta debido a una actividad inusual.");
                            }




                        }

                    }
                });
    }
    /**
     * Asks Firebase to send its password reset email to the given address. Only success shows a
     * toast; a failed request shows no message.
     */
    private void restablecercontraseña(String correo){
        FirebaseAuth auth=FirebaseAuth.getInstance();
        auth.sendPasswordResetEmail(correo).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()){
                    meTodo.mensajeToast(context,"Entra al correo "+correo+" y sigue los pasos");
                }

            }
        });
    }
    /**
     * Works as two nested single reads: first usuarios/idUser/datos for profile values, then,
     * inside that callback, usuarios/idUser/saldo for the licence. It ends by stamping the last
     * connection time. It is entered from the auth listener, the email-field watcher, ingresar,
     * validoOnedrive and the profile dialog, and each call attaches fresh one-shot listeners.
     */
    private void validarCuenta(){
        mProgresosesion.setVisibility(View.VISIBLE);
        mensasjesesion("Validando cuenta PrestaCOP");             //sala de inicio de secion
        mensasjeplas("Validando estado de la cuenta");
       final DatabaseReference dbestadoclientes=
               FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser);

        // addListenerForSingleValueEvent delivers one snapshot and then detaches, so calling this
        // method again is what re-reads the account.
        dbestadoclientes.child("datos").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                mProgresosesion.setVisibility(View.INVISIBLE);
                mensasjesesion("validado exitoso");
                mensasjeplas("validado exitoso");
                String nombreempresa="";
                if (dataSnapshot.exists()){
                    //lee datos
                    try {
                        // getValue returns null for a missing child, so toString throws. A missing
                        // logo, nombreEmpresa or telefono sends control to the outer catch and the
                        // profile-completion flow, and none of the three is cached, because the
                        // setdbLocal calls come after all three reads.
                        String logo=dataSnapshot.child("logo").getValue().toString();
                         nombreempresa=dataSnapshot.child("nombreEmpresa").getValue().toString();
                        String telefonoempresa=dataSnapshot.child("telefono").getValue().toString();
                        meTodo.setdbLocal(context,"nombreempresa", nombreempresa);
                        meTodo.setdbLocal(context,"telefonoempresa", telefonoempresa);
                        meTodo.setdbLocal(context,"logo",logo);
                        //ver si es un tienda con letras selenciadas
                        try {
                            // This inner try keeps an absent letrascontrato from aborting the
                            // profile read. When absent, contrato is stored as no; when present
                            // but empty, nothing is stored and any earlier contrato value is left
                            // in place.
                            String letrastienda=dataSnapshot.child("letrascontrato").getValue().toString();
                            if (letrastienda.length()>0){
                                meTodo.setdbLocal(context,"letrascontrato", letrastienda);
                                meTodo.setdbLocal(context,"contrato", "si");
                            }

                        }catch (Exception e){
                            //es por que no tiene las letras selecionadas
                            meTodo.setdbLocal(context,"contrato", "no");
                        }
                        //targeta formal
                        try {
                            // An absent or an empty targetapresentacion stores the same
                            // placeholder message, so after this block the key always holds some
                            // text.
                            String targetapresentacion=dataSnapshot.child("targetapresentacion").getValue().toString();
                            if(targetapresentacion.length()>0){
                                meTodo.setdbLocal(getApplicationContext(),"targetapresentacion",targetapresentacion);
                            }else{
                                meTodo.setdbLocal(getApplicationContext(),"targetapresentacion","Configure el mensaje en ajustes de empresa");
                            }

                        }catch (Exception e){
                            Log.e("inicioSesion"," validar sesion leer targeta presentacion");
                            meTodo.setdbLocal(getApplicationContext(),"targetapresentacion","Configure el mensaje en ajustes de empresa");
                        }

                    }catch (Exception e){
                        //lee error por que no encontro datos
                        consola("error-datos"+e.toString());
                        mensasjesesion("Cuenta de PrestaCOP le faltan datos");

                        // A set PASS means a password was typed in this process, which the dialog
                        // needs to write into datos. Otherwise the user is asked to sign out and
                        // log in again, which fills PASS.
                        if (PASS!=null){
                            registrarUserDialog().show();
                        }else{
                            //pedir al usuario que cierre sesion para completar el registro
                            AlertDialog.Builder alerta=new AlertDialog.Builder(context);
                            alerta.setTitle("Sin datos en la cuenta").
                                    setMessage("Vamos a cerrar sesion y ingresar de nuevo para completar los datos").
                                    setPositiveButton("Cerrar sesion", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Signing out fires the attached auth listener with no
                                            // user, and the listener shows the login layout.
                                            mAuth.signOut();
                                            mensasjesesion("Inicia sesion");
                                        }
                                    }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create().show();
                        }

                        // Reveals the login layout behind the dialog so the user is not left on
                        // the splash.
                        layauSplas.setVisibility(View.INVISIBLE);
                        layuaSecion.setVisibility(View.VISIBLE);
                    }
                }else{
                    //no existe el usuario
                    mensasjesesion("Esta cuenta no tiene ningun dato en el servidor");
                    if (PASS!=null){
                        registrarUserDialog().show();
                    }else{
                        //pedir al usuario que cierre sesion para completar el registro
                        AlertDialog.Builder alerta=new AlertDialog.Builder(context);
                        alerta.setTitle("Sin datos en la cuenta").
                                setMessage("Vamos a cerrar sesion y ingresar de nuevo para completar los datos").
                                setPositiveButton("Cerrar sesion", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mAuth.signOut();
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        }).create().show();
                    }

                    layauSplas.setVisibility(View.INVISIBLE);
                    layuaSecion.setVisibility(View.VISIBLE);
                }

                // Copied into an effectively final local so the nested saldo callback can read it.
                // It stays empty when datos was missing or incomplete.
                final String finalNombreempresa = nombreempresa;
                // The saldo read starts even when datos was missing, so the licence branches below
                // can still run while the profile dialog is open.
                dbestadoclientes.child("saldo").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()){
                            try {
                                // fecha, diaspagos and licencia must all be present. A missing one
                                // throws into the catch, which only shows a toast and logs,
                                // leaving the screen where it was.
                                String fecha=dataSnapshot.child("fecha").getValue(String.class);
                                int diaspagos=Integer.parseInt( dataSnapshot.child("diaspagos").getValue().toString());
                                licencia=dataSnapshot.child("licencia").getValue().toString();

                                int diascorridos=meTodo.diasCorridos(fecha);
                                // Days left in the paid period. Example: with diaspagos 30 and
                                // meTodo.diasCorridos returning 35 for fecha, dianticos is -5, and
                                // the licence 2 branch treats that as expired.
                                int dianticos=diaspagos-diascorridos;

                                // Each recognised code is cached locally under licencia. A code
                                // outside -1 to 3 matches no branch, caches nothing and leaves the
                                // user on this screen.
                                if (licencia.equals("-1")){
                                    //cerrar sessio y esperar la llamada
                                    meTodo.setdbLocal(context,"licencia","-1");
                                    meTodo.mensajeAlerta(context,"Usuario suspendido!","Esta cuenta fue suspendida! por favor comuniquese via WhatsApp para saber el motivo");
                                    // Suspended and not-yet-activated accounts stop here.
                                    // notificacionRemota then attaches a live listener on the
                                    // licence so the device is notified when it changes.
                                    notificacionRemota();
                                }else if (licencia.equals("0")){

                                    meTodo.setdbLocal(context,"licencia","0");
                                    meTodo.mensajeAlerta(context,"Usuario no activado!","El usuario es correcto pero no esta activado si decea activarlo rapido comuniquese via WhatsApp o espere que PrestaCOP lo active, es necesario que tenga una cuenta OneDrive ahi se guardaran los un respaldo de sus clientes para descargarlos en otro telefono");
                                    notificacionRemota();
                                }else if (licencia.equals("1")){
                                    //es prueba gratis se pmete avanza
                                    meTodo.setdbLocal(context,"licencia","1");
                                    meTodo.mensajeToast(context,"Cuenta gratis!");
                                    // Licence 1 goes to iraInicio, which still demands OneDrive,
                                    // because only licence 3 skips that check.
                                    iraInicio();

                                }else if (licencia.equals("2")){


                                    // An expired licence 2 is downgraded to 1 both locally and in
                                    // saldo/licencia. The field licencia keeps 2 for iraInicio,
                                    // which requires OneDrive in either case.
                                    if (dianticos<0){
                                        //avance el plan solo se enbia a 1
                                        meTodo.setdbLocal(context,"licencia","1");
                                        dbestadoclientes.child("saldo").child("licencia").setValue("1");
                                        meTodo.mensajeToast(context,"Se paso a cuenta gratis por no pago!");
                                        iraInicio();
                                        return;
                                    }else{

                                        meTodo.setdbLocal(context,"licencia","2");
                                        meTodo.setdbLocal(context,"nombreempresa", finalNombreempresa);

                                        meTodo.mensajeToast(context,"Plan bronce, dias restantes "+dianticos);

                                        iraInicio();
                                    }




                                }else if (licencia.equals("3")){

                                    meTodo.setdbLocal(context,"licencia","3");
                                    meTodo.setdbLocal(context,"nombreempresa", finalNombreempresa);

                                    meTodo.mensajeToast(context,"Plan ORO! "+dianticos);

                                   // Licence 3 does not open inicio directly. validarSaldo reads
                                   // saldo again and decides between going on, warning about
                                   // payment or showing the downgrade notice.
                                   validarSaldo();
                                }

                            }catch (Exception e){
                                meTodo.mensajeToast(context,"error "+e);
                                consola("error-saldo"+e.toString());
                            }
                        }else{
                            // Without a saldo node the account is cached as licence 1, but nothing
                            // navigates, so the user stays on the current layout.
                            meTodo.setdbLocal(context,"licencia","1");
                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });


                // Runs after each successful datos read, whatever that read contained and before
                // the saldo result arrives, so each such validation stamps ultimaconexion.
                registrarConexion();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled datos read, such as a denied permission, shows the error and falls
                // back to the login layout, and the saldo read never starts.
                mensasjesesion("Actualiza los *servicios de Google Play*");
                meTodo.mensajeAlerta(context,"Error fatal","hay un error que impide usar PrestaCOP, actualize los servicios de Google Play");
                layauSplas.setVisibility(View.INVISIBLE);
                layuaSecion.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Opens registrarUsario with no extras.
     */
    private void registrarUsuario(){
        Intent b = new Intent(getApplicationContext(), registrarUsario.class);
        startActivity(b);
    }
    /**
     * Reads saldo/fecha and measures the elapsed days with meTodo.diasCorridos against a fixed
     * 40-day window, warning between day 30 and day 40. Example: 35 days gives dias 5 and the
     * warning dialog, 20 days goes straight to iraInicio, and 41 days stamps ultimaconexion and
     * shows the downgrade notice.
     */
    private void validarSaldo(){

       final DatabaseReference dbestadoclientes=
                FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser);
        dbestadoclientes.child("saldo").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    String fecha = dataSnapshot.child("fecha").getValue(String.class);
                    int pasan=meTodo.diasCorridos(fecha);
                    int dias=40-pasan;
                    // The three if blocks cover disjoint ranges: below 30, 30 to 40 inclusive, and
                    // above 40. Exactly one runs for any day count.
                    if(pasan<30){
                        //aun no llega el tiempo de advertencia
                        iraInicio();

                    }
                    if (pasan>=30 && pasan<=40){
                        // In the warning range, navigation waits for the user. Only the negative
                        // button calls iraInicio; the other two open the invoice online or the
                        // local Factura screen.
                        new AlertDialog.Builder(context).setIcon(R.drawable.informacion)
                                .setTitle("ADVERTENCIA").setMessage("Le quedan "+dias+" dias para pagar de lo contrario se pasara a gratis y se borrara los clientes de nuestros " +
                                "servidores, (puede subirlos a OneDrive antes que los borremos) se cobrara multa para volver a plan ORO de 2 USD, valido para menos de 2 meses")
                                .setPositiveButton("Ver factura online", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        meTodo.abrirEnlaceWeb(context,"https://app.example/factura.html");
                                    }
                                }).setNeutralButton("Ver factura local", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent v = new Intent(context, Factura.class);
                                startActivity(v);
                            }
                        }).setNegativeButton("Vamos a inicio", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                iraInicio();
                            }
                        }).create().show();
                    }
                    if(pasan>40){
                        //se debe de pasar a gratis
                        dbestadoclientes.child("datos").child("ultimaconexion").setValue(meTodo.fechaActual());
                        new AlertDialog.Builder(context).setTitle("CUENTA PASADA A GRATIS")
                                .setMessage("Su cuenta fue pasada a gratis por no pago y para volver a adquirir el plan ORO dentro de 60 dias debera pagar la factura mas 2 USD de multa, despues debera pagar la suscripcion nuevamente")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                iraInicio();
                            }
                        }).create().show();
                    }


                }else{

                    // A missing saldo node only shows an alert, so this path neither navigates nor
                    // changes the licence.
                    meTodo.mensajeAlerta(context,"Pagos no encontrados","Por fabor visita la secion de ayuda en www.ayuda.example");
                }

            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                meTodo.mensajeToast(context,"error en la base de datos "+databaseError.getMessage());
            }
        });
    }
    /**
     * Shows the success state and then either opens inicio or holds the user for OneDrive. Only
     * licence 3, or validadoOnedrive (set here from the local onedrivesesion flag or earlier by
     * validoOnedrive), opens inicio. Any other case reveals the OneDrive section on the login
     * layout.
     */
    private void iraInicio(){


        linearsesion.setVisibility(View.INVISIBLE);
        linearexitoso.setVisibility(View.VISIBLE);
        lblavisosesion.setText("Sesion exitosa");
        // Every caller reaches this method from validarCuenta's reads, which run after a uid was
        // obtained from a signed-in user.
        lblcorreo.setText(FirebaseAuth.getInstance().getCurrentUser().getEmail());



         //aqui debemos de mirar si es plan bronce valido onedrive
        if (meTodo.getdbLocal(context,"onedrivesesion").equals("si")){
            validadoOnedrive=true;
            linearonedrive.setVisibility(View.INVISIBLE);
        }
        //si no es ORO o si no valida onedrive debemos revotar al inicio de secion pero tambien
        if (licencia.equals("3") || validadoOnedrive==true){
            // Opening inicio leaves this activity in the back stack; nothing here calls finish.
            startActivity(new Intent(getApplicationContext(),inicio.class));
        }else{
            //no puede seguir debe de verificar onedrive
            layauSplas.setVisibility(View.INVISIBLE);
            layuaSecion.setVisibility(View.VISIBLE);
            linearonedrive.setVisibility(View.VISIBLE);

            meTodo.mensajeAlerta(context,"Validada OneDrive","Falta validar tu cuenta de Onedrive (cuenta Microsoft)");
        }
    }




    /**
     * Returns whether BaseApplication already holds a OneDrive client. getOneDriveClient throwing
     * means there is no session: the prompt text is set and the method returns false. It does not
     * start a sign-in itself.
     */
    private boolean mirarSesionOnedrive() {

        mProgresosesion.setVisibility(View.INVISIBLE);
        mProgresoOnedrive.setVisibility(View.VISIBLE);
        final BaseApplication application = (BaseApplication)getApplication();
        final DefaultCallback<Void> callback = new DefaultCallback<Void>(getApplicationContext()) {
            @Override
            public void success(final Void result) {
                validadoOnedrive=true;
                consola("1 ");
            }
        };
        try {
            consola("2 ");
            //validar ci no tiene sesion
            application.getOneDriveClient();
            validadoOnedrive=true;
            consola("3 ");
        }catch (Exception e){
            consola("4 ");
            validadoOnedrive=false;
            lblavisoonedrive.setText("Inicia sesion con tu cuenta de Microsft");
            //esperemos la cuenta por el boton
        }

        mProgresoOnedrive.setVisibility(View.INVISIBLE);
        return validadoOnedrive;

    }
    /**
     * Handler for the OneDrive button. If BaseApplication already has a client, validoOnedrive
     * runs at once. If getOneDriveClient throws UnsupportedOperationException,
     * createOneDriveClient starts sign-in with this activity and the callback, whose success also
     * ends in validoOnedrive. Only that exception type is caught here.
     */
    private void verificardOneDrive(){


            mProgresoOnedrive.setVisibility(View.VISIBLE);
            lblavisoonedrive.setText("Validando OneDrive");
            Log.w("-onedrive-","suses");
            final BaseApplication application = (BaseApplication)getApplication();
            final DefaultCallback<Void> callback = new DefaultCallback<Void>(context) {
                @Override
                public void success(final Void result) {
                    Log.w("-onedrive-","suses");
                    validoOnedrive();


                }
            };


            //validar ci no tiene sesion
            try {
                application.getOneDriveClient();
                Log.w("-onedrive-","exitoso");
                validoOnedrive();
            }catch (UnsupportedOperationException e){
                // The activity itself is passed so the sign-in flow can present its screens from
                // it.
                application.createOneDriveClient(this, callback);

            }

    }

    /**
     * Records the OneDrive session locally as onedrivesesion si, so later launches pass
     * iraInicio's check without the button. It then re-runs validarCuenta, so the licence is read
     * again and iraInicio finds validadoOnedrive true.
     */
    private void validoOnedrive(){

        validadoOnedrive=true;
        linearonedrive.setVisibility(View.INVISIBLE);
        meTodo.setdbLocal(context,"onedrivesesion", "si");
        lblavisoonedrive.setText("Validado exitoso");
        mProgresoOnedrive.setVisibility(View.INVISIBLE);
        validarCuenta();
    }


    /**
     * Builds, without showing it, a dialog that collects company name, phone, owner name and
     * country and merges them with account values into usuarios/idUser/datos. updateChildren
     * touches only the listed keys, so other children of datos remain. On completion, successful
     * or not, it shows a toast, re-runs validarCuenta and closes.
     */
    public androidx.appcompat.app.AlertDialog registrarUserDialog(){
        androidx.appcompat.app.AlertDialog.Builder dialogbuilder=new androidx.appcompat.app.AlertDialog.Builder(inicioSecion.this);
        final View contactPopupView=getLayoutInflater().inflate(R.layout.reregistrar_usuario,null);
        final EditText txtnombreempresa= contactPopupView.findViewById(R.id.txtempresa);
        final EditText txttelefono=contactPopupView.findViewById(R.id.txttelefono);
        final EditText txtnombrepropietario=contactPopupView.findViewById(R.id.txtnombrepropietario);
        final EditText txtpais=contactPopupView.findViewById(R.id.txtpais);
        Button btnregistransesion=contactPopupView.findViewById(R.id.btn_fire);
        Button btncancarregistrarse=contactPopupView.findViewById(R.id.btn_cancel);
        dialogbuilder.setView(contactPopupView);
        final androidx.appcompat.app.AlertDialog alertDialog=dialogbuilder.create();
        btnregistransesion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The path is built at click time, so it uses whatever idUser holds when the user
                // saves.
                DatabaseReference dbregistrardatos=FirebaseDatabase.getInstance().getReference().
                        child("usuarios").
                        child(idUser).child("datos");
                HashMap<String, Object> datosRegiatro=new HashMap<>();
                datosRegiatro.put("correo",CORREO);
                datosRegiatro.put("nombre",txtnombrepropietario.getText().toString());
                datosRegiatro.put("contraseña",PASS);
                datosRegiatro.put("pais",txtpais.getText().toString());
                datosRegiatro.put("fecha",meTodo.fechaActual());
                datosRegiatro.put("fecharegistro",meTodo.fechaActual());
                datosRegiatro.put("rutagps","0");
                // The ip key receives the Android release string and idTelefono receives the
                // device manufacturer, as written here.
                datosRegiatro.put("ip", Build.VERSION.RELEASE);
                datosRegiatro.put("idTelefono",Build.MANUFACTURER);

                datosRegiatro.put("nombreEmpresa",txtnombreempresa.getText().toString());
                datosRegiatro.put("telefono",txttelefono.getText().toString());
                datosRegiatro.put("tienda","creartienda");
                datosRegiatro.put("ultimaconexion",meTodo.fechaActual());
                // Even empty inputs are stored as empty strings, so the next validarCuenta read
                // finds logo, nombreEmpresa and telefono present and does not reopen this dialog.
                datosRegiatro.put("logo","no");


                // onComplete fires on failure too, so validarCuenta runs again either way. If the
                // write failed, the datos read still lacks fields and reopens the profile flow.
                dbregistrardatos.updateChildren(datosRegiatro).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        meTodo.mensajeToast(context,"Datos actualizados");
                        validarCuenta();
                        alertDialog.dismiss();
                    }
                });


            }
        });

        btncancarregistrarse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        return alertDialog;

    }




    /**
     * Writes status text on the login layout, while mensasjeplas below writes to the splash label.
     */
    private void mensasjesesion(String texto){
        lblavisosesion.setText(texto);
    }
    private void mensasjeplas(String mensaje){
        lblnotificacionessplas.setText(mensaje);
    }
    /**
     * The request below does not depend on checkSelfPermission's result. It is made whenever
     * shouldShowRequestPermissionRationale returns false, and the catch swallows any exception
     * from these calls.
     */
    private void permisodeMemoriaExterna(){
        try {
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},mispermisos);
            }

        }catch (Exception e){
            //error el permiso ya se habia concedido
        }
    }
    private void crearcarpetadePrestaCOP() {
        // Creates a folder of that fixed name at the root of external storage when no directory of
        // that name exists. mkdir creates only the last path segment.
        File carpeta = new File(Environment.getExternalStorageDirectory() + "/PrestaCOP");
        boolean isCreada = carpeta.isDirectory();
        if (isCreada == false) {
            String ruta = Environment.getExternalStorageDirectory().toString();
            File miCarpeta = new File(ruta + "/PrestaCOP");
            miCarpeta.mkdir();
        }
    }
    /**
     * Attaches a listener on saldo/licencia that stays in place after this method returns;
     * Firebase also delivers the current value on attach. For each value it reads datos once for
     * correo and nombre. Any value other than 0 and -1 posts an accepted notice, -1 posts a
     * suspended one, and 0 posts nothing.
     */
    private void notificacionRemota(){
        try {
            final DatabaseReference cuenta = FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser);
            // on each change of the plan's licence (where the panel writes it), name and e-mail are read from datos
            cuenta.child("saldo").child("licencia").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot plan) {
                    cuenta.child("datos").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            try {
                                // The plan value comes from the outer snapshot captured by this
                                // inner callback. A missing correo or nombre throws, and the empty
                                // catch posts nothing.
                                String licencia=plan.getValue().toString();
                                String correo=dataSnapshot.child("correo").getValue().toString();
                                String nombre=dataSnapshot.child("nombre").getValue().toString();
                                if (!licencia.equals("0") && !licencia.equals("-1")){
                                    Intent intent = new Intent(getApplicationContext(), inicioSecion.class);
                                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one
                                    // PendingIntent, and notify id 0 below makes each new notice
                                    // replace the previous one rather than stack.
                                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                                            intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                                            .setSmallIcon(R.mipmap.suitcase)
                                            .setContentTitle("Usuario Aceptado").setContentText(nombre+" puedes usar la cuenta "+correo+" en PrestaCOP")
                                            .setAutoCancel(true)
                                            .setContentIntent(pendingIntent);

                                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    notificationManager.notify(0, builder.build());
                                }else if(licencia.equals("-1")){
                                    Intent intent = new Intent(getApplicationContext(), inicioSecion.class);
                                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                                            intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                                            .setSmallIcon(R.mipmap.suitcase)
                                            .setContentTitle("Usuario suspendido").setContentText(nombre+" tu cuenta "+correo+" fue suspendida!")
                                            .setAutoCancel(true)
                                            .setContentIntent(pendingIntent);

                                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    notificationManager.notify(0, builder.build());

                                }
                            }catch (Exception e){
                            }
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                        }
                    });
                }
                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
        }catch(Exception e){
        }
    }
    /**
     * Logs at warning level under one fixed tag, so these traces can be filtered together.
     */
    private void consola(String texto){
        Log.w("inicioSesion-------->",texto);
    }
    private void verDocumentacion(){
       meTodo.abrirEnlaceWeb(context,"https://ayuda.example/videos.html");
    }
    /**
     * Copies diaspagos, licencia and fecha from datos into saldo, together with the current
     * saldo/usd, and after a successful write deletes saldo/vencido and saldo/saldo. The datos
     * listener is persistent, so each later change to datos repeats the copy. If any of the three
     * fields is missing, toString throws and nothing is written.
     */
    private void ponerNuevaLicencia(){
        FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser).child("datos").
                addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        try {

                            String diaspagos=dataSnapshot.child("diaspagos").getValue().toString();
                            String licencia=dataSnapshot.child("licencia").getValue().toString();
                            String fecha=dataSnapshot.child("fecha").getValue().toString();

                            final DatabaseReference dbsaldo= FirebaseDatabase.getInstance().getReference().
                                    child("usuarios").child(idUser).child("saldo");
                            dbsaldo.child("usd").
                                    addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            String usd="0";
                                            if (dataSnapshot.exists()){
                                                 usd=dataSnapshot.getValue().toString();

                                                // Amounts above 30 are stored negated: usd 45
                                                // becomes -45, while 30 or 12.5 stay as read. With
                                                // no usd node, the value written is 0.
                                                if (Double.parseDouble(usd)>30){
                                                    usd="-"+usd;
                                                }
                                            }

                                            HashMap<String, Object> datossaldos = new HashMap<>();
                                            datossaldos.put("fecha",fecha);
                                            datossaldos.put("licencia",licencia);
                                            datossaldos.put("diaspagos",diaspagos);
                                            datossaldos.put("usd",usd);
                                            // The removals wait for the update's success, so a
                                            // failed update leaves vencido and saldo in place.
                                            dbsaldo.updateChildren(datossaldos).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    dbsaldo.child("vencido").removeValue();
                                                    dbsaldo.child("saldo").removeValue();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                        }
                                    });


                        }catch (Exception e){}
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Copies per-route settings from rutas/name/datos to inforutas/name/datos. A first single read
     * lists the routes and keeps those whose datos has a cobrador. Then one read per kept route
     * fills defaults for absent fields and merges the result with updateChildren.
     */
    private void pasarRutas(){

        final DatabaseReference db=FirebaseDatabase.getInstance().getReference().child("usuarios").
                child(idUser);
        db.child("rutas").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The child count check guards the do-while, whose first i.next() would throw on
                // an empty iterator.
                if (dataSnapshot.getChildrenCount()>0){
                    //lista de rutas

                    Iterator<DataSnapshot> i =dataSnapshot.getChildren().iterator();
                    List<DataSnapshot> ds = new ArrayList<>(); //ds for dataSanpshot
                    List<Rutas>rutas=new ArrayList<>();
                    do{ds.add(i.next());
                        try{
                            // A route without datos/cobrador throws before rutas.add, so it is
                            // skipped entirely rather than copied with the default.
                            final String nameruta= ds.get(ds.size()-1).getKey();
                            final String cobrador=ds.get(ds.size()-1).child("datos").
                                    child("cobrador").getValue().toString();
                            rutas.add(new Rutas(nameruta,cobrador));

                        }catch (Exception e){}

                    }while(i.hasNext());


                    //ahora optenemos la info de cada ruta
                    int idnode=0;
                    // idnode advances together with n, so each iteration reads the route at the
                    // same index. The name is captured in a final local because the callback runs
                    // after the loop has moved on.
                    for (int n=0; n<rutas.size(); n++)
                    {
                        final String nameruta=rutas.get(idnode).getNombre();
                        Log.w("bucle ", " "+nameruta+" de "+rutas.size()  );

                        db.child("rutas").child(nameruta).child("datos").
                                addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.exists()){

                                            try {
                                                // Each field has its own try, so one missing child
                                                // only falls back to its default instead of skipping
                                                // the route: a dash for the change markers, Ninguno
                                                // for cobrador, a fixed placeholder for idtelefono,
                                                // si for liquidacion and true for the two flags.
                                                String cambiosmovil="-";
                                                try{
                                                    cambiosmovil=dataSnapshot.child("cambiosmovil").getValue().toString();
                                                }catch (Exception e){}
                                                String cambiosweb="-";
                                                try{
                                                    cambiosweb=dataSnapshot.child("cambiosweb").getValue().toString();
                                                }catch (Exception e){}
                                                String cobrador="Ninguno";
                                                try{
                                                    cobrador=dataSnapshot.child("cobrador").getValue().toString();
                                                }catch (Exception e){}
                                                String idtelefono="xxyy";
                                                try{
                                                    idtelefono=dataSnapshot.child("idtelefono").getValue().toString();
                                                }catch (Exception e){}
                                                String liquidacion="si";
                                                try{
                                                    liquidacion=dataSnapshot.child("liquidacion").getValue().toString();
                                                }catch (Exception e){}
                                                String restriccionhora="true";
                                                try{
                                                    restriccionhora=dataSnapshot.child("restriccion").getValue().toString();
                                                }catch (Exception e){}
                                                String sesion="true";
                                                try{
                                                    sesion=dataSnapshot.child("sesion").getValue().toString();
                                                }catch (Exception e){}

                                                //pasaremos los  datos

                                                HashMap<String, Object> datos=new HashMap<>();
                                                datos.put("cambiomovil",cambiosmovil);
                                                datos.put("cambiosweb",cambiosweb);
                                                datos.put("cobrador",cobrador);
                                                datos.put("idtelefono",idtelefono);
                                                datos.put("liquidacion",liquidacion);
                                                datos.put("restriccion",restriccionhora);
                                                datos.put("sesion",sesion);

                                                // updateChildren merges, so other keys already under
                                                // inforutas/name/datos are kept.
                                                db.child("inforutas").child(nameruta).
                                                        child("datos").updateChildren(datos);

                                            }catch(Exception e){
                                                Log.w("bucle ", " error "+e.toString()  );
                                            }


                                        }else{
                                            Log.w("bucle ", " No encontro datos a la ruta "+nameruta  );
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                        meTodo.mensajeToast(context,"Error en la base de datos "+databaseError.toString());
                                    }
                                });


                        idnode++;

                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
    /**
     * Shows a dialog that is not cancelable, so back or an outside touch does not close it;
     * clicking a button closes it. It stores its builder in the shared dialog field, replacing any
     * earlier one.
     */
    private  void mensajedesininternet(String strtitulo,String strmensaje,String btntexto){

        dialog=new AlertDialog.Builder(inicioSecion.this);
        dialog.setTitle(strtitulo);
        dialog.setMessage(strmensaje);
        dialog.setCancelable(false);
        dialog.setPositiveButton(btntexto, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.setNeutralButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.create().show();
    }
    /**
     * Reports connected only when an active network exists and isConnected is true for it. With no
     * active network, as in airplane mode, it returns false.
     */
    private boolean InternetActivado() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (isConnected) {
            return true;
        } else{
            return false;
        }
    }
    /**
     * Builds a run of dots meant to centre mensaje within 32 characters. Length 20 gives (32-20)/2
     * = 6 dots; length 31 gives 0 and length 40 gives -4, but the do-while still adds one dot in
     * both cases. A null mensaje throws before the loop, and the catch returns the empty string.
     */
    private String ponerpuntos(String mensaje){
        String puntos="";
        int cantidadespacios;
        try{
            int cantidadcaracteres=mensaje.length();
            int cantidaddeseada=32;
            cantidadespacios=(cantidaddeseada-cantidadcaracteres)/2;

            //siempre se pone al menos un caracter
            int i=0;
            do {
                puntos+=".";
            } while (++i<cantidadespacios);
        }catch (Exception e){

        }

        return puntos;
    }
    /**
     * Same rule as ponerpuntos but with spaces: length 10 gives 11 spaces, and any non-null text
     * gets at least one.
     */
    private String ponerespacio(String mensaje){
        String puntos="";
        int cantidadespacios;
        try{
            int cantidadcaracteres=mensaje.length();
            int cantidaddeseada=32;
            cantidadespacios=(cantidaddeseada-cantidadcaracteres)/2;

            //siempre se pone al menos un caracter
            int i=0;
            do {
                puntos+=" ";
            } while (++i<cantidadespacios);
        }catch (Exception e){

        }

        return puntos;
    }
    /**
     * Centres within 16 characters: length 6 gives 5 spaces, and length 16 or more still gives
     * one.
     */
    private String ponerespacioNombre(String mensaje){
        String puntos="";
        int cantidadespacios;
        try{
            int cantidadcaracteres=mensaje.length();
            int cantidaddeseada=16;
            cantidadespacios=(cantidaddeseada-cantidadcaracteres)/2;


            //siempre se pone al menos un caracter
            int i=0;
            do {
                puntos+=" ";
            } while (++i<cantidadespacios);
        }catch (Exception e){

        }

        return puntos;
    }

    /**
     * Stamps datos/ultimaconexion with meTodo.fechaActual. No completion listener is attached, so
     * a failed write goes unreported.
     */
    private void registrarConexion(){

        FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser).child("datos").child("ultimaconexion").setValue(meTodo.fechaActual());


    }



    /**
     * Attaching here pairs with the removal in onStop, so the listener reacts only while the
     * screen is started. Each attach triggers an immediate callback, so returning to this screen
     * re-runs validation for a signed-in user.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Returning here keeps the null mauthListener left by onCreate's ELIMINANDO path away from
        // addAuthStateListener.
        if (ELIMINANDO==true){
            return;
        }
        FirebaseAuth.getInstance().addAuthStateListener(mauthListener);

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (ELIMINANDO==true){
        return;
    }
        // The null check also covers the case where ELIMINANDO was set during onCreate and cleared
        // before this stop.
        if(mauthListener!=null){
            FirebaseAuth.getInstance().removeAuthStateListener(mauthListener);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (ELIMINANDO==true){
            return;
        }
        //el listener de sesion ya lo registro onStart, y onStop lo quita

        //verificamos sesion:
        try {
            // Refreshes idUser on every resume so a sign-in that finished elsewhere is picked up.
            // With no user, the throw is swallowed and the old value remains.
            mAuth		=FirebaseAuth.getInstance();
            idUser =mAuth.getCurrentUser().getUid();
        }catch (Exception e){}

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try{
            // A first back press finishes this instance and starts a new one, so back never leaves
            // this screen. The method returns true for every key, so no key event reaches the
            // default handling unless something here throws.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                finish();
                Intent a = new Intent(context, inicioSecion.class);
                startActivity(a);
            }
            return true;
        }catch(Exception e){
            return super.onKeyDown(keyCode, event);
        }
    }
}
