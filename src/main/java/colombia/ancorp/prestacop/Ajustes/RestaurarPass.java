/*
 * Sends a Firebase Authentication password-reset email to the address typed by the user. The
 * button calls restablecerPass, which checks the field, requests the email and reports the outcome
 * either in lblaviso or as a toast.
 */
package colombia.ancorp.prestacop.Ajustes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.meTodo;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

public class RestaurarPass extends AppCompatActivity {
    private TextView lblaviso;
    private EditText txtcorreo;
    private Button btnsolictarcorreo;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_restaurar_pass);
        context=this;
        lblaviso=findViewById(R.id.lblavioscambiopass);
        txtcorreo=findViewById(R.id.txtcorreorestablecer);
        btnsolictarcorreo=findViewById(R.id.btnsolictarcorreorestablecerpass);
        btnsolictarcorreo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restablecerPass();
            }
        });
    }

    private void restablecerPass(){
        String correo= txtcorreo.getText().toString().trim();
        // Whitespace-only input is rejected, and the trimmed text is what gets sent.
        if(correo.trim().length()==0){
            txtcorreo.setError("Falta el correo ");
            return;
        }
        // The request completes asynchronously; with no executor given, the listener runs on the
        // main thread, so it can update views directly.
        FirebaseAuth.getInstance().sendPasswordResetEmail(correo)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if(task.isSuccessful()){
                            setAviso("Entra al correo "+correo+" y sigue los pasos para restrablecer la contraseña");
                            // After success the button is hidden, so no second email can be
                            // requested from this screen; on failure it stays visible for another
                            // try.
                            btnsolictarcorreo.setVisibility(View.INVISIBLE);
                        }else{
                            // The exception's toString, which starts with its class name, is
                            // appended to the toast text.
                            String error = task.getException().toString();
                            meTodo.mensajeToast(context,"No se pudo enviar el correo "+error);
                        }
                    }
                });
    }

    /**
     * setTextSize with a single float uses scaled pixels, so 20 follows the user's font-size
     * setting.
     */
    private void setAviso(String aviso){
        lblaviso.setText(aviso);
        lblaviso.setTextSize(20);
    }
}
