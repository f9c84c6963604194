/*
 * Asks the user to re-enter the password before opening the settings screen, menuAjustes. The
 * email field is filled from inicio.correo and locked, so only the password is typed. Pressing
 * enter checks that both fields are non-empty, then starts a Firebase email/password sign-in. Its
 * completion listener updates the progress bar and lblmensaje, then opens the settings and
 * dismisses the dialog only when the sign-in succeeds and the email equals inicio.correo. The exit
 * button just dismisses.
 */
package colombia.ancorp.prestacop.Ajustes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.inicio;
import colombia.ancorp.prestacop.meTodo;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

public class inicioSecion2 extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The layout is inflated without a parent because the AlertDialog becomes its container
        // through setView below.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.inicio_secion_flotante, null);
        final EditText txtcorreo = (EditText) view.findViewById(R.id.nombre_input);
        final EditText txtcontraseña = (EditText) view.findViewById(R.id.contrasena_input);
        final ProgressBar progreso = (ProgressBar)  view.findViewById(R.id.progreso_input);
        final TextView lblmensaje = (TextView) view.findViewById(R.id.lblmensaje_input);
        Button button = (Button) view.findViewById(R.id.entrar_boton);
        Button button1 = (Button) view.findViewById(R.id.salir_imput);

        txtcorreo.setText(inicio.correo);
        // Locked so the typed email cannot differ from the phone's account; the equality check in
        // the listener still guards the result.
        txtcorreo.setEnabled(false);


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {


                    final String user = txtcorreo.getText().toString().trim();
                    final String contrasena = txtcontraseña.getText().toString().trim();
                    meTodo.cerrarTeclado(getActivity(), txtcontraseña);

                    if (user.length() > 0 && contrasena.length() > 0) {
                        lblmensaje.setText("Validando datos");
                        try {
                            progreso.setVisibility(View.VISIBLE);
                            progreso.setIndeterminate(true);
                            // The call returns at once; the outcome arrives later in onComplete,
                            // which a Firebase Task with no executor runs on the main thread, so
                            // the views can be updated there.
                            FirebaseAuth.getInstance().signInWithEmailAndPassword(user,contrasena).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(Task<AuthResult> task) {

                                    // Hidden before branching so the spinner stops on success,
                                    // mismatch and failure alike.
                                    progreso.setVisibility(View.INVISIBLE);
                                    progreso.setIndeterminate(false);

                                    if (task.isSuccessful()) {

                                        // only the account registered on this phone may open the settings
                                        if(inicio.correo.equals(user)){
                                            lblmensaje.setText("Correcto");
                                            Intent ajustes = new Intent(getActivity(),menuAjustes.class);
                                            startActivity(ajustes);
                                            dismiss();
                                        }else{
                                            lblmensaje.setText("Esta cuenta no pertenece a este telefono");
                                        }

                                    } else {

                                        lblmensaje.setText("Datos incorrectos");
                                        progreso.setVisibility(View.INVISIBLE);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            progreso.setVisibility(View.INVISIBLE);
                            lblmensaje.setText("Error desconocido");
                        }
                    } else {
                        lblmensaje.setText("Complete todos los campos");
                    }


                }catch (Exception ex){
                    meTodo.ERRORlog(ex.toString());
                    txtcorreo.setError("!");
                    txtcontraseña.setError("!");
                }

            }
        });

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        builder.setView(view);

        return builder.create();
    }
}
