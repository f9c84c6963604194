/*
 * Edits the company name, phone and presentation card text. onCreate loads the three values from
 * local storage, removes the padding from name and phone with quitarPuntosOespacio, and shows
 * them. guardarregistro validates the fields, sends them to the user's datos node in Firebase and
 * saves them locally again. On that local save ponerpuntos wraps the name in dots and ponerespacio
 * wraps the phone in spaces. Both pad widths come from the name field's length, so it must still
 * hold the name being saved when they run.
 */
package colombia.ancorp.prestacop.Ajustes;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.meTodo;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

public class registrarEmpresa extends AppCompatActivity {
    private Button btnregistrar;
    private EditText txtnombre;
    private EditText txttelefono;
    private EditText txttargetapresentacion;
    private FirebaseAuth mAuth;
    private String idUser;
    private ProgressBar progreso;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(1);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_registrar_empresa);
        mAuth =FirebaseAuth.getInstance();
        // The uid selects the Firebase node that guardarregistro updates.
        idUser = mAuth.getCurrentUser().getUid();


        txtnombre               = (EditText) findViewById(R.id.txtnombreempresa);
        txttelefono             =(EditText)findViewById(R.id.txttelefonoempresa);
        txttargetapresentacion  =(EditText)findViewById(R.id.txttragetapresentacion);
        btnregistrar            = (Button)findViewById(R.id.btnregistrarempresa);
        progreso                =(ProgressBar)findViewById(R.id.progresoactualizarnombreempresa);


        txttelefono.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String telefono=txttelefono.getText().toString();
                // More than 4 characters reveals the register button; with 3 digits the error
                // reads "Faltan 2 numeros" (5 - 3).
                if(telefono.length()> 4){
                    btnregistrar.setVisibility(View.VISIBLE);
                }else{
                    int falta= 5-telefono.length();
                    txttelefono.setError("Faltan "+falta+ " numeros");
                }
            }
        });

        btnregistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               guardarregistro();
            }
        });



        String nombreempresa=meTodo.getdbLocal(this,"nombreempresa");
        String telefonoempresa=meTodo.getdbLocal(this,"telefonoempresa");
        String targeta=meTodo.getdbLocal(this,"targetapresentacion");

        txtnombre.setText(quitarPuntosOespacio(nombreempresa));
        // The watcher is already attached, so this setText fires it and shows the button whenever
        // the unpadded stored phone has 5 or more characters.
        txttelefono.setText(quitarPuntosOespacio(telefonoempresa));
        txttargetapresentacion.setText(targeta);

    }
    private void guardarregistro() {
        try {
            String nombre=txtnombre.getText().toString().trim();
            String telefono=txttelefono.getText().toString().trim();
            String targeta=txttargetapresentacion.getText().toString().trim();
            // Each trimmed field needs at least 4 characters; checking stops at the first field
            // that fails, so only one error shows and nothing is sent or saved.
            if(nombre.length()<4){
                txtnombre.setError("Complete este campo");
                return;
            }
            if(telefono.length()<4){
                txttelefono.setError("Complete este campo");
                return;
            }
            if(targeta.length()<4){
                txttargetapresentacion.setError("Complete este campo");
                return;
            }
            // Stays visible until onComplete hides it, whatever the outcome.
            progreso.setVisibility(View.VISIBLE);
            Map<String,Object> map = new HashMap<>();
            map.put("nombreEmpresa",nombre);
            map.put("telefono",telefono);
            map.put("targetapresentacion",targeta);

            // Asynchronous. onComplete runs whether the update succeeded or failed and says which;
            // the local saves below do not wait for it.
            FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser).child("datos").updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    progreso.setVisibility(View.INVISIBLE);
                    if (task.isSuccessful()) meTodo.mensajeAlerta(registrarEmpresa.this,"Cambios realizados!","Se cambio el nombre, telefono y targeta exitosamente");
                    else meTodo.mensajeAlerta(registrarEmpresa.this,"Alerta","No se pudieron guardar los cambios en el servidor");
                }
            });
            //  ahora guardamos estos cambios en local
            meTodo.setdbLocal(getApplicationContext(), "nombreempresa",  (ponerpuntos()+nombre+ponerpuntos()));
            // The phone's spaces use the same width as the name's dots because ponerespacio also
            // measures txtnombre; the card text is stored trimmed but unpadded.
            meTodo.setdbLocal(getApplicationContext(), "telefonoempresa", (ponerespacio()+telefono+ponerespacio()));
            meTodo.setdbLocal(getApplicationContext(), "targetapresentacion", targeta);

        }catch (Exception e){
            Log.w("ERROR-------->", e.toString());
        }
    }


    private String ponerpuntos(){
        String nombresito="";
        try {
            // The pad centres the name in 32 characters: a 15-character name gives (32 - 15) / 2 =
            // 8 dots, with integer division dropping the half.
            int caracteres = 32 ;
            int letras     = txtnombre.getText().toString().length();
            int espacio    = (caracteres-letras)/2;

            // siempre se agrega al menos un punto
            int i=0;
            // The do-while adds a dot before testing, so a name of 31 or more characters, where
            // espacio is 0 or negative, still gets exactly one.
            do {
                nombresito+=".";
            } while (++i<espacio);
        }catch (Exception e){  }
        return  nombresito;
    }

    private String ponerespacio(){
        String nombresito="";
        try {
            int caracteres = 32 ;
            int letras     = txtnombre.getText().toString().length();
            // The width comes from the name field, not the phone, so the phone gets as many spaces
            // as the name gets dots.
            int espacio    = (caracteres-letras)/2;

            // siempre se agrega al menos un espacio
            int i=0;
            do {
                nombresito+=" ";
            } while (++i<espacio);
        }catch (Exception e){ }
        return  nombresito;
    }

    /**
     * Removes the padding: the leading spaces and dots and as many characters from the end, so
     * "....Mi Empresa S.A....." gives back "Mi Empresa S.A.". The text must be non-empty, since
     * substring(0, 1) throws on "".
     */
    private String quitarPuntosOespacio(String texto){
        // este metodo quita los puntos y espacios del texto y devuelve el resto
        String nombre="";
        int a = 0;
        do{
            String leer = texto.substring(a, a+1);
            // Once the first other character is copied, nombre is no longer empty, so every later
            // dot or space is kept, trailing pad included, for the cut below.
            if((!leer.equals(" ") && !leer.equals(".")) || !nombre.isEmpty()){
                nombre+=leer;
            }
            a++;
        }while (texto.length()>a);
        // With L leading pad characters skipped, nombre has n - L characters and the cut keeps n -
        // 2L, dropping L from the end. With eight dots on each side of a 15-character name, n =
        // 31, nombre has 23 and 2*23 - 31 = 15. A name that itself begins with a dot or space also
        // loses one real character from each end.
        return nombre.substring(0, Math.max(0, 2*nombre.length()-texto.length()));
    }
}
