/*
 * Shows the details of a reported client received as intent extras. When the report carries an
 * estado, it also lets the user clear that client's "aviso" entry under reportados/<cedula> in
 * Firebase. onCreate copies each extra into its label and reveals the button only for a non-empty
 * estado. A button click writes an empty string to that entry and hides the button once the write
 * completes.
 */
package colombia.ancorp.prestacop.AdministrarClientes;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import colombia.ancorp.prestacop.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;

public class reportadosClientes extends AppCompatActivity {

    private TextView lblnombre;
    private TextView lblsaldo;
    private TextView lblcota;
    private TextView lblmotivo;
    private TextView lblnombreempresa;
    private TextView lbltelefonoempresa;
    private TextView lbldireccion;
    private TextView lblplazo;
    private TextView lblfechaprestado;
    private TextView lblmodalidad;
    private TextView estadoreporte;
    private Button btnenviaraviso;
    /**
     * Set only from the "cedula" extra; noNotificarmeMas uses it as the Firebase key.
     */
    private String cedula;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_reportados_clientes);
        context = this;

        lblnombre = (TextView) findViewById(R.id.lblnombreclientereporte);
        lblsaldo = (TextView) findViewById(R.id.lblsaldoreporte);
        lblcota = (TextView) findViewById(R.id.cotareporte);
        lblmotivo = (TextView) findViewById(R.id.lblmotivoreporte);
        lblnombreempresa = (TextView) findViewById(R.id.lblnombreempresarepprte);
        lbltelefonoempresa = (TextView) findViewById(R.id.lbltelefonoempresareporte);
        lbldireccion = (TextView) findViewById(R.id.lbldireccionclientereporte);
        lblplazo = (TextView) findViewById(R.id.lblplazoreporte);
        lblfechaprestado = (TextView) findViewById(R.id.lblfechaprestadoreporte);
        lblmodalidad = (TextView) findViewById(R.id.lblmodalidadreporte);
        estadoreporte = (TextView) findViewById(R.id.textView4);
        btnenviaraviso = (Button)findViewById(R.id.btnenviaravisoreporte);


        // Every extra is cast to String. A missing "estado", or a value of another type, throws
        // inside this try. The labels after that point stay empty and the button stays hidden.
        Bundle extra = getIntent().getExtras();
        // Without extras no label is filled and cedula stays null.
        if (extra!=null){
            try {
                cedula = (String) extra.get("cedula");
                String nombre = (String) extra.get("nombre");
                String saldo = (String) extra.get("saldo");
                String cota = (String) extra.get("cota");
                String motivo = (String) extra.get("motivo");
                String empresa = (String) extra.get("empresa");
                String telefono = (String) extra.get("telefonoempresa");
                String direccion = (String) extra.get("direccion");
                String plazo = (String) extra.get("plazo");
                String fechaprestado = (String) extra.get("fechaprestado");
                String modalidad = (String) extra.get("modalidad");
                String estado = (String) extra.get("estado");

                lblnombre.setText(nombre);
                lblsaldo.setText(saldo);
                lblcota.setText(cota);
                lblmotivo.setText(motivo);
                lblnombreempresa.setText(empresa);
                lbltelefonoempresa.setText(telefono);
                lbldireccion.setText(direccion);
                lblplazo.setText(plazo);
                lblfechaprestado.setText(fechaprestado);
                lblmodalidad.setText(modalidad);
                // A non-empty estado is shown in green, rgb(88, 214, 141), and reveals the button.
                // An empty one leaves the label and the button as the layout defines them.
                if (estado.length()>0){
                    estadoreporte.setText(estado);
                    estadoreporte.setTextColor(Color.rgb(88, 214, 141));
                    btnenviaraviso.setVisibility(View.VISIBLE);
                }


            }catch (Exception ee ){

            }


        }

        btnenviaraviso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               noNotificarmeMas();
            }
        });

    }

    /**
     * Sets aviso to an empty string rather than removing the node. The completion handler hides
     * the button whether or not the write succeeded. INVISIBLE keeps the button's space in the
     * layout.
     */
    private void noNotificarmeMas() {
        FirebaseDatabase.getInstance().getReference().child("reportados")
                .child(cedula).child("aviso").setValue("").addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                btnenviaraviso.setVisibility(View.INVISIBLE);
            }
        });
    }
}
