/*
 * Runs the sign-up screen. Field watchers flag short input and reveal the policy checkbox once the
 * phone has more than five characters, and ticking that box reveals the register button. On
 * submit, crearUser checks each field in turn and refuses if this device's id or IP matches values
 * saved locally by an earlier sign-up; otherwise it creates a Firebase Auth account. That step's
 * completion sets idUser, which registrarUsuario, notificacionRemota and mirarSiActivarYA use to
 * build their usuarios/<uid> paths. registrarUsuario writes the saldo and datos nodes, and only
 * after datos is saved does the rest run.
 */
package colombia.ancorp.prestacop;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class registrarUsario extends AppCompatActivity {

    /**
     * Assigned only inside the successful account-creation callback, just before registrarUsuario
     * runs, so it is null until then.
     */
    private FirebaseAuth                             mAuth;
    private TextView                                 lblcorreo            , lblnombreempresa      , lblnombre          ,
                                                     lblcontraseña        , lbltelefono, lblpais  , lblverpoliticas;
    private CheckBox                                 politicas;
    private EditText                                 txtcorreo            , txtnombreempresa      , txtnombre  ,
                                                     txtcontraseña        , txttelefono, txtpais;
    private ProgressBar                              progreso;
    private Button                                   btnregistrarusuario;
    /**
     * Both are filled from the signed-in user after account creation succeeds; idUser must be set
     * before registrarUsuario, notificacionRemota or mirarSiActivarYA build their database paths.
     */
    private String                                   correoUser           , idUser;
    /**
     * Holds this activity so the anonymous listeners below can show alerts and close the keyboard
     * without naming the outer class.
     */
    private Context                                  context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these two calls have to stay
        // ahead of the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_registrar_usario);
        context          =                                                          this;
        BaseApplication manejoWifi                                       =         ((BaseApplication) getApplication());
        manejoWifi.goToWifiSettingsIfDisconnected();
        lblcorreo        =    (TextView) findViewById(R.id.lblcorreoregistrar);
        lblnombre        =    (TextView) findViewById(R.id.lblnombreregistrar);
        lblcontraseña    =    (TextView) findViewById(R.id.lblcontraseñaregistrar);
        lblpais          =    (TextView) findViewById(R.id.lblpaisregistrar);
        lblnombreempresa =    (TextView) findViewById(R.id.lblnombreempresaregistrar);
        lbltelefono      =    (TextView) findViewById(R.id.lbltelefonoregistrar);
        politicas        =  (CheckBox)   findViewById(R.id.aceptarpoliticas);
        lblverpoliticas  =    (TextView) findViewById(R.id.lblverpoliticas);
        txtcorreo        =   (EditText) findViewById(R.id.txtcorreoregistrar);
        txtnombre        =   (EditText) findViewById(R.id.txtnombreregistrar);
        txtcontraseña    =   (EditText) findViewById(R.id.txtcontraseñaregistrar);
        txtpais          =   (EditText) findViewById(R.id.txtpaisregistrar);
        txtnombreempresa =   (EditText) findViewById(R.id.txtnombreempresaregistrar);
        txttelefono      =   (EditText) findViewById(R.id.txttelefonoregistrar);
        btnregistrarusuario = (Button)  findViewById(R.id.btnregistrarusuarioregistrar);
        progreso            = (ProgressBar) findViewById(R.id.progresoregistrarusuario);
        // The spinner stays hidden until a submission starts and is hidden again on every
        // completion or failure path.
        progreso.setVisibility(View.INVISIBLE);

        txtnombre.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            //Aqui capturo el string.length
            String txttamañonombre = txtnombre.getText().toString();
            int  tamañonombre = txttamañonombre.length();
        }
        });
        txtcontraseña.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //Aqui capturo el string.length
                String txttamañocontr = txtcontraseña.getText().toString();
                int  tamañocontra = txttamañocontr.length();
                // Six characters is the threshold: at length 3, faltan is 6 - 3 = 3 and the field
                // shows "Faltan 3 caracteres"; at six or more this watcher sets no error.
                if (tamañocontra <= 5){
                    int faltan = 6 - tamañocontra;
                    txtcontraseña.setError("Faltan "+faltan+" caracteres");
                }
            }
        });
        txtpais.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //Aqui capturo el string.length
                String txttamañocontr = txtpais.getText().toString();
                int  tamañocontra = txttamañocontr.length();
                // At length 2, faltan is 4 - 2 = 2, giving "Faltan 2 caracteres"; four or more
                // characters set no error here.
                if (tamañocontra <= 3){
                    int faltan = 4 - tamañocontra;
                    txtpais.setError("Faltan "+faltan+" caracteres");
                }
            }
        });
        txtnombreempresa.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            //Aqui capturo el string.length
            String txttamaño = txtnombreempresa.getText().toString();
            int  tamañotxt = txttamaño.length();
            // Same four-character rule as the country field, e.g. an empty name gives "Faltan 4
            // caracteres".
            if (tamañotxt <= 3){
                    int faltan = 4 - tamañotxt;
                    txtnombreempresa.setError("Faltan "+faltan+" caracteres");
                }
            }
        });
        txttelefono.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //Aqui capturo el string.length
                String txttamaño = txttelefono.getText().toString();
                int  tamañotxt = txttamaño.length();
                // This field gates the rest of the form: past five characters, the policy checkbox
                // and its link become visible. Nothing in this file hides them again, so deleting
                // digits afterwards only brings back the error text.
                if (tamañotxt > 5){
                    politicas.setVisibility(View.VISIBLE);
                    lblverpoliticas.setVisibility(View.VISIBLE);
                }else{
                    // At length 4, faltan is 6 - 4 = 2, so the hint reads "Faltan 2 caracteres".
                    int faltan = 6 - tamañotxt;
                    txttelefono.setError("Faltan "+faltan+" caracteres");
                }

            }
        });

        //AL hacer clic en las politicas aparece el boton registrar
        politicas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The register button is only reachable through this checkbox, and unticking it
                // hides the button again, so a submission needs a ticked box.
                if (politicas.isChecked()){
                    //la accion que debe realizar si se activa
                    btnregistrarusuario.setVisibility(View.VISIBLE);
                }else {
                    //la accion que se debe realizar si se desactiva
                    btnregistrarusuario.setVisibility(View.INVISIBLE);
                }
            }
        });

        btnregistrarusuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                crearUser();
            }
        });
        //ir a politicas
        lblverpoliticas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iraPoliticas();
            }
        });
    }

    private void crearUser(){
        try {
            // The keyboard is closed first so alerts and field errors are not hidden behind it.
            meTodo.cerrarTeclado(context,txtpais);
            //obtengo los datos de los txt
            String correo = txtcorreo.getText().toString().trim();
            String nombre = txtnombre.getText().toString().trim();
            String contrasena = txtcontraseña.getText().toString().trim();
            String pais = txtpais.getText().toString().trim();
            String nombreempresa = txtnombreempresa.getText().toString().trim();
            String telefono = txttelefono.getText().toString().trim();

            // Format validation runs before everything else and returns early, so an empty or
            // malformed address never reaches the length checks below.
            if (!validarEmail(correo)) {
                txtcorreo.setError("Email no válido");
                return;
            }

            // The checks are nested in a fixed order: email, name, password, country, company,
            // phone. Only the first one that fails sets an error. For example, a valid email with
            // a four-character password marks only the password field, even if the phone is also
            // too short.
            if (correo.length() > 4 ){
                if (nombre.length()>0){
                    if (contrasena.length() > 5){
                        if (pais.length() > 3){
                            if (nombreempresa.length() > 4){
                                if (telefono.length() > 4){

                        String telefonoActual = meTodo.idTelefono(this);
                        String telefonoLocal = meTodo.getdbLocal(this,"idTelefono");
                        String ipActual = meTodo.ip();
                        String iplocal = meTodo.getdbLocal(this,"ip");
                        if (telefonoActual.equals(telefonoLocal) || ipActual.equals(iplocal)){
                            meTodo.mensajeAlerta(this,"No se puede registrar!", "Usted ya registro un usuario, si quiere activarlo rapido escribanos a WhatsApp");
                        }else {

                            // Re-reads the same trimmed email and password text that the checks
                            // above approved, and passes it to Firebase Auth.
                            String correorg = txtcorreo.getText().toString().trim();
                            String contraseñarg = txtcontraseña.getText().toString().trim();
                            progreso.setVisibility(View.VISIBLE);
                            // Hiding the button while the request is in flight prevents a second
                            // submission. It is shown again only on the failure branch.
                            btnregistrarusuario.setVisibility(View.INVISIBLE);
                            FirebaseAuth.getInstance().createUserWithEmailAndPassword(correorg,contraseñarg)
                                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                        @Override
                                        public void onComplete(@NonNull Task<AuthResult> task) {
                                            if (task.isSuccessful()){

                                                progreso.setVisibility(View.INVISIBLE);
                                                //AQUI SE RECOJE LOS DATOS DEL USUARIO CREADO
                                                mAuth                           = FirebaseAuth.getInstance();
                                                // After a successful createUserWithEmailAndPassword,
                                                // the new account is the current user, so its uid
                                                // and email are read from there.
                                                idUser                          = mAuth.getCurrentUser().getUid();
                                                correoUser                      = mAuth.getCurrentUser().getEmail();
                                                // The originally captured values are passed on, not
                                                // the Auth user's email, so the stored correo is the
                                                // form text, lowercased later.
                                                registrarUsuario(correo,nombre,contrasena,pais,nombreempresa,telefono);

                                            }else {
                                                progreso.setVisibility(View.INVISIBLE);
                                                btnregistrarusuario.setVisibility(View.VISIBLE);
                                                // The exception is turned into a string code so the
                                                // switch can branch on known Firebase error names.
                                                String errorCode = meTodo.codigoError(task.getException());
                                                switch (errorCode) {

                                                    case "ERROR_INVALID_EMAIL":
                                                        meTodo.mensajeAlerta(context,"Correo invalido","Escriba un correo valido");
                                                        txtcorreo.setError("Correo invalido");
                                                        txtcorreo.requestFocus();
                                                        break;

                                                    case "ERROR_EMAIL_ALREADY_IN_USE":
                                                        meTodo.mensajeAlerta(context,"Correo en uso","Este correo ya esta registrado en nuestra base de datos");
                                                        txtcorreo.setError("La dirección de correo ya esta en uso");
                                                        txtcorreo.requestFocus();
                                                        break;

                                                    // Any other code is shown to the user verbatim
                                                    // inside the alert text.
                                                    default:
                                                        meTodo.mensajeAlerta(context,"Alerta","No se pudo registrar " + errorCode);

                                                }
                                            }
                                        }
                                    });
                        }
                                }else {
                                    // Reached when the phone has five or fewer characters after
                                    // trimming.
                                    txttelefono.setError("El telefono debe ser mas de 5 numeros");
                                }
                            }else {
                                txtnombreempresa.setError("El nombre debe tener maximo de 5 letras");
                            }
                        }else {
                            txtpais.setError("El pais debe tener mas de 3 letras");
                        }
                    }else {
                        txtcontraseña.setError("La contraseña debe tener como minimo 6 caracteres");
                    }
                }else {
                    txtnombre.setError("Escriba un nombre valido");
                }
            }else {
                txtcorreo.setError("Escriba un correo valido");
            }
        }catch (Exception e){
            Log.e("FALLA----------->",e.toString());
            progreso.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Needs idUser already set, because both database paths hang off usuarios/<idUser>. Expects to
     * be called only from the successful Auth completion.
     */
    private void registrarUsuario(String correo, String nombre, String contrasena, String pais, String nombreempresa, String telefono){
        try {

            //instancio la base de datos en la direccion usuarios
            DatabaseReference dbregistrar                                                  = FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser).child("datos");
            //creao un mapa para ir escribiendo en esa direccion
            Map<String, Object> map                                                        = new HashMap<>();
            // Only the stored copy is lowercased; the Auth account keeps the case the user typed.
            map.put("correo",                                            correo.toLowerCase());
            map.put("nombre",                                                             nombre);
            map.put("contraseña",                                                     contrasena);
            map.put("pais",                                                                 pais);
            // fecharegistro and ultimaconexion both take the current date, so a new account starts
            // with its last connection equal to its creation date.
            map.put("fecharegistro",                                        meTodo.fechaActual());
            map.put("rutagps",                                                                 "0");
            map.put("ip",                                  Build.VERSION.RELEASE);
            map.put("idTelefono",                                          Build.MANUFACTURER);
            map.put("nombreEmpresa",                                             nombreempresa);
            map.put("telefono",                                                         telefono);
            map.put("tienda",                                                                   "-");
            map.put("ultimaconexion",                                       meTodo.fechaActual());
            map.put("logo",                                                                    "no");
            // The spinner is shown again here because the caller hid it before starting these
            // writes.
            progreso.setVisibility(View.VISIBLE);
            //el plan de la cuenta nueva, donde lo leen el inicio de sesion y el panel: sin activar
            Map<String, Object> saldo                                                      = new HashMap<>();
            saldo.put("licencia",                                                              "0");
            saldo.put("diaspagos",                                                             "0");
            saldo.put("fecha",                                              meTodo.fechaActual());
            saldo.put("usd",                                                                   "0");
            // getParent of usuarios/<uid>/datos is usuarios/<uid>, so saldo is written as a
            // sibling of datos. Its result is not awaited, so it completes independently of the
            // datos write below.
            dbregistrar.getParent().child("saldo").setValue(saldo);

            // Everything that follows depends on this write only. The saldo write's outcome does
            // not affect it.
            dbregistrar.setValue(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    progreso.setVisibility(View.INVISIBLE);
                    // On failure it returns before the local IP and device markers are saved, so
                    // the duplicate check in crearUser will not block a retry from this device.
                    if (!task.isSuccessful()) {
                        meTodo.mensajeAlerta(context,"Alerta","No se pudo registrar " + task.getException());
                        return;
                    }
                    // Sends the verification email to the now signed-in user; its own callback
                    // shows a separate alert.
                    verificarCuenta();

                    meTodo.setdbLocal(getApplicationContext(),"ip",meTodo.ip());
                    meTodo.setdbLocal(getApplicationContext(),"idTelefono",meTodo.idTelefono(getApplicationContext()));

                    //se activa una notificacion cuando la licencia del usuario se activa en firebase
                    notificacionRemota();

                    //LE PONGO LA MARCA AL NOMBRE DE LA EMPRESA
                    meTodo.setdbLocal(getApplicationContext(),"nombreempresa",ponerpuntos() + nombreempresa + ponerpuntos());
                    //le pongo espacio al nuemro para imprimir
                    meTodo.setdbLocal(getApplicationContext(),"telefonoempresa",ponerespacio() + telefono + ponerespacio());

                    //se hizo el registro
                    meTodo.mensajeAlerta(context,"Registro exitoso!", "Exelente ya tienes la cuenta, ahora ve atras y inicia sesion");
                    //si aqui se activa la cuenta ya se puede iniciar secion
                    mirarSiActivarYA();
                }
            });
        }catch (Exception e){

        }
    }

    private void verificarCuenta(){
        String correoverificar = lblcorreo.getText().toString();
        // Relies on a signed-in user, which is only guaranteed when this is called from the
        // registration completion.
        FirebaseAuth.getInstance().getCurrentUser().sendEmailVerification()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // The alert runs on completion whether or not the send succeeded, and
                        // shows the text read from lblcorreo at call time.
                        meTodo.mensajeAlerta(context,"CORREO ENVIADO","Entra al correo "+correoverificar+" y verifica la cuenta, esto te ayudara para la futura vercion web");
                    }
                });
    }

    /**
     * Performs a single read of notificaciones; nothing here listens for later changes to that
     * node.
     */
    private void mirarSiActivarYA(){
        //si el registro en notificaciones es 1 se activa la licencia del usuario
        final DatabaseReference dbregistrar = FirebaseDatabase.getInstance().getReference();
        dbregistrar.child("notificaciones").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // String.valueOf turns a missing node into "null", so absent or non-"1" values
                    // leave the licence untouched.
                    String redirigir = String.valueOf(snapshot.child("registro").getValue());
                    if(redirigir.equals("1")) {
                        // Setting licencia to "1" is what fires the licence listener attached in
                        // notificacionRemota, which then posts the notification.
                        dbregistrar.child("usuarios").child(idUser).child("saldo").child("licencia").setValue("1");
                        meTodo.mensajeAlerta(context,"CUENTA ACTIVADA!", "Se activo esta cuenta por mucha afluencia de usarios al servidor, ya puedes inicar secion");

                    }
                }
                @Override
                public void onCancelled(DatabaseError error) {
                }
            });
        }

    /**
     * getOneDriveClient throws UnsupportedOperationException when no client can be returned. In
     * that case a new client is created with a callback whose success handler does nothing.
     */
    private void verificarOneDrive() {
        BaseApplication one   = ((BaseApplication) getApplication());
        DefaultCallback callback= new DefaultCallback<Void>(getApplicationContext()) {
            @Override
            public void success(Void result) {
            }
        };

        try {
            one.getOneDriveClient();
        } catch (UnsupportedOperationException e) {
            one.createOneDriveClient(this,callback);
        }
    }

    private void notificacionRemota(){
        try {
            final DatabaseReference cuenta = FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser);
            // on each change of the plan's licence (where the panel writes it), name and e-mail are read from datos
            cuenta.child("saldo").child("licencia").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot plan) {
                    // Each licence event triggers a fresh one-time read of datos, so the name and
                    // email shown come from the latest stored values.
                    cuenta.child("datos").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            try {
                                // A null licence or a missing correo or nombre throws here, and
                                // the empty catch below silently skips the notification.
                                String activacion = plan.getValue().toString();
                                String coreo = snapshot.child("correo").getValue().toString();
                                String nombre = snapshot.child("nombre").getValue().toString();
                                // Any value other than "0" counts as accepted; for example, "1"
                                // set by mirarSiActivarYA produces the notification.
                                if (!activacion.equals("0")) {

                                    Intent intent = new Intent(getApplicationContext(), inicioSecion.class);
                                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one
                                    // PendingIntent, updating its extras, for each notification
                                    // posted here.
                                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                                            intent, PendingIntent.FLAG_UPDATE_CURRENT);

                                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                                            .setSmallIcon(R.mipmap.suitcase)
                                            .setContentTitle("Usuario Aceptado")
                                            .setContentText(nombre + " puedes usar la cuenta " + coreo + " en PrestaCOP")
                                            .setAutoCancel(true)
                                            .setContentIntent(pendingIntent);

                                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    // Notification id 0 is reused, so each new acceptance replaces
                                    // the previous notification instead of stacking.
                                    notificationManager.notify(0, builder.build());
                                }
                            }catch (Exception e){

                            }
                        }
                        @Override
                        public void onCancelled(DatabaseError error) {
                        }
                    });
                }
                @Override
                public void onCancelled(DatabaseError error) {
                }
            });
        }catch (Exception e){

        }
    }

    /**
     * Builds the padding placed on each side of the company name for a 32-character line, using
     * the field's current untrimmed length.
     */
    private String ponerpuntos() {
        String mensaje    = "";
        try {
            int    largoTexto = txtnombreempresa.getText().toString().length();
            int    tamañoBarra = 32;
            // Integer division truncates: a length of 31 gives (32 - 31) / 2 = 0, and a length of
            // 40 gives (32 - 40) / 2 = -4.
            int    final_tamaño = (tamañoBarra - largoTexto) / 2;
            // siempre se pone al menos un punto
            int    i = 0;
            // The do-while always appends at least one dot, so the two cases above, and any name
            // of 31 or more characters, still get exactly one. A length of 10 gives 11.
            do {
                mensaje += ".";
                i++;
            } while (final_tamaño > i);
        }catch (Exception e){}
        return mensaje;
    }

    /**
     * Uses the same arithmetic as ponerpuntos with spaces. It measures the company name field, not
     * the phone, so the phone's padding equals the company name's.
     */
    private String ponerespacio() {
        String mensaje    = "";
        try {
            int    largoTexto = txtnombreempresa.getText().toString().length();
            int    tamañoBarra = 32;
            int    final_tamaño = (tamañoBarra - largoTexto) / 2;
            // siempre se pone al menos un espacio
            int    i = 0;
            do {
                mensaje += " ";
                i++;
            } while (final_tamaño > i);
        }catch (Exception e){}
        return mensaje;
    }

    /**
     * Opens the policy page in whichever app handles web links, through an implicit ACTION_VIEW
     * intent.
     */
    private void iraPoliticas(){
        String url = "https://help.example/politicas.html";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
    /**
     * Matches the whole string against the platform's email pattern, so an empty string or an
     * address with spaces returns false.
     */
    private boolean validarEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
