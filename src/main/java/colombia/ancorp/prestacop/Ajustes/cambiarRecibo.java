/*
 * Lets the user choose which receipt design is printed, limited by the account tier in
 * inicio.licencia. On start, cargarLogoActual reads the stored "logo" value and the tier, checks
 * one option and disables the options that tier may not use. dejarUnSoloChechket keeps the four
 * option buttons to a single checked state. Saving maps the checked option to a logo value, writes
 * it locally through meTodo.setdbLocal, then writes it to the Firebase node
 * usuarios/<inicio.id>/datos/logo.
 */
package colombia.ancorp.prestacop.Ajustes;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.inicio;
import colombia.ancorp.prestacop.meTodo;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;

public class cambiarRecibo extends AppCompatActivity {
    private RadioButton prestacop,prestapax,prestapaxpremiun,prestapaxgratis;
    private Button btnguardar;
    private TextView lblnotificacion;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //ocultar titulo
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //ocultar barra de notificación
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_cambiar_recibo);

        prestacop=findViewById(R.id.radioprestacop);
        prestapax=findViewById(R.id.radioprestapax);
        prestapaxpremiun=findViewById(R.id.radiosimple);
        prestapaxgratis=findViewById(R.id.radiogratis);
        btnguardar=findViewById(R.id.btnguardarlogo);
        lblnotificacion=findViewById(R.id.notificacionlogo);

        btnguardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guardarLogo();
            }
        });

        // Each click handler passes its option number, 1 to 4 in the order of the fields, so that
        // the other three buttons get unchecked.
        prestacop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dejarUnSoloChechket(1);
            }
        });

        prestapax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dejarUnSoloChechket(2);
            }
        });

        prestapaxpremiun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dejarUnSoloChechket(3);

            }
        });
        prestapaxgratis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dejarUnSoloChechket(4);
            }
        });

        cargarLogoActual();


    }

    //cargar el logo acutal
    private void cargarLogoActual(){
        String logoactual=meTodo.getdbLocal(this,"logo");

        if(inicio.licencia.equals("2") || inicio.licencia.equals("3")){
            String lastLicencia="BRONCE";
            if(inicio.licencia.equals("3")){lastLicencia="ORO";}
            lblnotificacion.setText("Eres "+lastLicencia+"  puedes escoger el diseño del recibo, cada logo imprime un recibo diferente");
            // Any stored value other than "prestacop" or "prestapax", including the "no" written
            // on save, checks the prestapaxpremiun option (bound to the radiosimple view).
            if(logoactual.equals("prestacop")){
                this.prestacop.setChecked(true);
            }else if(logoactual.equals("prestapax")){
                this.prestapax.setChecked(true);
            }else{
                this.prestapaxpremiun.setChecked(true);
            }
            // Paid tiers cannot pick the free design. Tier "1", or any value other than "2" and
            // "3", leaves only the free design checked and every other option disabled.
            prestapaxgratis.setEnabled(false);

        }else{
            lblnotificacion.setText("Una cuenta gratis no puede cambiar el diseño de los recibos");
            prestapaxgratis.setChecked(true);
            prestacop.setEnabled(false);
            prestapax.setEnabled(false);
            prestapaxpremiun.setEnabled(false);
        }

    }

    /**
     * Each checked option saves on its own, so this relies on dejarUnSoloChechket leaving exactly
     * one checked; with none checked, nothing is saved. The premium and free options both store
     * "no", so once saved they cannot be told apart.
     */
    private void guardarLogo(){
            //guardar el logo en local

        if(prestacop.isChecked()){
        meTodo.setdbLocal(this,"logo","prestacop");
        guardarEnFirebase("prestacop");
        }
        if(prestapax.isChecked()){
            meTodo.setdbLocal(this,"logo","prestapax");
            guardarEnFirebase("prestapax");
        }
        if(prestapaxpremiun.isChecked()){
            meTodo.setdbLocal(this,"logo","no");
            guardarEnFirebase("no");
        }
        if(prestapaxgratis.isChecked()){
            meTodo.setdbLocal(this,"logo","no");
            guardarEnFirebase("no");
        }

    }

    private void guardarEnFirebase(String logo){
        // The toast appears before the server write starts because the caller has already saved
        // the value locally. The completion listener then reports whether the Firebase setValue
        // succeeded or failed.
        meTodo.mensajeToast(getApplicationContext(),"Logo guadado localmente");
        FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id).child("datos").child("logo").setValue(logo)
        .addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                meTodo.mensajeToast(getApplicationContext(),task.isSuccessful() ? "Logo guadado en el servidor" : "No se pudo guardar el logo en el servidor");
            }
        });
      }


    /**
     * Clears the three buttons other than the given one and leaves the clicked one as the
     * framework set it; a number outside 1 to 4 changes nothing.
     */
    private void dejarUnSoloChechket(int opcion){
        if(opcion==1){
            prestapax.setChecked(false);
            prestapaxpremiun.setChecked(false);
            prestapaxgratis.setChecked(false);
        }
        if(opcion==2){
            prestacop.setChecked(false);
            prestapaxpremiun.setChecked(false);
            prestapaxgratis.setChecked(false);
        }
        if(opcion==3){
            prestapax.setChecked(false);
            prestacop.setChecked(false);
            prestapaxgratis.setChecked(false);
        }
        if(opcion==4){
            prestapax.setChecked(false);
            prestapaxpremiun.setChecked(false);
            prestacop.setChecked(false);
        }
    }
}
