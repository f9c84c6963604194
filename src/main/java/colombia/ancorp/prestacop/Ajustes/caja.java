package colombia.ancorp.prestacop.Ajustes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import colombia.ancorp.prestacop.BasedeDatos.baseDatos;
import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.inicio;
import colombia.ancorp.prestacop.meTodo;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;

public class caja extends AppCompatActivity{

    private Context context;

    private TextView lblletrascaja,lblmensajederestriccion ;
    private EditText txtsaldocaja,txtinteres,txtinteresmulta,txtnumerocotas,txtinteresatraso;
    private RadioButton noInteres,interesVencido,interesAtraso,interesAmbos;
    private Button btnguardar;
    private FirebaseAuth mAuth;
    private String idUser="ninguno",ruTa="no";
    private int licencia=1;
    private Switch switRestarSaldoCaja;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //ocultar titulo
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //ocultar barra de notificación
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_caja);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        context=this;
        mAuth=FirebaseAuth.getInstance();
        // This needs a signed-in user; getCurrentUser() returns null otherwise.
        idUser=mAuth.getCurrentUser().getUid();
        ruTa=meTodo.getdbLocal(context,"ruta");
        // The stored value must be numeric or parseInt throws.
        licencia=Integer.parseInt(meTodo.getdbLocal(context,"licencia"));

        lblletrascaja=findViewById(R.id.lbltotalcaja);
        lblmensajederestriccion=findViewById(R.id.lblmensajederestriccion);
        txtsaldocaja=findViewById(R.id.txtdinerocaja);
        txtinteres=findViewById(R.id.txtporcentajeinteres);
        txtinteresmulta=findViewById(R.id.txtporcentajeinteresmulta);
        txtnumerocotas=findViewById(R.id.txtnumerocotasatraso);
        txtinteresatraso=findViewById(R.id.txtporcentajeinteresatraso);
        switRestarSaldoCaja=findViewById(R.id.switchrestarsaldocaja);
        btnguardar=findViewById(R.id.btnguardarcaja);

        btnguardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guardarDatos();
            }
        });

        noInteres=findViewById(R.id.radionointeres);
        interesVencido=findViewById(R.id.radiointeresvencido);
        interesAtraso=findViewById(R.id.radioinetresatraso);
        interesAmbos=findViewById(R.id.radiointeresambos);

        noInteres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verSeleccion();
            }
        });

        interesVencido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verSeleccion();
            }
        });

        interesAtraso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verSeleccion();
            }
        });

        interesAmbos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verSeleccion();
            }
        });

        double saldo=meTodo.saldoCaja(this);
        double interes=meTodo.verPorcentajeInteres(this);
        int numerocotasatraso= meTodo.verNumeroCotasCobrarAtraso(context);
        double interesMulta=meTodo.verPorcentajeInteresMulta(this);

        lblletrascaja.setText("Saldo en caja "+convertir(saldo));
        txtinteres.setText(String.valueOf(interes));
        txtinteresmulta.setText(String.valueOf(interesMulta));
        txtnumerocotas.setText(String.valueOf(numerocotasatraso));
        // Both rate fields start from the same value because the record keeps only one rate in
        // dato2. That is the atraso rate for types 2 and 3 and the multa rate otherwise.
        txtinteresatraso.setText(String.valueOf(interesMulta));

        //si viene de clientes se revisa si el switch de restar queda habilitado
        Bundle extras=getIntent().getExtras();
        if(extras !=null)
        {
            try {
                String vienedeclientes=extras.getString("vienedeclientes");
                // If the key is missing, equals is called on null and throws. The empty catch then
                // leaves the switch as the layout defines it.
                if(vienedeclientes.equals("si")){
                    //aqui revisar si se va a restringir la opcion de sumar al saldo existente
                    if(meTodo.getdbLocal(this,"restriccion").equals("si")){
                        switRestarSaldoCaja.setEnabled(false);
                       lblmensajederestriccion.setVisibility(View.VISIBLE);
                    }else{
                        switRestarSaldoCaja.setEnabled(true);
                        lblmensajederestriccion.setVisibility(View.INVISIBLE);
                    }

                }
            }catch (Exception e){
            }

        }

        verInteresextra();



    }

    private void verInteresextra(){
        double selector=meTodo.verTipoInteresMulta(context);
        // Values 0 to 3 select the matching radio, and any other stored value falls back to no
        // interest.
        if(selector==0){
            noInteres.setChecked(true);
        }
        if(selector==1){
            interesVencido.setChecked(true);
        }
        if(selector==2){
            interesAtraso.setChecked(true);
        }
        if(selector==3){
            interesAmbos.setChecked(true);
        }

        if(selector!=0&&selector!=1&&selector!=2&&selector!=3){
            noInteres.setChecked(true);
        }
        // setChecked does not fire the OnClickListeners set in onCreate, so the panels must be
        // refreshed by hand.
        verSeleccion();

    }

    private void guardarDatos(){
try {
    // An empty or non-numeric amount throws here and lands in the catch below, which shows the
    // "all fields required" toast; nothing is stored.
    double caja = Double.parseDouble(txtsaldocaja.getText().toString());
    double cajaAnterior = meTodo.saldoCaja(this);
    String interes = txtinteres.getText().toString();
    String interesmulta = txtinteresmulta.getText().toString();

    String cualTipoCaja = "sumocaja";//para guardarlo en el resumen dia mixto
    double resultadoCaja;//para hacer la resta o la suma de la caja
    if (switRestarSaldoCaja.isChecked()) {
        // In subtract mode the typed amount is taken from the current balance. Example: balance
        // 500, amount 200 gives 300; amount 700 gives -200, which is rejected below.
        resultadoCaja = cajaAnterior - caja;
        cualTipoCaja = "restocaja";
    } else {
        resultadoCaja = cajaAnterior + caja;
    }


    //--------------------interes extra--------------
    //si es siempre o atraso
    String tipo = "0";
    // If no radio is checked, the type stays "0".
    if (noInteres.isChecked()) {
        tipo = "0";
    }
    if (interesVencido.isChecked()) {
        tipo = "1";
    }
    if (interesAtraso.isChecked()) {
        tipo = "2";
    }
    if (interesAmbos.isChecked()) {
        tipo = "3";
    }
    String numerocotasatraso = txtnumerocotas.getText().toString();
    //--------------------interes extra--------------

    if (resultadoCaja >= 0) {
        // The table keeps a single row with codigo=1. The first save inserts it and every later
        // save updates it.
        if (versiesPrimerRegistro()) {
            registrarCajaPrimerRegistro(resultadoCaja, interes, tipo, numerocotasatraso, interesmulta);
        } else {
            // Only the moved amount is logged, not the new balance, and the very first save is not
            // logged at all. An empty interest field throws here, before registrarCaja, so nothing
            // is saved.
            meTodo.resumenDiaMixto(context, meTodo.tiempoActual(), cualTipoCaja, caja, "movimiento en caja", 0, "",Double.parseDouble(interes));
            registrarCaja(resultadoCaja, interes, tipo, numerocotasatraso, interesmulta);
        }
        txtsaldocaja.setText("0");

        switRestarSaldoCaja.setChecked(false);
        lblletrascaja.setText("Ahora " + convertir(resultadoCaja) + " disponibles");
    } else {//mensaje diciendo que la caja no puede quedar debiendo
        lblletrascaja.setText("La caja no puede quedar debiendo " + resultadoCaja);
        txtsaldocaja.setError("Estas restando mucho!");
    }
}catch (Exception e){
    Log.e("-------registrar caja",e.toString());
    meTodo.mensajeToast( this,"Todos los campos son obligatorios");
}



    }

    private void verSeleccion(){
        // Types 2 and 3 share the atraso panel; only type 3 also shows the "both" message.
        LinearLayout interesno=findViewById(R.id.layauinteresno);
        LinearLayout interesmora=findViewById(R.id.layauinteresmora);
        LinearLayout interesatraso=findViewById(R.id.layauinteresatraso);
        if(noInteres.isChecked()){
            interesno.setVisibility(View.VISIBLE);
            interesmora.setVisibility(View.INVISIBLE);
            interesatraso.setVisibility(View.INVISIBLE);
        }
        if(interesVencido.isChecked()){
            interesno.setVisibility(View.INVISIBLE);
            interesmora.setVisibility(View.VISIBLE);
            interesatraso.setVisibility(View.INVISIBLE);
        }
        if(interesAtraso.isChecked()){
            findViewById(R.id.lblmensajeambos).setVisibility(View.INVISIBLE);
            interesno.setVisibility(View.INVISIBLE);
            interesmora.setVisibility(View.INVISIBLE);
            interesatraso.setVisibility(View.VISIBLE);}
        if(interesAmbos.isChecked()){
            findViewById(R.id.lblmensajeambos).setVisibility(View.VISIBLE);
            interesno.setVisibility(View.INVISIBLE);
            interesmora.setVisibility(View.INVISIBLE);
            interesatraso.setVisibility(View.VISIBLE);
        }
    }

    private boolean versiesPrimerRegistro(){
        boolean ver=true;
        //instanciamos la base lectura y escritura
        baseDatos admin=new baseDatos(this,"admin",null,1);
        SQLiteDatabase BaseDatos=admin.getWritableDatabase();


        Cursor fila=BaseDatos.rawQuery("select * from caja where codigo=1",null);
        //validar que no halla ninguno registrado
        if(fila.moveToFirst()){
            ver=false;
        }
        fila.close();
        BaseDatos.close();
        return ver;
    }

    private void registrarCajaPrimerRegistro(double entro,String dato1,String dato2,String dato3,String dato4){

        //instanciamos la base lectura y escritura
        baseDatos admin=new baseDatos(this,"admin",null,1);
        SQLiteDatabase BaseDatos=admin.getWritableDatabase();

        //validar si interes es igual a dos
        if(dato2.equals("2")){
            dato4=txtinteresatraso.getText().toString();
        }
        //si interes es ambos
        if(dato2.equals("3")){
            dato4=txtinteresatraso.getText().toString();
        }

        ContentValues registro=new ContentValues();
        registro.put("codigo",1);
        registro.put("entro",entro);//aqui va el saldo de la caja
        registro.put("saldo",dato2);//el tipo de inetres en el que se hace el prestamo
        registro.put("dato1",dato1);//aqui va el porcentaje semanal
        registro.put("dato2",dato4);//aqui va el interes multa o el interes atraso
        registro.put("dato3",dato3);//aqui va el numero de cotas atraso para cobrar interes atraso
        registro.put("fecha",meTodo.fechaActual());

        BaseDatos.insert("caja",null,registro);
        BaseDatos.close();

        //guardar en firebase
        HashMap<String,Object> map=new HashMap<>();
        map.put("fecha",meTodo.fechaActual());
        map.put("caja",entro);//guardar el saldo actual de la caja local
        map.put("tipointeres",dato2);//guardar el tipo de interes aplicado
        map.put("numerocotas",dato3);//guardar el numero de cotas para cobrar interes
        map.put("interes",dato1);//guardar el interes aplicado
        map.put("multa",dato4);//guardar el interes multa

        //si tiene licencia oro en firebase
        if(inicio.licencia.equals("3")){cajaServer(map);}

    }

    private void registrarCaja(double entro,String dato1,String dato2,String dato3,String dato4){

        //instanciamos la base lectura y escritura
        baseDatos admin=new baseDatos(context,"admin",null,1);
        SQLiteDatabase BaseDatos=admin.getWritableDatabase();

        //validar si interes es igual a dos
        if(dato2.equals("2")){
            dato4=txtinteresatraso.getText().toString();
        }
        //si interes es ambos
        if(dato2.equals("3")){
            dato4=txtinteresatraso.getText().toString();
        }

        ContentValues registro=new ContentValues();
        registro.put("entro",entro);//aqui va el saldo de la caja
        registro.put("saldo",dato2);//el tipo de inetres en el que se hace el prestamo
        registro.put("dato1",dato1);//aqui va el porcentaje semanal
        registro.put("dato2",dato4);//aqui va el interes multa o el interes atraso
        registro.put("dato3",dato3);//aqui va el numero de cotas atraso para cobrar interes atraso
        registro.put("fecha",meTodo.fechaActual());

        BaseDatos.update("caja",registro,"codigo=1",null);
        BaseDatos.close();


        //actualizar el saldo en caja de firebase
        HashMap<String,Object> map=new HashMap<>();
        map.put("fecha",meTodo.fechaActual());
        map.put("caja",entro);//guardar el saldo actual de la caja local
        map.put("tipointeres",dato2);//guardar el tipo de interes aplicado
        map.put("numerocotas",dato3);//guardar el numero de cotas para cobrar interes
        map.put("interes",dato1);//guardar el interes aplicado
        map.put("multa",dato4);//guardar el interes multa

        //si tiene licencia oro en firebase
        if(inicio.licencia.equals("3")){cajaServer(map);}
    }



    @Override
    public boolean onSupportNavigateUp() {
        // Back navigation is handled entirely by onBackPressed.
        onBackPressed();
        return false;
    }

    public static String convertir(double valor) {

        // This changes the process-wide default locale to US as a side effect. Example: 1234.5
        // becomes "1,234.50", 0.5 becomes ".50" and -200 becomes "-200.00".
        Locale.setDefault(Locale.US);

        DecimalFormat formateador = new DecimalFormat("#,###.00");
        return formateador.format(valor);
    }

    //metodo antiguo para ver la caja
    public static double saldoCajaViejo(Context context){
        double entro,saldo=0;
        baseDatos admin=new baseDatos(context,"admin",null,1);
        SQLiteDatabase BaseDatos=admin.getWritableDatabase();
        Cursor fila=BaseDatos.rawQuery("select * from caja where codigo=1",null);
        if(fila.moveToFirst()){
            // Reads column index 2 of "select *", so it depends on the column order of the caja
            // table.
            entro=fila.getDouble(2);
            saldo=entro;
        }
        BaseDatos.close();
        fila.close();
        return saldo;
    }

    //guardar la caja en el servidor
    private void cajaServer(final HashMap<String,Object> datos){
        // Without a route the upload is skipped, but the local save has already happened.
        if(inicio.ruta.length()<=0){
            meTodo.mensajeToast(context,"La caja no se pudo subir al servidor por que no hay ruta reconocida!");
            return;}
        DatabaseReference rutas= FirebaseDatabase.getInstance().getReference();
        // updateChildren merges these keys and leaves other children under "caja" untouched.
        rutas.child("usuarios").child(inicio.id).child("rutas").child(inicio.ruta).child("caja").updateChildren(datos)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        meTodo.mensajeToast(context,"Caja subida al servidor! ");
                    }
                });

    }

}
