/*
 * Shows the signed-in user's account record from the Firebase Realtime Database and lets the user
 * change the password, change the email, send a verification email or delete the account. Each of
 * these actions except the verification email first signs in again with FirebaseAuth, using the
 * stored address CORREO and a password the user types. Only when that sign-in succeeds does it go
 * on to a confirmation or the update itself. cargardatos fills CONTRASEÑA_VIEJA and CORREO, which
 * the later flows read, and it runs again after a successful password or email change to refresh
 * the labels. The user's node is found under usuarios by the static inicio.id.
 */
package colombia.ancorp.prestacop.Ajustes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.inicio;
import colombia.ancorp.prestacop.meTodo;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.regex.Pattern;

public class miCuenta extends AppCompatActivity {

    private Button btncambiarcontraseña,btncambiarcorreo,btneliminarcuenta,btnverificar;
    private EditText txtcontraseñaantigua,txtcontraseña,txtcorreo,txtcontraseñaantigua2;
    private ProgressBar progreso;
    /**
     * CONTRASEÑA_VIEJA holds the password as stored in datos/contraseña, and CORREO holds the
     * address used for every sign-in in this screen, copied from inicio.correo; both stay null
     * until the first datos read completes.
     */
    private String CONTRASEÑA_VIEJA,CORREO;
    private TextView lblestadocuenta,lbldiasrestantes,lblcorreo,lblidunico,lblfecharegistrado,
            lblempresa,lbltelefono,lblestadoverificado,lblletrasverificar;
    private Context context;
    /**
     * Reassigned to FirebaseAuth.getInstance() after each successful sign-in; used for the sign-in
     * calls and for the verified-email check in cargardatos.
     */
    private FirebaseAuth mAuth;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws, so
        // these two steps stay ahead of the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_mi_cuenta);
        mAuth=FirebaseAuth.getInstance();
        context=this;


        btncambiarcontraseña=(Button)findViewById(R.id.btnmicuentacambiarcontraseña);
        btncambiarcorreo=(Button)findViewById(R.id.btnmicuentacambiarcorreo);
        btneliminarcuenta=(Button)findViewById(R.id.btnmicuentaeliminarruta);
        btnverificar=(Button)findViewById(R.id.btnverificarcuenta);

        txtcontraseñaantigua=(EditText)findViewById(R.id.txtmicuentacontraseñaantigua);
        txtcontraseña=(EditText)findViewById(R.id.txtmicuentacontraseña);
        txtcontraseñaantigua2=(EditText)findViewById(R.id.txtmicuentacontraseñaantigua2);
        txtcorreo=(EditText)findViewById(R.id.txtmicuentacorreo);

        lblestadocuenta=(TextView)findViewById(R.id.lblmicuentaestado);
        lbldiasrestantes=(TextView)findViewById(R.id.lblmicuentadiasrestantes);
        lblcorreo=(TextView)findViewById(R.id.lblmicuentacorreo);
        lblidunico=(TextView)findViewById(R.id.lblmicuentaid);
        lblfecharegistrado=(TextView)findViewById(R.id.lblmicuentafechacreada);
        lblempresa=(TextView)findViewById(R.id.lblmicuentanombreempresa);
        lbltelefono=(TextView)findViewById(R.id.lblmicuentatelefono);
        lblestadoverificado=(TextView)findViewById(R.id.lblestadoverificado);
        lblletrasverificar=(TextView)findViewById(R.id.lblletrasverificar);
        progreso=(ProgressBar)findViewById(R.id.progresomicuenta);



        btncambiarcontraseña.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validarDatos();
            }
        });

        btncambiarcorreo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmarcambiarCorreo();
            }
        });

        btneliminarcuenta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmarEliminar();
            }
        });

        btnverificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verificarCuenta();
            }
        });

        // Started last so that every view it writes to is already bound by the findViewById calls
        // above.
        cargardatos();


    }
    /**
     * Reads usuarios/<inicio.id>/datos once, fills the labels and shared fields, then starts a
     * second one-shot read of the saldo child for the licence and remaining-days labels; the
     * progress bar stays visible until the first read returns.
     */
    private void cargardatos(){

        progreso.setVisibility(View.VISIBLE);
        final DatabaseReference dbestadoclientes=FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id);
        dbestadoclientes.child("datos").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                progreso.setVisibility(View.INVISIBLE);
                // Each of these datos children must exist: a missing one makes getValue() return
                // null and toString() throw inside this callback, leaving the screen half filled.
                String fecharegistro = dataSnapshot.child("fecharegistro").getValue().toString();
                final String correo = dataSnapshot.child("correo").getValue().toString();
                // Kept for cambiarCorreo, which signs in with this stored value instead of a typed
                // password.
                CONTRASEÑA_VIEJA=dataSnapshot.child("contraseña").getValue().toString();
                CORREO= inicio.correo;
                String nombreempresa=dataSnapshot.child("nombreEmpresa").getValue().toString();
                String telefono=dataSnapshot.child("telefono").getValue().toString();

                // Nested so it starts only after datos has arrived; its callback may run after the
                // labels set below, so the licence and days labels can fill in a moment later than
                // the others.
                dbestadoclientes.child("saldo").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        if (dataSnapshot.exists()) {
                            String fecha = dataSnapshot.child("fecha").getValue(String.class);
                            // Both diaspagos and licencia must hold integer text; any other
                            // content makes parseInt throw NumberFormatException.
                            int pagos = Integer.parseInt(dataSnapshot.child("diaspagos").getValue().toString());
                            int licencia = Integer.parseInt(dataSnapshot.child("licencia").getValue().toString());

                            String licenc = "";

                            // Licence codes map as 3 to ORO and 2 to BRONCE, and any other number,
                            // such as 1 or 0, shows GRATIS.
                            if (licencia == 3) {
                                licenc = "ORO";
                            } else if (licencia == 2) {
                                licenc = "BRONCE";
                            } else {
                                licenc = "GRATIS";
                            }

                            // Remaining days are diaspagos minus what meTodo.diasCorridos returns
                            // for fecha, floored at zero; for example 30 paid days with 12
                            // returned gives 18, while 30 with 45 gives -15, which the check below
                            // turns into 0.
                            int restantes = pagos - meTodo.diasCorridos(fecha);
                            if (restantes < 0) {
                                restantes = 0;
                            }
                            lblestadocuenta.setText(licenc);
                            lbldiasrestantes.setText(String.valueOf(restantes));
                        }else {
                            lblestadocuenta.setText("-");
                            lbldiasrestantes.setText("-");
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
                lblcorreo.setText(correo);
                lblidunico.setText(inicio.id);
                lblfecharegistrado.setText(fecharegistro);
                lblempresa.setText(nombreempresa);
                lbltelefono.setText(telefono);
                // The action buttons are made visible only here, after CORREO and CONTRASEÑA_VIEJA
                // have been set above.
                btncambiarcontraseña.setVisibility(View.VISIBLE);
                btncambiarcorreo.setVisibility(View.VISIBLE);
                btneliminarcuenta.setVisibility(View.VISIBLE);


                //validadr cuenta si esta o no verificada
                if (mAuth.getCurrentUser().isEmailVerified()) {
                    lblestadoverificado.setText("CUENTA VERIFICADA");
                    lblestadoverificado.setTextColor(getResources().getColor(R.color.colorAccent));
                } else {
                    lblestadoverificado.setText("CUENTA NO VERIFICADA");
                    lblestadoverificado.setTextColor(getResources().getColor(R.color.rojo));
                    lblletrasverificar.setVisibility(View.VISIBLE);
                    btnverificar.setVisibility(View.VISIBLE);
                }

            }

            // If the datos read is cancelled, nothing happens: the progress bar stays visible and
            // the labels and buttons keep their layout state.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }
    //-----------------CAMBIAR contraseña------------------------------------------------------------------------------
    private void validarDatos() {

        // Checks the old password by signing in again as CORREO with txtcontraseñaantigua. Success
        // leads to the confirmation dialog, and each known failure code gets its own alert.
        try {
            String correo=CORREO;
            String contraseña=txtcontraseñaantigua.getText().toString().trim();


            // This local ProgressDialog shadows the progreso ProgressBar field and is dismissed in
            // the callback on every outcome.
            final ProgressDialog progreso=new ProgressDialog(context);
            progreso.setMessage("Validando usuario "+correo);
            progreso.create();
            progreso.show();
            // Signing in again gives a fresh sign-in, which Firebase needs before it accepts
            // sensitive updates such as updatePassword.
            mAuth.signInWithEmailAndPassword(correo,contraseña).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    progreso.dismiss();
                    if (task.isSuccessful()){

                        mAuth=FirebaseAuth.getInstance();
                        confirmarcambiarContraseña();

                    }else {
                        // meTodo.codigoError turns the exception into a string code compared
                        // below; any code not listed falls to the default alert, which appends the
                        // code itself.
                        String error=meTodo.codigoError(task.getException());
                        switch (error){

                            case "ERROR_WRONG_PASSWORD":


                                // A wrong password offers to send a reset email to CORREO from the
                                // Recuperar button, and also marks the old-password field.
                                AlertDialog malerta= new AlertDialog.Builder(context)
                                        .setTitle("Contraseña invalida")
                                        .setMessage("La contraseña es invalida para este correo ")
                                        .setPositiveButton("Recuperar", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                restablecercontraseña(CORREO);
                                            }
                                        })
                                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).create();
                                malerta.show();
                                txtcontraseñaantigua.setError("Contraseña incorrecta ");
                                txtcontraseñaantigua.requestFocus();

                                break;
                            // The error for an unknown account is shown on the new-email field
                            // txtcorreo.
                            case "ERROR_USER_NOT_FOUND":
                                meTodo.mensajeAlerta(context,"Correo invalido","El correo no esta registrado en nuestra base de datos");
                                txtcorreo.setError("Este correo no existe");
                                txtcorreo.requestFocus();
                                break;
                            case "ERROR_USER_DISABLED":
                                meTodo.mensajeAlerta(context,"Cuenta desabilitada","Su cuenta esta suspendida, para verificar el motivo escribanos al WhatsApp +57 3001234567");
                                break;
                            default:
                                meTodo.mensajeAlerta(context,"Alerta","No se pudo inicar sesion "+error);
                                break;
                        }

                    }

                }
            });



        } catch (Exception e) {
            // Only exceptions thrown while starting the sign-in are caught and reported through
            // meTodo.errorPrestaCOP; anything thrown later inside the asynchronous callback is
            // outside this try.
            meTodo.errorPrestaCOP(this,"miCuenta","confirmarCambiarCorreo",e.toString());
        }

    }
    /**
     * Last confirmation before the update: Cambiar goes on to cambiarContraseña, while NO clears
     * both password fields so the typed values do not stay on screen.
     */
    private void confirmarcambiarContraseña(){

        AlertDialog malerta=new AlertDialog.Builder(context)
                .setTitle("CAMBIAR CONTRASEÑA")
                .setMessage("Esta seguro de cambiar la contraseña? debe volver a entrar en todos tus dispositivos")
                .setPositiveButton("Cambiar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cambiarContraseña();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        txtcontraseña.setText("");
                        txtcontraseñaantigua.setText("");
                    }
                }).create();
        malerta.show();

    }
    /**
     * Reads the new password from txtcontraseña when called and passes it to updatePassword
     * without local checks; any rejection by Firebase, for example a too-short password, ends in
     * the failure toast.
     */
    private void cambiarContraseña() {

        progreso.setVisibility(View.VISIBLE);
        final String newpass = txtcontraseña.getText().toString().trim();
        // Relies on the current user set by the sign-in that validarDatos just completed.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        user.updatePassword(newpass).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()){

                    // After Auth accepts the change, the same value is written to datos/contraseña
                    // without waiting for the result, kept in CONTRASEÑA_VIEJA for later email
                    // changes and stored locally through meTodo.setdbLocal, so all three copies
                    // match.
                    FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id).child("datos").child("contraseña").setValue(newpass);
                    progreso.setVisibility(View.INVISIBLE);
                    CONTRASEÑA_VIEJA=newpass;
                    meTodo.setdbLocal(getApplicationContext(),"contraseña",newpass);
                    txtcontraseña.setText("");
                    txtcontraseñaantigua.setText("");
                    meTodo.mensajeToast(context,"Contraseña cambiada!");
                    // Reloads the account data so the labels and shared fields reflect the saved
                    // record.
                    cargardatos();
                }else {

                    progreso.setVisibility(View.INVISIBLE);
                    meTodo.mensajeToast(context,"Error al cambiar la contraseña");
                }
            }
        });



    }

    //------------CAMBIAR CORREO----------------------------------------------------------------------------------

    private void confirmarcambiarCorreo() {

        // Same sign-in check as validarDatos but with the second old-password field,
        // txtcontraseñaantigua2; on success it goes straight to cambiarCorreo with no confirmation
        // dialog.
        try {
            String correo=CORREO;
            String contraseña=txtcontraseñaantigua2.getText().toString().trim();


            final ProgressDialog progreso=new ProgressDialog(context);
            progreso.setMessage("Validando usuario "+correo);
            progreso.create();
            progreso.show();
            mAuth.signInWithEmailAndPassword(correo,contraseña).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    progreso.dismiss();
                    if (task.isSuccessful()){

                        // Refreshes the auth reference after the sign-in before the email change
                        // starts.
                        mAuth=FirebaseAuth.getInstance();

                        cambiarCorreo();

                    }else {
                        String error=meTodo.codigoError(task.getException());
                        switch (error){

                            case "ERROR_WRONG_PASSWORD":
                                AlertDialog malerta= new AlertDialog.Builder(context)
                                        .setTitle("Contraseña invalida")
                                        .setMessage("La contraseña es invalida para este correo ")
                                        .setPositiveButton("Recuperar", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                restablecercontraseña(CORREO);
                                            }
                                        })
                                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).create();
                                malerta.show();
                                txtcontraseñaantigua2.setError("Contraseña incorrecta ");
                                txtcontraseñaantigua2.requestFocus();

                                break;
                            case "ERROR_USER_NOT_FOUND":
                                meTodo.mensajeAlerta(context,"Correo invalido","El correo no esta registrado en nuestra base de datos");
                                txtcorreo.setError("Este correo no existe");
                                txtcorreo.requestFocus();
                                break;

                            case "ERROR_USER_DISABLED":
                                meTodo.mensajeAlerta(context,"Cuenta desabilitada","Su cuenta esta suspendida, para verificar el motivo escribanos al WhatsApp +57 3001234567");
                                break;
                            default:
                                meTodo.mensajeAlerta(context,"Alerta","No se pudo inicar sesion "+error);
                                break;
                        }

                    }

                }
            });


        } catch (Exception e) {
            meTodo.errorPrestaCOP(this,"miCuenta","confirmarCambiarCorreo",e.toString());
        }

    }
    /**
     * Asks Firebase to email a password-reset link to the given address; only success shows a
     * toast, and a failure gives the user no message.
     */
    private void restablecercontraseña(final String correo) {

        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.sendPasswordResetEmail(correo)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {

                            meTodo.mensajeToast(context,"Entra al correo "+correo+" y sigue los pasos");

                        }
                    }
                });
    }
    /**
     * Signs in once more with CORREO and the stored CONTRASEÑA_VIEJA, then calls updateEmail, then
     * writes datos/correo, and only after all that updates CORREO and inicio.correo; each step
     * starts from the previous step's completion callback.
     */
    private void cambiarCorreo() {
        // Re-reads the address from inicio.correo so the sign-in below uses the latest value.
        CORREO=inicio.correo;
        final String newCorreo = txtcorreo.getText().toString().trim();

        // The chain runs only when both the new address and the stored password are non-empty;
        // otherwise the method returns with no message.
        if(TextUtils.isEmpty(newCorreo)||TextUtils.isEmpty(CONTRASEÑA_VIEJA)){
        }
        else {
                final ProgressDialog mdialog = new ProgressDialog(context);
                mdialog.setMessage("Validando usuario");
                mdialog.show();
                FirebaseAuth.getInstance().signInWithEmailAndPassword(CORREO, CONTRASEÑA_VIEJA).addOnCompleteListener(new OnCompleteListener<AuthResult>() {

                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        mdialog.dismiss();
                        if (task.isSuccessful()){
                            // The progress bar stays visible from here until the database write
                            // completes or updateEmail fails.
                            progreso.setVisibility(View.VISIBLE);

                            FirebaseAuth.getInstance().getCurrentUser().updateEmail(newCorreo).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> taskcorreonuevo) {

                                    if (taskcorreonuevo.isSuccessful()) {

                                        // The database copy is written only after Auth has
                                        // accepted the new address, so the record never gets an
                                        // address that updateEmail refused.
                                        FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id).child("datos").child("correo").setValue(newCorreo)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> taskFBC) {


                                                        // Runs whether or not the database write succeeded,
                                                        // because taskFBC is not checked.
                                                        progreso.setVisibility(View.INVISIBLE);
                                                        // The chained assignment updates the static
                                                        // inicio.correo and this field together, so later
                                                        // sign-ins here use the new address.
                                                        CORREO=inicio.correo=newCorreo;
                                                        txtcontraseña.setText("");
                                                        txtcontraseñaantigua.setText("");
                                                        meTodo.mensajeToast(context,"Correo cambiado!");
                                                        cargardatos();
                                                    }
                                                });


                                    } else {
                                        progreso.setVisibility(View.INVISIBLE);
                                        // On a failed task getException() is non-null, so the
                                        // toast includes the exception text.
                                        meTodo.mensajeToast(context, "Error al cambiar el correo " + taskcorreonuevo.getException().toString());
                                    }
                                }
                            });

                        }else {

                            // A failed sign-in with the stored password shows the raw exception in
                            // a toast, with no error-code mapping.
                            meTodo.mensajeToast(context,"ERROR "+task.getException());
                        }

                    }
                });



            }




    }
    private boolean validarEmail(String correo){
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        return pattern.matcher(correo).matches();
    }

    /**
     * After the user confirms, this asks Firebase to send a verification link to the current user;
     * No simply closes the dialog.
     */
    private void verificarCuenta(){
       new AlertDialog.Builder(this)
                .setTitle("VERIFICAR CUENTA")
                .setMessage("Se le enviara un enlace de verificacion a tu correo para que lo verifiques")
               .setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       FirebaseAuth mauth =FirebaseAuth.getInstance();

                       mauth.getCurrentUser().sendEmailVerification().addOnCompleteListener(new OnCompleteListener<Void>() {
                           @Override
                           public void onComplete(@NonNull Task<Void> task) {
                               // This alert is shown when the send completes, whether or not it
                               // succeeded, since task is not checked.
                               meTodo.mensajeAlerta(context,"CORREO ENVIADO","Entra al correo "+CORREO+" y verifica la cuenta, esto te ayudara para la futura vercion web");

                           }
                       });
                   }
               })
               .setNegativeButton("No", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                   }
               })
                .create().show();
    }
    //-----------ELIMINAR CUENTA---------------------------------------------------------------------------------
    private void confirmarEliminar() {
       // The ProgressDialog is built up front but shown only once a non-empty password has been
       // entered.
       final ProgressDialog progres=new ProgressDialog(context);
        progres.setMessage("validando usuario");
        progres.create();
        // The password is typed into an EditText placed inside the dialog, and
        // setCancelable(false) means only the buttons can close it.
        final EditText imput=new EditText(this);
        imput.setHint("Contraseña");

       new AlertDialog.Builder(this)
                .setTitle("DARME DE BAJA")
                .setMessage("Esta seguro que quiere iliminar su cuenta?, no se podra recuperar despues y sus datos se eliminaran instantaneamente apenas confirme la eliminacion")
                .setView(imput)
                .setCancelable(false)
                .setPositiveButton("Eliminar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String contraseña=imput.getText().toString().trim();
                        // An empty password shows only a toast; the dialog has already closed on
                        // the button press, so the user must open it again to retry.
                        if (contraseña.length()>0){

                            progres.show();

                            // Signs in again with CORREO and the typed password before anything is
                            // deleted.
                            mAuth.signInWithEmailAndPassword(CORREO,contraseña).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(@NonNull Task<AuthResult> task) {
                                    progres.dismiss();
                                    if (task.isSuccessful()){

                                        meTodo.mensajeToast(context,"Validacion exitosa, eliminando usuario") ;
                                        eliminarUSER();

                                    }else {
                                        // Same code mapping as the other flows, but here a wrong
                                        // password shows a plain alert with no reset option.
                                        String error=meTodo.codigoError(task.getException());
                                        switch (error){
                                            case "ERROR_USER_NOT_FOUND":
                                                meTodo.mensajeAlerta(context,"Correo invalido","El correo no esta registrado en nuestra base de datos");
                                              break;
                                            case "ERROR_USER_DISABLED":
                                                meTodo.mensajeAlerta(context,"Cuenta desabilitada","Su cuenta esta suspendida, para verificar el motivo escribanos al WhatsApp +57 3001234567");
                                                break;
                                            case "ERROR_WRONG_PASSWORD":
                                                meTodo.mensajeAlerta(context,"Contraseña invalida","La contraseña es invalida para este correo ");
                                                break;
                                            default:
                                                meTodo.mensajeAlerta(context,"Alerta","No se pudo inicar sesion "+error);
                                                break;
                                        }

                                    }


                                }
                            });

                        }else {
                            meTodo.mensajeToast(context,"Escriba la contraseña");
                        }
                    }
                })
                .setNeutralButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                       dialog.dismiss();
                    }
                })
               .create().show();
    }
    /**
     * Removes the whole usuarios/<inicio.id> node, since setValue(null) deletes it, then deletes
     * the Firebase Auth user from that write's completion. The Auth deletion starts whatever the
     * database result was.
     */
    private void eliminarUSER() {

        // Despite its name, this variable holds the user id from inicio.id, not an address.
        final String correo=inicio.id;

        FirebaseDatabase.getInstance().getReference().child("usuarios").child(correo).setValue(null).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // The database removal runs first, while this user is still signed in; deleting
                // the Auth user afterwards ends that session.
                FirebaseAuth.getInstance().getCurrentUser().delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> tasl) {
                        // Only a successful account deletion calls cerrarsecion on a new inicio
                        // instance and shows the toast; a failure does nothing more.
                        if (tasl.isSuccessful()) {

                            new inicio().cerrarsecion();                            meTodo.mensajeToast(context,"USUARIO ELIMINADO");
                        }
                    }
                });
            }
        });
    }



}
