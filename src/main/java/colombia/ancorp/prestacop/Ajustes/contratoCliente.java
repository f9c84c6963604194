/*
 * Lets the user choose between the built-in receipt contract text from the letracontrato string
 * resource and a custom text, and save that choice. The local key "contrato" holds the choice
 * ("no" for original, "si" for edited), and "letrascontrato" holds the custom text. onCreate
 * applies tier limits through verModificar, then shows the saved choice through
 * verContratoEscigido. Only tiers "2" and "3" may save, and saving also pushes the custom text to
 * Firebase under usuarios/<id>/datos.
 */
package colombia.ancorp.prestacop.Ajustes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.inicio;
import colombia.ancorp.prestacop.meTodo;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;

public class contratoCliente extends AppCompatActivity {

    private RadioButton checkoriginal,checkeditado;
    private EditText  txtletrascontrato;
    private Button btnguardarcontrato;
    private TextView lblmensaje;
    private Context context;
    /**
     * Both values are copied from inicio when the activity is constructed, so this screen's checks
     * that use these fields do not see later changes to inicio.id or inicio.licencia.
     */
    private String idUser=inicio.id,licencia=inicio.licencia;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //ocultar titulo
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //ocultar barra de notificación
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_contrato_cliente);

        context=this;
        checkoriginal=findViewById(R.id.checkoriginal);
        checkoriginal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verContrato("no");
            }
        });

        checkeditado=findViewById(R.id.checkeditado);
        checkeditado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verContrato("si");
            }
        });

        txtletrascontrato=findViewById(R.id.txtletrascontrato);
        lblmensaje=findViewById(R.id.lblmensaje);

        btnguardarcontrato=findViewById(R.id.btnguardarcontrato);
        btnguardarcontrato.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guardarContrato();
            }
        });


        verModificar();//para activar o desactivar botones
        verContratoEscigido();//ver el contrato elegido
    }

    //ocultar o desactivar segun licencia
    private void verModificar(){
        if(licencia.equals("1")){
            lblmensaje.setText("Tu cuenta no permite cambiar el contrato del recibo debes ser BRONCE o ORO");
            btnguardarcontrato.setEnabled(false);
            checkeditado.setEnabled(false);
        }else{lblmensaje.setText("");}

    }

    //ver como se guardara o se editara el recibo
    private void verContrato(String vercomo){
        if(vercomo.equals("no")){
            checkoriginal.setChecked(true);
            txtletrascontrato.setText(getResources().getString(R.string.letracontrato));
        }else{
            checkeditado.setChecked(true);
            // Switching to the edited option replaces whatever is in the text box with the last
            // saved custom text.
            String letras=meTodo.getdbLocal(context,"letrascontrato");
            txtletrascontrato.setText(letras);
        }
    }

    private void verContratoEscigido(){
        String escogido=meTodo.getdbLocal(context,"contrato");
        //sin permisos siempre se muestra el contrato original
        if(licencia.equals("1")){escogido="no";}
        if(escogido.equals("no")){
            checkoriginal.setChecked(true);
            txtletrascontrato.setText(getResources().getString(R.string.letracontrato));
        }else{
            checkeditado.setChecked(true);
            String letras=meTodo.getdbLocal(context,"letrascontrato");
            txtletrascontrato.setText(letras);
        }
    }

    //metodo principal
    private void guardarContrato(){
        // The tier is read here from inicio.licencia, not from the copied field, so both must
        // agree for the server write below to happen.
        if(inicio.licencia.equals("3")  ||  inicio.licencia.equals("2")){
            String contrato;
            String letras=txtletrascontrato.getText().toString();
            if(checkoriginal.isChecked()){
                contrato="no";
            }else{
                // Custom text is stored only when the edited option is chosen; picking the
                // original keeps the earlier custom text stored locally.
                meTodo.setdbLocal(context,"letrascontrato",letras);
                contrato="si";
            }
            meTodo.setdbLocal(context,"contrato",contrato);


            if(licencia.equals("2") || licencia.equals("3")){
                guardarServidor(contrato,letras);
            }
            // The alert appears right after the server update starts, without waiting for its
            // result.
            meTodo.mensajeAlerta(context,"Guardado","Tu contrato fue guardado exitosamente");

        }else{ meTodo.mensajeAlerta(context,"TU PLAN ES GRATIS","Para usar esta funcion debes tener un plan BRONCE o ORO");}

        }

    private void guardarServidor(String vercomo,String letrascontrato){
        DatabaseReference rutas= FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser).child("datos");
        // With the original contract chosen, an empty string is written so the server holds no
        // custom text. Only the letrascontrato key is written, not the "contrato" flag, and no
        // completion listener is attached.
        if(vercomo.equals("no")){letrascontrato="";}
        HashMap<String,Object>map=new HashMap<>();
        map.put("letrascontrato",letrascontrato);
        rutas.updateChildren(map);

    }


}
