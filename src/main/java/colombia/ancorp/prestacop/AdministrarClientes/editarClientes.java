/*
 * Edits or deletes one loan client held in the local SQLite table clientes, and mirrors the change
 * to Firebase when licencia is "3". A name typed or picked in the autocomplete box, or passed in
 * the "nombre" extra, is looked up by buscarclientetextviewSQL. That lookup fills the form and
 * sets the shared state codigo, cedula, saldoActual, saldoviejo and modalidad, which save and
 * delete then read, so a client must be loaded first. Saving rewrites the row, turns the
 * installment count back into days, books the balance difference in the cash box and logs a
 * summary entry. Deleting books the balance and calls meTodo.borrarTablaPagos.
 */
package colombia.ancorp.prestacop.AdministrarClientes;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import colombia.ancorp.prestacop.BasedeDatos.baseDatos;
import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.inicio;
import colombia.ancorp.prestacop.meTodo;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;

public class editarClientes extends AppCompatActivity {
    /**
     * Firebase uid of the signed-in user and the route key; together they form the server path
     * usuarios/<uid>/rutas/<ruta>. The "no" values are replaced in onCreate.
     */
    private String idUser = "no", ruTa = "no";
    /**
     * Read once from the static inicio.licencia when the activity instance is created; only the
     * value "3" turns on the Firebase writes in save and delete.
     */
    private String licencia = inicio.licencia;
    /**
     * Cedula of the client last loaded; delete uses it as the server key and the payments key,
     * while save uses the cedula currently typed in the field.
     */
    private String cedula = "no";
    /**
     * Balance as text at load time, only quoted in the summary note written after an edit.
     */
    private String saldoviejo = "0";
    private Context context;
    private FirebaseAuth mAuth;
    private EditText txtnombre, txtcedula, txttelefono, txtcoutadiaria, txtsaldo, txtplazo, txtdireccion, txtcobrador, txtfechaprestado, txtobservacion, txtinteresmora;
    private RadioButton rdiario, rinterdiario, rsemanal, rquincenal, rmensual;
    private CheckBox checkBoxSabado, checkBoxDoingo;
    private EditText txtdescontardias;
    private Button btnregistrarcambio, btneliminar;
    /**
     * Modality label ("Diario", "Interdiario", "Semanal", "Quincenal" or "Mensual"), set on load
     * or by a radio click; it stays null until one of those happens, and guardarCliente rejects
     * null.
     */
    private String modalidad;
    /**
     * Balance as a number at load time; save and delete compare against it to size the cash box
     * movement.
     */
    private double saldoActual;
    private AutoCompleteTextView autoCompleteTextView;
    /**
     * Row key of the loaded client, used as the update and delete condition; it keeps its default
     * 0 until a lookup finds a row and is not reset when the form is cleared after saving.
     */
    private int codigo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds content, which is why
        // this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//oculta el titulo
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_editar_clientes);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        mAuth = FirebaseAuth.getInstance();
        // The uid of the current Firebase user is kept for every server path built later.
        idUser = mAuth.getCurrentUser().getUid();
        ruTa = colombia.ancorp.prestacop.inicio.ruta;
        try {
            autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.txtbuscaradministra);

            txtcedula = (EditText) findViewById(R.id.txtcedulaadministra);
            txtnombre = (EditText) findViewById(R.id.txtnombreadministra);
            txttelefono = (EditText) findViewById(R.id.txttelefonoadministra);
            txtcoutadiaria = (EditText) findViewById(R.id.txtcotadiariaadministra);
            txtsaldo = (EditText) findViewById(R.id.txtsaldoadministra);
            txtplazo = (EditText) findViewById(R.id.txtplazoadministra);
            txtinteresmora = (EditText) findViewById(R.id.txtinteresmora);

            txtdescontardias = (EditText) findViewById(R.id.txtdescontardias);

            txtdireccion = (EditText) findViewById(R.id.txtdireccionadministra);
            txtcobrador = (EditText) findViewById(R.id.txtcobradoradministra);
            txtfechaprestado = (EditText) findViewById(R.id.txtfechaadministra);
            txtobservacion = (EditText) findViewById(R.id.txtobservacionadministra);

            rdiario = (RadioButton) findViewById(R.id.radiodiarioad);
            rinterdiario = (RadioButton) findViewById(R.id.radiointerdiarioad);
            rsemanal = (RadioButton) findViewById(R.id.radiosemanalad);
            rquincenal = (RadioButton) findViewById(R.id.radioquincenalad);
            rmensual = (RadioButton) findViewById(R.id.radiomensualad);

            btnregistrarcambio = (Button) findViewById(R.id.btnregistrarcambioad);
            btneliminar = (Button) findViewById(R.id.btneliminarclientead);

            checkBoxSabado = (CheckBox) findViewById(R.id.checboxsabadoeditar);
            checkBoxDoingo = (CheckBox) findViewById(R.id.checboxdomingoeditar);
//radio bottom clisck
            rdiario.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Codes 1 to 5 map to Diario, Interdiario, Semanal, Quincenal and Mensual in
                    // verModalidad; each click recomputes the installment count from the current
                    // cuota and saldo fields.
                    verModalidad(1);
                }
            });
            rinterdiario.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    verModalidad(2);
                }
            });
            rsemanal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    verModalidad(3);
                }
            });
            rquincenal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    verModalidad(4);
                }
            });
            rmensual.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    verModalidad(5);
                }
            });
            // A caller can open this screen with a client name under "nombre"; it is put in the
            // search box because the lookup reads its search text from there.
            Bundle extra = getIntent().getExtras();
            if (extra != null) {
                try {
                    String nombre = extra.getString("nombre");
                    autoCompleteTextView.setText(nombre);
                    buscarclientetextviewSQL();
                } catch (Exception e) {
                    Log.e("ERROR-------->", e.toString());

                }
            }


            try {
                // Fills the autocomplete with the value of column 1 of every client row; the array
                // is sized from the cursor count so each row has a slot. Any failure here leaves
                // the box without suggestions and is ignored.
                baseDatos admin = new baseDatos(this, "admin", null, 1);
                SQLiteDatabase baseDeDatos = admin.getWritableDatabase();

                Cursor fila = baseDeDatos.rawQuery("select  * from clientes ", null);
                String[] dato = new String[fila.getCount()];
                int posicion = 0;
                if (fila.moveToFirst()) {
                    do {
                        // Column 1 is the value the lookup matches with nombre=?, so each
                        // suggestion is a name the search can find.
                        String nombredato = fila.getString(1);
                        dato[posicion] = nombredato;
                        posicion = posicion + 1;
                    } while (fila.moveToNext());
                }
                fila.close();
                baseDeDatos.close();
                //OBTENER LISTA EN AUTOCOMPLETE TEXT VIEW
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, dato);
                autoCompleteTextView.setAdapter(adapter);

            } catch (Exception e) {
            }
            // On picking a suggestion the AutoCompleteTextView has already replaced its text with
            // it, so the lookup searches exactly that name.
            autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    buscarclientetextviewSQL();


                }
            });
            btnregistrarcambio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    guardarCliente();
                }
            });
            // Deletion goes through a confirmation dialog before any data is touched.
            btneliminar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmarEliminarCliente();
                }
            });
        } catch (Exception e) {
            // Any failure while wiring the screen only shows a toast; the activity stays open.
            meTodo.mensajeToast(this, "Error al cargar editar cliente" + e.toString());
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like Back and closes this screen.
        onBackPressed(); // volver a la actividad anterior
        return false;
    }

    /**
     * Buscar clients del text view
     */
    private void buscarclientetextviewSQL() {
        try {
            String nombremostrar;
            // cedulaclientebuscar holds the text of the search box, which the query compares with
            // the nombre column as an exact value; with no match the form is left as it was.
            String cedulaclientebuscar = autoCompleteTextView.getText().toString();


            baseDatos admin = new baseDatos(this, "admin", null, 1);
            SQLiteDatabase BaseDeDatos = admin.getWritableDatabase();
            Cursor fila = BaseDeDatos.rawQuery("select *  from clientes where nombre=?", new String[]{cedulaclientebuscar});
            // Column positions below follow the clientes table layout (0 codigo, 2 cedula, 5
            // saldo, 10 plazo in days, 12 modalidad, 17 interest, 19 non-collection days, 23 days
            // to discount); a change to that layout must be mirrored here.
            if (fila.moveToFirst()) {
                codigo = fila.getInt(0);
                nombremostrar = fila.getString(1);
                txtnombre.setText(nombremostrar);
                txtcedula.setText(fila.getString(2));
                txttelefono.setText(fila.getString(3));
                txtcoutadiaria.setText(fila.getString(4));
                txtsaldo.setText(fila.getString(5));
                // The balance is kept both as text for the summary note and as a double for the
                // cash difference computed on save or delete.
                saldoviejo = fila.getString(5);
                saldoActual = fila.getDouble(5);
                txtdireccion.setText(fila.getString(6));

                txtcobrador.setText(fila.getString(7));
                txtfechaprestado.setText(fila.getString(9));
                // Stored plazo is in days; each modality branch below divides by its period length
                // to show a count of installments, the inverse of the multiplication in
                // guardarCliente.
                int plazo = fila.getInt(10);
                txtinteresmora.setText(fila.getString(17));
                txtobservacion.setText(fila.getString(11));
                String dietas = fila.getString(19);//dias de la semana en que no se cobra
                txtdescontardias.setText(fila.getString(23));//dias para descontar
                cedula = fila.getString(2);
                //*********** Modalidad y plazo*************

                String modali = fila.getString(12);
                // Setting modalidad from the row means a save without touching the radios keeps
                // the stored modality.
                modalidad = modali;
                if (modali.equals("Diario")) {
                    rdiario.setChecked(true);
                    txtplazo.setText(String.valueOf(plazo));

                }
                if (modali.equals("Interdiario")) {

                    rinterdiario.setChecked(true);
                    // Example: 40 stored days under Interdiario show as 20 installments.
                    plazo = plazo / 2;
                    txtplazo.setText(String.valueOf(plazo));

                }
                if (modali.equals("Semanal")) {

                    rsemanal.setChecked(true);
                    // Integer division: 28 days show as 4 weekly installments.
                    plazo = plazo / 7;
                    txtplazo.setText(String.valueOf(plazo));
                }
                if (modali.equals("Quincenal")) {
                    plazo = plazo / 15;
                    txtplazo.setText(String.valueOf(plazo));
                    rquincenal.setChecked(true);
                }
                if (modali.equals("Mensual")) {
                    // Thirty days per monthly installment, so 180 stored days show as 6.
                    plazo = plazo / 30;
                    txtplazo.setText(String.valueOf(plazo));
                    rmensual.setChecked(true);
                }
                try {
                    //TODO DIAS DE COBRO DE CLIENTES, PARA EL CLIENTE
                    //esto sirve para el cliente
                    String[] dietasdiascliente = dietas.split("/");
                    // dato3 has the form written by guardarCliente, such as "S/A/" or "A/D/";
                    // split drops the trailing empty part and leaves two entries, where S ticks
                    // Saturday and D ticks Sunday. A short or null value only logs an error and
                    // leaves the boxes unchanged.
                    String sabado = dietasdiascliente[0];
                    String domingo = dietasdiascliente[1];
                    checkBoxSabado.setChecked(sabado.equals("S"));
                    checkBoxDoingo.setChecked(domingo.equals("D"));

                } catch (Exception e) {
                    meTodo.ERRORlog(e.toString());
                }

                //*********************************************
                BaseDeDatos.close();
                // The search box is emptied once the form is filled so the next name can be typed.
                autoCompleteTextView.setText("");
                meTodo.cerrarTeclado(this, autoCompleteTextView);


            }
            fila.close();
            BaseDeDatos.close();
        } catch (Exception e) {
            meTodo.ERRORlog(e.toString());
        }


    }

    /**
     * *Calcular modalidad de pagos, tiempo de devolucion del saldo
     */
    private void verModalidad(int modalidadget) {

        try {
            // Both fields must parse as numbers; if either is empty or not numeric, modalidad and
            // the plazo field are left unchanged and the error goes to meTodo.errorPrestaCOP.
            double cuota = Double.parseDouble(txtcoutadiaria.getText().toString());
            double saldo = Double.parseDouble(txtsaldo.getText().toString());

            // The result is a number of installments, not days: saldo 120000 with cuota 10000
            // gives 12 whatever the modality, and guardarCliente later turns it into days.
            double plazo = saldo / cuota;
            switch (modalidadget) {
                case 1:
                    // The chosen option gets the accent color and the other four get the black
                    // color.
                    rdiario.setTextColor(getResources().getColor(R.color.colorAccent));
                    rinterdiario.setTextColor(getResources().getColor(R.color.negro));
                    rsemanal.setTextColor(getResources().getColor(R.color.negro));
                    rquincenal.setTextColor(getResources().getColor(R.color.negro));
                    rmensual.setTextColor(getResources().getColor(R.color.negro));
                    txtplazo.setText(String.valueOf(meTodo.dejarSinDecimal(plazo)));
                    rdiario.setChecked(true);
                    modalidad = "Diario";
                    break;
                case 2:
                    rdiario.setTextColor(getResources().getColor(R.color.negro));
                    rinterdiario.setTextColor(getResources().getColor(R.color.colorAccent));
                    rsemanal.setTextColor(getResources().getColor(R.color.negro));
                    rquincenal.setTextColor(getResources().getColor(R.color.negro));
                    rmensual.setTextColor(getResources().getColor(R.color.negro));
                    txtplazo.setText(String.valueOf(meTodo.dejarSinDecimal(plazo)));
                    rinterdiario.setChecked(true);
                    modalidad = "Interdiario";
                    break;
                case 3:
                    rdiario.setTextColor(getResources().getColor(R.color.negro));
                    rinterdiario.setTextColor(getResources().getColor(R.color.negro));
                    rsemanal.setTextColor(getResources().getColor(R.color.colorAccent));
                    rquincenal.setTextColor(getResources().getColor(R.color.negro));
                    rmensual.setTextColor(getResources().getColor(R.color.negro));
                    txtplazo.setText(String.valueOf(meTodo.dejarSinDecimal(plazo)));
                    rsemanal.setChecked(true);
                    modalidad = "Semanal";
                    break;
                case 4:

                    rdiario.setTextColor(getResources().getColor(R.color.negro));
                    rinterdiario.setTextColor(getResources().getColor(R.color.negro));
                    rsemanal.setTextColor(getResources().getColor(R.color.negro));
                    rquincenal.setTextColor(getResources().getColor(R.color.colorAccent));
                    rmensual.setTextColor(getResources().getColor(R.color.negro));
                    txtplazo.setText(String.valueOf(meTodo.dejarSinDecimal(plazo)));
                    rquincenal.setChecked(true);
                    modalidad = "Quincenal";
                    break;
                case 5:
                    rdiario.setTextColor(getResources().getColor(R.color.negro));
                    rinterdiario.setTextColor(getResources().getColor(R.color.negro));
                    rsemanal.setTextColor(getResources().getColor(R.color.negro));
                    rquincenal.setTextColor(getResources().getColor(R.color.negro));
                    rmensual.setTextColor(getResources().getColor(R.color.colorAccent));
                    // Unlike the other cases this writes the raw double, so 12 installments appear
                    // as "12.0"; guardarCliente still accepts that because it parses a double and
                    // only rejects a fractional part.
                    txtplazo.setText(String.valueOf(plazo));
                    rmensual.setChecked(true);
                    modalidad = "Mensual";
                    break;
            }
        } catch (Exception e) {
            meTodo.errorPrestaCOP(this, "editraClientes", "verModalidad", e.toString());
        }


    }


    /**
     * guarda cambios del cliente a ser editado
     */
    private void guardarCliente() {
        try {
            String modalidadcobro = modalidad;
            // The installment count is parsed first, so an empty or non-numeric plazo field ends
            // in the catch below rather than in the empty-field check further down.
            double plazodouble = Double.parseDouble(txtplazo.getText().toString());
            int plazo = meTodo.dejarSinDecimal(plazodouble);

            // A fractional count such as 12.5 (saldo 125000 over cuota 10000) is refused, because
            // the term must be a whole number of installments.
            if (plazodouble % 1 != 0) {
                meTodo.mensajeAlerta(this, "El plazo debe ser completo", "El plazo esta mal, es probable que la cuota diaria o saldo este mal\n" +
                        "Ejemplo 2.4 es erroneo debe ser 2.0, no puede prestar a dias incompletos, son dias excatos!");
                return;
            }


            // modalidad is null only when no client was loaded and no modality was clicked; this
            // check must stay before the switch, which would throw on a null string.
            if (modalidad == null) {
                meTodo.mensajeToast(context, "Seleccione modalidad");
                return;
            }
            if (txtcoutadiaria.getText().toString().length() <= 0) {
                meTodo.mensajeToast(context, "Escriba cuota del cliente");
                return;
            }

            if (txtsaldo.getText().toString().length() <= 0) {
                meTodo.mensajeToast(context, "Escriba saldo del cliente");
                return;
            }

            if (txtplazo.getText().toString().length() <= 0) {
                meTodo.mensajeToast(context, "Escriba plazo del cliente");
                return;
            }
            if (txtinteresmora.getText().toString().length() <= 0) {
                meTodo.mensajeToast(context, "Interes mora esta vacio, escriba por lo menos 0");
                return;
            }
            // The date needs at least seven characters to pass.
            if (txtfechaprestado.getText().toString().length() <= 6) {
                meTodo.mensajeToast(context, "Escriba fecha del cliente");
                return;
            }
            if (txtdescontardias.getText().toString().length() <= 0) {
                meTodo.mensajeToast(context, "Escriba por lo menos 0 en descontar dias");
                return;
            }


            // Converts installments back to days for storage, e.g. 6 Quincenal installments become
            // 90 days; an unrecognised modality label stores 0.
            switch (modalidadcobro) {
                case "Diario":
                    plazo = plazo * 1;
                    break;
                case "Interdiario":
                    plazo = plazo * 2;
                    break;
                case "Semanal":
                    plazo = plazo * 7;
                    break;
                case "Quincenal":
                    plazo = plazo * 15;
                    break;
                case "Mensual":
                    plazo = plazo * 30;
                    break;
                default:
                    plazo = 0;
                    break;
            }


/**
 * Dias Doming y sabado para paradas de cobro
 */
            String DIA_S = "A/", DIA_D = "A/";
            // The non-collection days are stored as two slash-terminated flags, S or A for
            // Saturday and D or A for Sunday, e.g. "S/A/" when only Saturday is ticked;
            // buscarclientetextviewSQL reads them back by splitting on slashes.
            String DIA_C = "";
            if (checkBoxSabado.isChecked()) {
                DIA_S = "S/";
            }
            if (checkBoxDoingo.isChecked()) {
                DIA_D = "D/";
            }
            DIA_C = DIA_S + DIA_D;
            //****************************
            //*****Registrar datos en la base de datos*****//
            baseDatos admin = new baseDatos(this, "admin", null, 1);
            SQLiteDatabase BaseDeDatos = admin.getWritableDatabase();
            ContentValues registro = new ContentValues();
            // Names are stored in upper case, which is the form the exact-name lookup has to
            // match.
            registro.put("nombre", txtnombre.getText().toString().toUpperCase());
            registro.put("cota", txtcoutadiaria.getText().toString());
            registro.put("saldo", txtsaldo.getText().toString());
            registro.put("telefono", txttelefono.getText().toString());
            registro.put("direccion", txtdireccion.getText().toString());
            registro.put("plazo", plazo);
            registro.put("observacion", txtobservacion.getText().toString());
            registro.put("fecha", txtfechaprestado.getText().toString());
            registro.put("cedula", txtcedula.getText().toString());
            registro.put("modalidad", modalidad);
            registro.put("dato1", txtinteresmora.getText().toString());//interes mora
            registro.put("dato3", DIA_C);//dias de no cobro
            registro.put("descontar_dias", txtdescontardias.getText().toString());
            // The row is chosen by codigo from the last lookup; the rest of the save runs only
            // when exactly one row changed.
            int cantidad = BaseDeDatos.update("clientes", registro, "codigo=" + codigo, null);

            BaseDeDatos.close();
            if (cantidad == 1) {
                double dineroBalance = Double.parseDouble(txtsaldo.getText().toString());
                // The server update runs before the local cash movement below because it computes
                // the server box from meTodo.saldoCaja at that moment.
                if (licencia.equals("3")) {
                    guardarClienteServer(dineroBalance);
                }
                // Compares the new balance with the loaded one: lowering 500000 to 400000 books
                // 100000 with true, raising it to 650000 books 150000 with false; both amounts
                // pass through meTodo.verDineroCapital first.
                if (dineroBalance <= saldoActual) {
                    double diferencia = saldoActual - dineroBalance;
                    meTodo.registrarCaja(this, true, meTodo.verDineroCapital(this, diferencia));
                } else {
                    double diferencia = dineroBalance - saldoActual;
                    meTodo.registrarCaja(this, false, meTodo.verDineroCapital(this, diferencia));
                }
                //guardo en reumen
                String nombrecliente = txtnombre.getText().toString().toUpperCase();
                // Logs the edit with the new balance, the client name and the old balance as text.
                meTodo.resumenDiaMixto(context, meTodo.tiempoActual(), "clienteeditado", dineroBalance, nombrecliente, 0.0, "Saldo anterior " + saldoviejo, 0.0);

                // The form is emptied after a successful save, but codigo, cedula and saldoActual
                // keep the loaded client's values.
                txtnombre.setText("");
                txtcedula.setText("");
                txttelefono.setText("");
                txtcoutadiaria.setText("");
                txtsaldo.setText("");
                txtplazo.setText("");
                txtinteresmora.setText("");
                txtdireccion.setText("");
                txtcobrador.setText("");
                txtfechaprestado.setText("");
                txtobservacion.setText("");
                //***** modalidad y dias de pagos sabados y domingos se ponen en vacio
                rdiario.setChecked(false);
                rinterdiario.setChecked(false);
                rsemanal.setChecked(false);
                rquincenal.setChecked(false);
                rmensual.setChecked(false);
                checkBoxSabado.setChecked(false);
                checkBoxDoingo.setChecked(false);
                txtdescontardias.setText("");
                mensajeSnakbar("CLIENTE MODIFICADO");
                meTodo.cerrarTeclado(this, txtobservacion);
            }
        } catch (Exception e) {
            meTodo.errorPrestaCOP(this, "editarClientes", "guardarCliente", e.toString());
        }

    }


    /**
     * Ventana para Confirmar eliminar cliente del sistema
     */
    private void confirmarEliminarCliente() {
        // Only the ELIMINAR button runs the deletion; Cancelar has an empty handler and just lets
        // the dialog close.
        new AlertDialog.Builder(this)
                .setTitle("ELIMINAR ESTE CLIENTE")
                .setMessage("Quires eliminar este cliente, sera irrecuperable")
                .setPositiveButton("ELIMINAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                elimanarclienteSQL();
                            }
                        }
                )
                .setNeutralButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();

    }

    /**
     * Eliminar cliente seleccionado de la base de datos SQLITE
     */
    private void elimanarclienteSQL() {
        try {
            baseDatos admin = new baseDatos(this, "admin", null, 1);
            SQLiteDatabase BaseDeDatos = admin.getWritableDatabase();
            // Deletes by the codigo of the last loaded client.
            int cantidad = BaseDeDatos.delete("clientes", "codigo=" + String.valueOf(codigo), null);
            BaseDeDatos.close();
            // The server removal is requested whatever the local result, using the cedula captured
            // at load time.
            if (licencia.equals("3")) {
                eliminarClienteServer(cedula);
            }

            if (cantidad == 1) {
                double saldoeliminar;
                try {
                    // The amount returned to the cash box is the balance currently in the field,
                    // booked with true as for a lowered balance in guardarCliente.
                    saldoeliminar = Double.parseDouble(txtsaldo.getText().toString());
                } catch (NumberFormatException e) {
                    // an emptied field counts the balance as loaded
                    saldoeliminar = saldoActual;
                }
                meTodo.registrarCaja(this, true, meTodo.verDineroCapital(this, saldoeliminar));

                String nombrecliente = txtnombre.getText().toString().toUpperCase();
                // The summary records saldoActual, the balance at load time, even when the field
                // held a different value.
                meTodo.resumenDiaMixto(context, meTodo.tiempoActual(), "clienteEliminado", saldoActual, nombrecliente, 0.0, "", 0.0);
                // The client's payments are removed by cedula after the client row itself.
                meTodo.borrarTablaPagos(context, cedula);
                txtnombre.setText("");
                txtcedula.setText("");
                txttelefono.setText("");
                txtcoutadiaria.setText("");
                txtsaldo.setText("");
                txtplazo.setText("");
                txtdireccion.setText("");
                txtcobrador.setText("");
                txtfechaprestado.setText("");
                txtobservacion.setText("");
                rdiario.setChecked(false);
                rsemanal.setChecked(false);
                rquincenal.setChecked(false);
                rmensual.setChecked(false);
                mensajeSnakbar("Cliente eliminado ");
            }
        } catch (Exception e) {
        }
    }

    /**
     * @param mensaje Mensaje para snackbar
     */
    private void mensajeSnakbar(String mensaje) {
        // The snackbar is anchored on the activity's content root, so it needs no view of its own.
        Snackbar.make(findViewById(android.R.id.content), mensaje, Snackbar.LENGTH_LONG)
                .show();
    }

    // *************** Seccion BASE DE DATOS SERVIDOR ***********

    /**
     * guarda cambios del cliente editado en el servidor
     */
    private void guardarClienteServer(double dineroNuevo) {
        try {
            // The node key is the cedula now in the field, not the one loaded, so editing the
            // cedula writes under a different key.
            String cedulacliente = txtcedula.getText().toString();
            String modalidadcobro = modalidad;
            // Repeats the plazo parsing, fractional check and day conversion of guardarCliente so
            // the server gets the same day count; a return here only skips the server writes.
            double plazodouble = Double.parseDouble(txtplazo.getText().toString());
            int plazo = meTodo.dejarSinDecimal(plazodouble);

            if (plazodouble % 1 != 0) {
                meTodo.mensajeAlerta(this, "El plazo debe ser completo", "El plazo esta mal, es probable que la cuota diaria o saldo este mal\n" +
                        "Ejemplo 2.4 es erroneo debe ser 2.0, no puede prestar a dias incompletos, son dias excatos!");
                return;
            }
            switch (modalidadcobro) {
                case "Diario":
                    plazo = plazo * 1;
                    break;
                case "Interdiario":
                    plazo = plazo * 2;
                    break;
                case "Semanal":
                    plazo = plazo * 7;
                    break;
                case "Quincenal":
                    plazo = plazo * 15;
                    break;
                case "Mensual":
                    plazo = plazo * 30;
                    break;
                default:
                    plazo = 0;
                    break;
            }

            /**
             * Dias Doming y sabado para paradas de cobro
             */
            String DIA_S = "A/", DIA_D = "A/";
            String DIA_C = "";
            if (checkBoxSabado.isChecked()) {
                DIA_S = "S/";
            }
            if (checkBoxDoingo.isChecked()) {
                DIA_D = "D/";
            }
            DIA_C = DIA_S + DIA_D;
            //****************************

            DatabaseReference mdatabase = FirebaseDatabase.getInstance().getReference()
                    .child("usuarios").child(idUser).child("rutas").child(ruTa);

            // updateChildren merges these keys into the client's node and leaves its other keys
            // untouched; calificacion is set to "0" on every server edit.
            HashMap<String, Object> datosmodificador = new HashMap<>();
            datosmodificador.put("nombre", txtnombre.getText().toString().toUpperCase());
            datosmodificador.put("cedula", cedulacliente);
            datosmodificador.put("telefono", txttelefono.getText().toString());
            datosmodificador.put("cota", txtcoutadiaria.getText().toString());
            datosmodificador.put("saldo", txtsaldo.getText().toString());
            datosmodificador.put("direccion", txtdireccion.getText().toString());
            datosmodificador.put("fecha", txtfechaprestado.getText().toString());
            datosmodificador.put("plazo", plazo);
            datosmodificador.put("observacion", txtobservacion.getText().toString());
            datosmodificador.put("modalidad", modalidadcobro);
            datosmodificador.put("calificacion", "0");
            datosmodificador.put("dato1", txtinteresmora.getText().toString());
            datosmodificador.put("dato3", DIA_C);//dias de no cobro
            datosmodificador.put("descontar_dias", txtdescontardias.getText().toString());

            // Only after the server confirms the update is this client's cedula written to
            // datos/cambiosmovil.
            mdatabase.child("clientes").child(cedulacliente).updateChildren(datosmodificador).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void unused) {
                    meTodo.mensajeToast(context, "Cliente modoficado en el servidor!");
                    //ACTIVO QUE UN CLIENTE ACABA DE CAMBIAR
                    mdatabase.child("datos").child("cambiosmovil").setValue(cedulacliente);
                }
            });

            //manejo de caja servidor: la caja del servidor queda como la local tras el movimiento que sigue
            if (dineroNuevo <= saldoActual) {
                // A lowered balance adds the adjusted difference to the current local box and a
                // raised one subtracts it; e.g. a box of 1000000 and an adjusted 150000 for a
                // raise gives 850000 on the server.
                double diferencia = saldoActual - dineroNuevo;
                double auxcaja = meTodo.verDineroCapital(this, diferencia);
                HashMap<String, Object> datosmodcaja = new HashMap<>();
                datosmodcaja.put("caja", meTodo.saldoCaja(this) + auxcaja);
                datosmodcaja.put("fecha", meTodo.fechaActual());
                // The server box value and its date are written without waiting for a result.
                mdatabase.child("caja").updateChildren(datosmodcaja);

            } else {
                double diferencia = dineroNuevo - saldoActual;
                double auxcaja = meTodo.verDineroCapital(this, diferencia);
                HashMap<String, Object> datosmodcaja = new HashMap<>();
                datosmodcaja.put("caja", meTodo.saldoCaja(this) - auxcaja);
                datosmodcaja.put("fecha", meTodo.fechaActual());
                mdatabase.child("caja").updateChildren(datosmodcaja);
            }
        } catch (Exception e) {
            meTodo.errorPrestaCOP(this, "editarClientes", "guardarCliente", e.toString());
        }

    }

    /**
     * @param cedula cedula del cliente a eliminar en el servidor
     */
    private void eliminarClienteServer(String cedula) {
        // A cedula that is empty or a single space cannot name the client's node, so the server
        // deletion is refused with a toast.
        if (cedula.length() <= 0 || cedula.equals(" ")) {
            meTodo.mensajeToast(context, "El cliente no se pudo eliminar en el servidor por que no tiene cedula");
            return;
        }
        // Removes the whole node clientes/<cedula> under this user's route; the toast appears only
        // after the server confirms the removal.
        FirebaseDatabase.getInstance().getReference()
                .child("usuarios").child(idUser).child("rutas").child(ruTa).child("clientes")
                .child(cedula).removeValue()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        meTodo.mensajeToast(context, "Cliente eliminado en el servidor!");
                    }
                });

    }
}
