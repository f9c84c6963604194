/*
 * Runs the screen where a collector registers a new borrower or renews an existing one, looked up
 * by cedula in the local SQLite "clientes" table. verificarcedula loads the row and switches the
 * form between register and renew mode through the renovar, codigo, saldo and related fields,
 * while text watchers keep the total and installment in step as capital, interest and term change.
 * guardardatos validates the form and the cash on hand, then calls registrarCliente or
 * renovarCliente. Those methods write the client row, a cash movement, the payments table, loan
 * history and the day summary, and can also make a Firebase copy, a Bluetooth receipt and, for
 * licencia "3", an HTML-based contract PDF. Most of these steps read the form fields again rather
 * than receiving values as arguments, so each step sees whatever the fields hold at that moment.
 */
package colombia.ancorp.prestacop.AdministrarClientes;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.print.PdfConverter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import colombia.ancorp.prestacop.Ajustes.caja;
import colombia.ancorp.prestacop.BasedeDatos.baseDatos;
import colombia.ancorp.prestacop.BluetoothImpresora.DeviceListActivity;
import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.Servicios.servicioPRINTER;
import colombia.ancorp.prestacop.inicio;
import colombia.ancorp.prestacop.meTodo;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Keeps the loaded client's state in fields, so verificarcedula has to run before saving for renew
 * mode to target the right row; renovar, codigo, saldo, posicion, grupo and interesPorPagar are
 * all set there.
 */
public class registrarRenovar extends AppCompatActivity {
    /**
     * Public and static, so the value lives with the class rather than with one screen;
     * verificarcedula, guardardatos and registrarClienteServer overwrite it from txtcedula, and
     * generarhtmlpdf names the contract file from it.
     */
    public static String cedula = "123";
    private CardView car1, car2, car3, car4;
    private CheckBox checkBoxdomingo, checkBoxsabado, checkcompartir;
    private FirebaseAuth mAuth;
    private EditText txtcedula, txtnombre, txttelefono, txtcota, txtsaldo, txtfechaprestado, txtdireccion, txtobservaciones, txtplazo, txtinteres;
    private Button btnvalidar, btnregistrar, btnhistorialprestamos, btnvercontrato;
    private RadioButton rdiario, rsemanal, rinterdiario, rquincenal, rmensual;
    /**
     * Starts true, so saving takes the renewal path until verificarcedula finds no row for the
     * typed cedula and sets it to false; registrarClienteServer also reads it to choose the change
     * marker written after the Firebase save.
     */
    private boolean renovar = true;
    /**
     * modalidad defaults to "Diario", so the day multiplier is 1 when no radio button is tapped;
     * verModalidad replaces it with one of five strings that the plazo switches in the save
     * methods match exactly. cobrador is read again from inicio in onCreate.
     */
    private String modalidad = "Diario", cobrador = inicio.cobrador;
    private Context context;
    //PRINTER
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private servicioPRINTER mImpresora;
    /**
     * Both come from the loaded row (positions 8 and 0) and are reset to 0 for a new client;
     * codigo restricts the renewal update to that row, and posicion is copied into the local
     * insert and the Firebase map.
     */
    private int posicion = 0, codigo = 0;
    /**
     * Pending balance of the loaded client; guardardatos refuses to save while it is not 0. After
     * a successful save it is set to the entered capital, so pressing save again on this screen
     * shows the debt alert unless the button has switched to print-copy mode.
     */
    private double saldo = 0.0;
    private String licencia = inicio.licencia;
    private TextView lblcajaactual, lbltotalprestamo;
    /**
     * Interest still owed by the loaded client, stored only when its balance is 0; renovarCliente
     * logs it as lost interest in the day summary when it is greater than 0.
     */
    private double interesPorPagar = 0.0;
    /**
     * grupo is read from row position 22 with "Principal" as fallback and goes to the local insert
     * and the Firebase map; ruTa comes from the local "ruta" setting and idUser from the signed-in
     * Firebase user, and together they form the server path in registrarClienteServer.
     */
    private String grupo = "Principal", ruTa = "no", idUser = "ninguno";
    private Switch simprimir;

    /**
     * Capital plus interest from the last successful recompute in the saldo or interes watchers;
     * the plazo watcher divides it for the installment and both PDF builders print it, so it stays
     * 0.0 until a capital and interest pair has parsed.
     */
    private double totalPrestado = 0.0;
    /**
     * Note for the renewal day summary: set by verificarcedula from the elapsed days, or "Primer
     * prestamo" for a new client.
     */
    private String demoroPagando = "0";
    private String nombreCliente = "Julanito";
    /**
     * Contract template handed to mensaje; starts as the built-in HTML and is replaced in
     * leerdatos when the stored datospdf row holds a non-empty template. getHtmldefecto reads no
     * fields, so calling it from a field initializer works.
     */
    private String htmlstring = getHtmldefecto();
    /**
     * File name of the last contract made by generarhtmlpdf; the view-contract button passes it to
     * mostrarPDF, which only shows a toast while it is still empty.
     */
    private String namepdf = "";


    /**
     * Wires the form: binds views, sets listeners, hides license-dependent controls and, when
     * started with a CEDULA extra, looks that client up at once. mAuth.getCurrentUser() must
     * return a user here, since its uid is read without a null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_registrar_renovar);
        context = this;
        cobrador = inicio.cobrador;
        mImpresora = new servicioPRINTER();
        ruTa = meTodo.getdbLocal(context, "ruta");
        mAuth = FirebaseAuth.getInstance();
        idUser = mAuth.getCurrentUser().getUid();
        checkcompartir = findViewById(R.id.checkcompartircontrato);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // leerdatos opens the database through the context field, which is assigned a few lines
        // above; called before that assignment it would hand null to baseDatos.
        leerdatos();

        car1 = findViewById(R.id.card1registra);
        car2 = findViewById(R.id.card2registrar);
        car3 = findViewById(R.id.card3registrar);
        car4 = findViewById(R.id.card4registra);

        btnvalidar = findViewById(R.id.btnverificarcedula);
        btnregistrar = findViewById(R.id.btnregistrarcliente);
        btnhistorialprestamos = findViewById(R.id.btnhistorialdeprestamos);
        btnvercontrato = findViewById(R.id.btnvercontrato);

        lbltotalprestamo = findViewById(R.id.lbltotalregistro);

        lblcajaactual = findViewById(R.id.lblcajaactual);
        // Shows the cash balance on entry; registrarCliente and renovarCliente refresh this label
        // after each cash movement.
        lblcajaactual.setText("Saldo actual en caja " + meTodo.saldoCaja(context));

        txtcedula = findViewById(R.id.txtcedularegistrar);
        txtnombre = findViewById(R.id.txtnombreclienteregistrar);
        txttelefono = findViewById(R.id.txttelefonoregistrar);
        txtcota = findViewById(R.id.txtcotaregistrar);
        txtinteres = findViewById(R.id.txtinteresregistrar);
        txtsaldo = findViewById(R.id.txtsaldoregistrar);
        txtplazo = findViewById(R.id.txtplazoregistrar);
        txtdireccion = findViewById(R.id.txtdireccionregistra);
        txtfechaprestado = findViewById(R.id.txtfechaprestadoregistrar);
        txtobservaciones = findViewById(R.id.txtobservacionesregistra);
        checkBoxsabado = findViewById(R.id.checboxsabadorenovar);
        checkBoxdomingo = findViewById(R.id.checboxdomingorenovar);
        checkcompartir = findViewById(R.id.checkcompartircontrato);
        simprimir = findViewById(R.id.switimprimir);

        rdiario = findViewById(R.id.radiodiario);
        rinterdiario = findViewById(R.id.radiointerdiario);
        rsemanal = findViewById(R.id.radiosemanal);
        rquincenal = findViewById(R.id.radioquincenal);
        rmensual = findViewById(R.id.radiomensual);

        // Each radio button passes its own code, 1 to 5, to verModalidad, which sets modalidad and
        // the hints for the term and installment fields.
        rdiario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verModalidad(1);
            }
        });
        rinterdiario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verModalidad(2);
            }
        });
        rsemanal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verModalidad(3);
            }
        });
        rquincenal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verModalidad(4);
            }
        });
        rmensual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verModalidad(5);
            }
        });

        // The view-contract button stays hidden until generarhtmlpdf has written a file and stored
        // its name in namepdf.
        btnvercontrato.setVisibility(View.INVISIBLE);
        // Sharing the contract is offered only when licencia is "3" and inicio.isAPK is true, the
        // same pair that gates generarhtmlpdf in the save methods.
        if (licencia.equals("3") && inicio.isAPK) {
            Log.w("no entro--------> ", "ok");
        } else {
            checkcompartir.setVisibility(View.INVISIBLE);
            Log.w("entro-----------> ", "ok");
        }

        // A caller can pass CEDULA to open the screen already verified; a missing or non-string
        // extra throws inside the try and is ignored, leaving the form empty.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                String cedula = (String) extras.get("CEDULA");
                if (cedula.length() > 0) {
                    txtcedula.setText(cedula);
                    verificarcedula();
                }
            } catch (Exception e) {
            }
        }

        // Loan date defaults to today and interest to the configured percentage; setting
        // txtinteres fires its watcher, which finds the capital field empty and shows "Total: 0".
        txtfechaprestado.setText(meTodo.fechaActual());
        txtinteres.setText(String.valueOf(meTodo.verPorcentajeInteres(this)));
        //total
        txtsaldo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Capital or interest that fails to parse, empty included, shows "Total: 0" and
                // returns before the installment step, leaving totalPrestado at its previous
                // value.
                try {
                    double capital = Double.parseDouble(txtsaldo.getText().toString());
                    double interesmulta = Double.parseDouble(txtinteres.getText().toString());
                    // totalPrestado is shared state: the plazo watcher and both PDF builders read
                    // it instead of recomputing from the fields.
                    totalPrestado = meTodo.agregarInteres(capital, interesmulta);
                    lbltotalprestamo.setText("Total: " + totalPrestado);

                } catch (Exception e) {
                    lbltotalprestamo.setText("Total: 0");
                    return;
                }

                // Installment is total divided by term, e.g. total 120000 over 20 periods writes
                // 6000.0 into txtcota. A term of 0 gives Infinity, or NaN when the total is 0,
                // because the division is done in double; an unparsable term leaves txtcota
                // unchanged.
                try {
                    int plazo = Integer.parseInt(txtplazo.getText().toString());
                    double cuota = totalPrestado / plazo;
                    txtcota.setText(String.valueOf(cuota));

                } catch (Exception e) {

                }

            }
        });

        //total

        txtinteres.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same computation as the capital watcher but in one try block, so an empty or
                // invalid term also lands in the catch and the label reads "Total: 0" even though
                // totalPrestado was already updated.
                try {
                    double capital = Double.parseDouble(txtsaldo.getText().toString());
                    double interesmulta = Double.parseDouble(txtinteres.getText().toString());
                    totalPrestado = meTodo.agregarInteres(capital, interesmulta);
                    lbltotalprestamo.setText("Total: " + totalPrestado);

                    int plazo = Integer.parseInt(txtplazo.getText().toString());
                    double cuota = totalPrestado / plazo;
                    txtcota.setText(String.valueOf(cuota));


                } catch (Exception e) {
                    lbltotalprestamo.setText("Total: 0");
                }

            }
        });

        //cuota automatica

        txtplazo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Recomputes the installment from the stored totalPrestado rather than from the
                // fields, so it depends on the capital or interest watcher having run first.
                try {
                    int plazo = Integer.parseInt(txtplazo.getText().toString());
                    double cuota = totalPrestado / plazo;
                    txtcota.setText(String.valueOf(cuota));

                    // The installment card shows only for a positive term; a non-numeric term
                    // reaches the catch, which sets the installment to "0" and leaves the card as
                    // it was.
                    if (plazo > 0) {
                        car4.setVisibility(View.VISIBLE);
                    } else {
                        car4.setVisibility(View.INVISIBLE);
                    }

                } catch (Exception e) {
                    txtcota.setText("0");

                }
            }
        });

        // Verifying reloads the form from the local database and discards any edits, because
        // verificarcedula starts by clearing the fields.
        btnvalidar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verificarcedula();
            }
        });
        // A normal press runs the validation chain in guardardatos before anything is written.
        btnregistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guardardatos();
            }
        });
        btnhistorialprestamos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historialPrestamos();
            }
        });
        // A long press prints a copy of whatever the form holds without validation; returning true
        // consumes the press so the normal click does not also fire.
        btnregistrar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                imprimircopia();
                return true;
            }
        });

        // Opens the contract whose file name generarhtmlpdf stored in namepdf.
        btnvercontrato.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrarPDF(context, namepdf);

            }
        });

    }

    //////////////////////////////
    private void verificarcedula() {
        // Looks the typed cedula up in clientes, switches the screen to renew mode when a row
        // exists or register mode when it does not, then checks the remote report list. Any
        // exception, such as a missing column, is shown as a toast and leaves the form partly
        // filled.
        try {
            cedula = txtcedula.getText().toString();
            Log.w("cedula->", " " + cedula);
            // Clearing runs before the lookup so a previous client's values never remain; it also
            // fires the text watchers, which reset the total label.
            limpiartxt();
            if (cedula.length() > 0) {
                baseDatos admin = new baseDatos(this, "admin", null, 1);
                SQLiteDatabase db = admin.getWritableDatabase();
                // The cedula is bound as a query parameter, and only the first matching row is
                // read.
                Cursor fila = db.rawQuery("select * from clientes where cedula=?", new String[]{cedula});
                if (fila.moveToFirst()) {
                    //ya hay un cliente con esta cedula
                    getSupportActionBar().setTitle("Renovar");
                    btnregistrar.setText("  RENOVAR CLIENTE  ");
                    renovar = true;
                    btnhistorialprestamos.setVisibility(View.VISIBLE);
                    car2.setVisibility(View.VISIBLE);
                    car3.setVisibility(View.VISIBLE);
                    // Values are taken by column position: 1, 3, 6 and 11 fill name, phone,
                    // address and notes, while 0, 5, 8 and 17 feed codigo, saldo, posicion and the
                    // owed interest, so the table's column order must match these indexes.
                    txtnombre.setText(fila.getString(1));
                    txttelefono.setText(fila.getString(3));
                    txtdireccion.setText(fila.getString(6));
                    txtobservaciones.setText(fila.getString(11));
                    posicion = fila.getInt(8);
                    codigo = fila.getInt(0);
                    saldo = fila.getDouble(5);
                    nombreCliente = fila.getString(1);
                    double interesporpagar = fila.getDouble(17);
                    String diasaldia = fila.getString(19);
                    // A table without position 22, or a failed read there, falls back to the
                    // "Principal" group instead of aborting the lookup.
                    try {
                        grupo = fila.getString(22);
                    } catch (Exception e) {
                        grupo = "Principal";
                    }
                    ;

                    // The multa type only titles the owed-interest alert: 1 gives "MORA", 2 gives
                    // "ATRASO", any other value an empty title.
                    double tipoInteresMulta = meTodo.verTipoInteresMulta(context);
                    String titulo = "";
                    if (tipoInteresMulta == 1) {
                        titulo = "MORA";
                    }
                    if (tipoInteresMulta == 2) {
                        titulo = "ATRASO";
                    }

                    // Days late is the result of meTodo.diasCorridos on positions 9 and 13 minus
                    // position 10. With 35 and 30 the note is "Demoro de mas 5 dias"; with 25 and
                    // 30 it is "Pago adelantado -5 dias", and exactly 0 also counts as paid ahead.
                    int resultado = meTodo.diasCorridos(fila.getString(9), fila.getString(13));
                    int diFaltantes = resultado - fila.getInt(10);
                    if (diFaltantes > 0) {
                        demoroPagando = "Demoro de mas " + diFaltantes + " dias";
                    } else {
                        demoroPagando = "Pago adelantado " + diFaltantes + " dias";
                    }

                    // A positive balance only warns here; the actual block on saving is the saldo
                    // check in guardardatos.
                    if (saldo > 0) {
                        meTodo.mensajeAlerta(this, "NO SE PUEDE RENOVAR!", "Este cliente debe " + saldo);

                    }
                    // Owed interest is remembered only for a client whose balance is 0, the only
                    // case that guardardatos lets through to renewal.
                    if (saldo == 0) {
                        interesPorPagar = interesporpagar;
                        if (interesporpagar > 0) {
                            meTodo.mensajeAlerta(this, "DEBE INTERES " + titulo + " " + interesporpagar, "Este cliente debe " + interesporpagar + " de los interes, puede renovarlo y los interes se perderan");
                        }
                    }
                    //dias auttomaticos de pago
                    try {
                        // The stored pattern has the two-slot form written by the save methods,
                        // "S" or "A" then "D" or "A", e.g. "S/A/" ticks only Saturday. Boxes are
                        // only ever ticked here, not cleared, and a pattern with fewer than two
                        // slots throws and is logged.
                        String[] diastxt = diasaldia.split("/");
                        String sabado = diastxt[0];
                        String domingo = diastxt[1];
                        if (sabado.equals("S")) {
                            checkBoxsabado.setChecked(true);
                        }
                        if (domingo.equals("D")) {
                            checkBoxdomingo.setChecked(true);
                        }
                    } catch (Exception e) {
                        meTodo.ERRORlog(e.toString());
                    }


                } else {
                    // No row found: register mode. saldo, posicion and codigo are zeroed so the
                    // save checks and the insert do not carry values from an earlier lookup.
                    getSupportActionBar().setTitle("REGISTRAR CLIENTE");
                    btnregistrar.setText("  REGISTRAR CLIENTE  ");
                    btnhistorialprestamos.setVisibility(View.INVISIBLE);
                    renovar = false;
                    demoroPagando = "Primer prestamo";
                    saldo = 0;
                    posicion = 0;
                    codigo = 0;
                    car2.setVisibility(View.VISIBLE);
                    car3.setVisibility(View.VISIBLE);
                }

                // The report check runs for new and existing clients alike and answers
                // asynchronously, so it can open the report screen after the form is already
                // filled.
                mirarReporte(cedula);

            } else {
                mensajeSnakbar("Escriba una cedula");
            }
        } catch (Exception e) {
            meTodo.mensajeToast(this, "al verificar " + e.toString());
            Log.w("ERROR------------>", e.toString());

        }

    }

    /**
     * Maps a radio code to a modalidad string, highlights the chosen button and rewrites the
     * hints; a code outside 1 to 5 only shows the installment card.
     */
    private void verModalidad(int opcion) {

        try {
            car4.setVisibility(View.VISIBLE);
            switch (opcion) {

                case 1:
                    rdiario.setTextColor(getResources().getColor(R.color.colorAccent));
                    rinterdiario.setTextColor(getResources().getColor(R.color.negro));
                    rsemanal.setTextColor(getResources().getColor(R.color.negro));
                    rquincenal.setTextColor(getResources().getColor(R.color.negro));
                    rmensual.setTextColor(getResources().getColor(R.color.negro));
                    txtplazo.setHint("Cuantos dias de plazo?");
                    txtcota.setHint("Cuotas diarias de");
                    txtsaldo.setHint("Capital");
                    modalidad = "Diario";
                    break;

                case 2:
                    rdiario.setTextColor(getResources().getColor(R.color.negro));
                    rinterdiario.setTextColor(getResources().getColor(R.color.colorAccent));
                    rsemanal.setTextColor(getResources().getColor(R.color.negro));
                    rquincenal.setTextColor(getResources().getColor(R.color.negro));
                    rmensual.setTextColor(getResources().getColor(R.color.negro));
                    txtplazo.setHint("Cuantas cuotas de plazo?");
                    txtcota.setHint("Cuotas interdiarias de");
                    txtsaldo.setHint("Capital");
                    modalidad = "Interdiario";
                    break;

                case 3:
                    rdiario.setTextColor(getResources().getColor(R.color.negro));
                    rinterdiario.setTextColor(getResources().getColor(R.color.negro));
                    rsemanal.setTextColor(getResources().getColor(R.color.colorAccent));
                    rquincenal.setTextColor(getResources().getColor(R.color.negro));
                    rmensual.setTextColor(getResources().getColor(R.color.negro));
                    txtplazo.setHint("Cuantas semanas de plazo?");
                    txtcota.setHint("Cuotas semanales de");
                    txtsaldo.setHint("Capital");
                    modalidad = "Semanal";
                    break;

                case 4:
                    rdiario.setTextColor(getResources().getColor(R.color.negro));
                    rinterdiario.setTextColor(getResources().getColor(R.color.negro));
                    rsemanal.setTextColor(getResources().getColor(R.color.negro));
                    rquincenal.setTextColor(getResources().getColor(R.color.colorAccent));
                    rmensual.setTextColor(getResources().getColor(R.color.negro));
                    txtplazo.setHint("Cuantas Quincenas de plazo?");
                    txtcota.setHint("Cuotas Quincenales de");
                    txtsaldo.setHint("Capital");
                    modalidad = "Quincenal";
                    break;

                case 5:
                    rdiario.setTextColor(getResources().getColor(R.color.negro));
                    rinterdiario.setTextColor(getResources().getColor(R.color.negro));
                    rsemanal.setTextColor(getResources().getColor(R.color.negro));
                    rquincenal.setTextColor(getResources().getColor(R.color.negro));
                    rmensual.setTextColor(getResources().getColor(R.color.colorAccent));
                    txtplazo.setHint("Cuantos meses de plazo?");
                    txtcota.setHint("Cuotas mensuales de");
                    txtsaldo.setHint("Capital");
                    modalidad = "Mensual";
                    break;
            }
        } catch (Exception e) {

        }
    }


    /**
     * Validation chain before saving, in this order: print-copy mode, non-empty installment and
     * capital with a positive term, enough cash, a whole term, no outstanding balance, and a
     * connected printer when printing is on. Only when all pass does it call renovarCliente or
     * registrarCliente according to renovar.
     */
    private void guardardatos() {
        String cota, sald;

        // A NullPointerException anywhere in the chain is reported as a disconnected printer and
        // logged; a NumberFormatException is reported as empty fields or decimals in capital or
        // term.
        try {
            // After a printed save the button is relabelled with exactly this text, so the same
            // button then reprints instead of saving again.
            if (btnregistrar.getText().toString().equals("  IMPRIMIR COPIA  ")) {
                imprimircopia();
            } else {
                cota = txtcota.getText().toString();
                sald = txtsaldo.getText().toString();
                cedula = txtcedula.getText().toString();
                // The term is parsed before the emptiness test, so an empty term throws
                // NumberFormatException and reaches the toast rather than the missing-data alert.
                double plazo = Double.parseDouble(txtplazo.getText().toString());

                if (cota.length() > 0 && sald.length() > 0 && plazo > 0) {
                    //verficar si hay dinero en caja
                    int capitaal = Integer.parseInt(txtsaldo.getText().toString());
                    // Capital must parse as an int, so "1500.5" throws NumberFormatException;
                    // equal amounts pass, e.g. 50000 in cash allows a capital of 50000.
                    double saldocaja = meTodo.saldoCaja(this);
                    if (saldocaja >= capitaal) {
                        // The term must be whole: 2.4 % 1 is 0.4 and is rejected, 2.0 % 1 is 0 and
                        // passes.
                        if ((plazo % 1) == 0) {
                            if (saldo == 0) {
                                // With printing on, the printer connection is checked before
                                // anything is written, so no row is saved while the printer
                                // service reports it disconnected.
                                if (simprimir.isChecked()) {
                                    // 3 = impresora conectada
                                    if (servicioPRINTER.mService.getState() != 3) {
                                        mensajeimpresoradesconectada("La impresora esta desconectada!", "Conecte la impresora o desactive la opcion de imprimir si no tiene impresora");
                                    } else {
                                        if (renovar) {
                                            //renovar cliente
                                            renovarCliente();
                                        } else {
                                            registrarCliente();
                                        }
                                    }
                                } else {
                                    if (renovar) {
                                        //renovar cliente
                                        renovarCliente();
                                    } else {
                                        registrarCliente();
                                    }

                                }

                            } else {

                                //debe
                                meTodo.mensajeAlerta(this, "NO SE PUDO RENOVAR!", "Este cliente debe y no se puede renovar");
                            }

                        } else {
                            //plazo incompleto
                            meTodo.mensajeAlerta(this, "El plazo debe ser completo", "El plazo esta mal, es probable que la cuota diaria o saldo este mal\nEjemplo 2.4 es erroneo debe ser 2.0, no puede prestar a dias incompletos, son dias excatos!");

                        }

                    } else {
                        mensajeCaja();

                    }

                } else {
                    //error datos
                    meTodo.mensajeAlerta(this, "Faltan datos", "La cuota, saldo, modalidad y plazo son obliagtorios ");
                }


            }

        } catch (NullPointerException e) {
            //imprimir no conetado
            mensajeimpresoradesconectada("Impresora desconcetada", "Por favor conecte la impresora para imprimir y registrar el cliente, si no tiene impreosra descative la opcion de imprimir");
            meTodo.errorPrestaCOP(this, "registrarRenovar", "guardardatos null", e.toString());
        } catch (NumberFormatException e) {
            //algun labor vacio
            meTodo.mensajeToast(context, "Algunos campos estan vacios o el capital - plazo tienen decimales, no ponga puntos ni comas en el capital ni el plazo");
            meTodo.errorPrestaCOP(this, "registrarRenovar", "guardardatos number", e.toString());

        }

    }


    /**
     * Inserts a new client row, then runs the follow-up steps in order: contract PDF, payments
     * table, cash movement, server copy, day summary, receipt and loan history. An exception stops
     * the remaining steps, but the row inserted before it stays saved.
     */
    private void registrarCliente() {
        try {


            baseDatos admin = new baseDatos(this, "admin", null, 1);
            SQLiteDatabase db = admin.getWritableDatabase();


            // Converts the term into days by modalidad: Diario ×1, Interdiario ×2, Semanal ×7,
            // Quincenal ×15, Mensual ×30. The cast binds before the multiplication, so 4 weeks
            // gives 4 × 7 = 28; an unmatched modalidad leaves 0.
            double plazo = meTodo.dejarSinDecimal(Double.parseDouble(txtplazo.getText().toString()));
            int plazodias = 0;
            switch (modalidad) {
                case "Diario":
                    plazodias = (int) plazo;
                    break;
                case "Interdiario":
                    plazodias = (int) plazo * 2;
                    break;
                case "Semanal":
                    plazodias = (int) plazo * 7;
                    break;
                case "Quincenal":
                    plazodias = (int) plazo * 15;
                    break;
                case "Mensual":
                    plazodias = (int) plazo * 30;
                    break;
            }


            // Builds the two-slot pay-day pattern that verificarcedula splits later: "S/" or "A/"
            // for Saturday, then "D/" or "A/" for Sunday, e.g. both ticked gives "S/D/".
            String mododia = "";
            if (checkBoxsabado.isChecked()) {
                mododia = "S/";
            } else {
                mododia = "A/";
            }
            if (checkBoxdomingo.isChecked()) {
                mododia += "D/";
            } else {
                mododia += "A/";
            }

            // The stored balance is capital plus interest as computed by meTodo.agregarInteres,
            // while the cash movement and the loan history use the bare capital.
            double capitaleinteres = meTodo.agregarInteres(Double.parseDouble(txtsaldo.getText().toString()), Double.parseDouble(txtinteres.getText().toString()));

            ContentValues registro = new ContentValues();
            registro.put("nombre", txtnombre.getText().toString().toUpperCase());
            registro.put("cedula", txtcedula.getText().toString());
            registro.put("telefono", txttelefono.getText().toString());
            // The installment is stored as the field's text, e.g. "6000.0" as the watchers write
            // it.
            registro.put("cota", txtcota.getText().toString());
            registro.put("saldo", capitaleinteres);
            registro.put("direccion", txtdireccion.getText().toString());
            registro.put("cobrador", cobrador);
            registro.put("posicion", posicion);
            registro.put("fecha", txtfechaprestado.getText().toString());
            registro.put("grupo", grupo);
            registro.put("plazo", plazodias);
            registro.put("observacion", txtobservaciones.getText().toString());
            registro.put("modalidad", modalidad);
            registro.put("diapago", meTodo.fechaActual());
            registro.put("calificacion", "0");
            // A new row starts with these counters and flags at zero; renovarCliente writes the
            // same values back on renewal.
            registro.put("cantidadprestamos", 0);
            registro.put("dato1", 0);
            registro.put("dato2", 0);
            registro.put("dato3", mododia);
            registro.put("porcentaje", txtinteres.getText().toString());//porcentaje
            registro.put("alarma", "0");
            registro.put("descontar_dias", "0");


            db.insert("clientes", null, registro);
            db.close();

            //PDF
            if (licencia.equals("3") && inicio.isAPK) {
                // The HTML contract is built while the form still holds this loan's values;
                // generarhtmlpdf itself returns early unless licencia is "3".
                generarhtmlpdf();
            }

            //fin pdf
            saldo = Integer.parseInt(txtsaldo.getText().toString());
            // saldo takes the capital so a repeated save on this screen is stopped by the balance
            // check, and the payments table is created for the cedula text.
            meTodo.crearTablaPagos(this, txtcedula.getText().toString());

            // Records the capital as a cash movement and refreshes the label with the resulting
            // balance.
            meTodo.registrarCaja(this, false, Double.parseDouble(txtsaldo.getText().toString()));
            lblcajaactual.setText("Saldo actual en caja " + meTodo.saldoCaja(context));

            // The Firebase copy depends on licencia "3" alone, without the inicio.isAPK test used
            // for the PDF.
            if (licencia.equals("3")) {

                registrarClienteServer();
            }

            //resumendia
            String nombrecliente = txtnombre.getText().toString();
            // Day summary entry of type "nuevocliente" with the capital, the client name, capital
            // plus interest, a fixed note and the interest percentage.
            meTodo.resumenDiaMixto(context, meTodo.tiempoActual(), "nuevocliente", Double.parseDouble(txtsaldo.getText().toString()), nombrecliente, capitaleinteres, "Primer registro", Double.parseDouble(txtinteres.getText().toString()));
            //comprobar impresora y imprimir
            if (simprimir.isChecked()) {
                // After printing, the button turns grey and takes the reprint label that
                // guardardatos checks for.
                imprimir();
                btnregistrar.setText("  IMPRIMIR COPIA  ");
                btnregistrar.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(128, 139, 150)));

            }

            //registrar prestamo unico
            registraprestamoUnico();

            //snak
            mensajeSnakbar("CLIENTE REGISTRADO!");

        } catch (Exception e) {
            // Failures are logged through errorPrestaCOP and shown as a toast with the exception
            // text.
            meTodo.errorPrestaCOP(this, "registrarRenovar", "registrarCliente", e.toString());

            meTodo.mensajeToast(this, "Fallo Al registrar " + e.toString());
        }

    }


    /**
     * Overwrites the loaded client's row with the new loan and, only when one row changed, resets
     * payments, records cash, syncs, prints and logs the renewal. cobrador, posicion and grupo are
     * not in the update, so they keep their stored values.
     */
    private void renovarCliente() {
        try {
            double plazo = meTodo.dejarSinDecimal(Double.parseDouble(txtplazo.getText().toString()));
            int plazocantidad = 0;
            switch (modalidad) {
                case "Diario":
                    plazocantidad = (int) plazo;
                    break;
                case "Interdiario":
                    plazocantidad = (int) plazo * 2;
                    break;
                case "Semanal":
                    plazocantidad = (int) plazo * 7;
                    break;
                case "Quincenal":
                    plazocantidad = (int) plazo * 15;
                    break;
                case "Mensual":
                    plazocantidad = (int) plazo * 30;
                    break;
            }

            String mododia = "";

            if (checkBoxsabado.isChecked()) {
                mododia = "S/";
            } else {
                mododia = "A/";
            }
            if (checkBoxdomingo.isChecked()) {
                mododia += "D/";
            } else {
                mododia += "A/";
            }

            // This capital-plus-interest figure becomes the new balance, replacing the old one
            // that guardardatos required to be 0.
            double capitaleinteres = meTodo.agregarInteres(Double.parseDouble(txtsaldo.getText().toString()), Double.parseDouble(txtinteres.getText().toString()));
            baseDatos admin = new baseDatos(this, "admin", null, 1);
            SQLiteDatabase db = admin.getWritableDatabase();
            ContentValues registro = new ContentValues();
            registro.put("nombre", txtnombre.getText().toString().toUpperCase());
            registro.put("cota", txtcota.getText().toString());
            registro.put("saldo", capitaleinteres);
            registro.put("telefono", txttelefono.getText().toString());
            registro.put("direccion", txtdireccion.getText().toString());
            registro.put("plazo", plazocantidad);
            registro.put("observacion", txtobservaciones.getText().toString());
            registro.put("fecha", txtfechaprestado.getText().toString());
            registro.put("cedula", txtcedula.getText().toString());
            registro.put("modalidad", modalidad);
            registro.put("diapago", meTodo.fechaActual());
            registro.put("calificacion", "0");
            registro.put("cantidadprestamos", 0);
            registro.put("dato1", 0);
            registro.put("dato2", 0);
            registro.put("dato3", mododia);
            registro.put("porcentaje", txtinteres.getText().toString());//porcentaje
            registro.put("alarma", "0");
            registro.put("descontar_dias", "0");

            // codigo comes from verificarcedula, and the row must still hold the cedula in the
            // field, so a cedula typed after verifying does not overwrite that client. Everything
            // after this (payments table, caja, server, print, prestamos, day summary) runs only
            // when exactly one row changed. No message is shown when none did.
            int cantidad = db.update("clientes", registro, "codigo=" + codigo + " and cedula=?", new String[]{txtcedula.getText().toString()});
            db.close();

            // This PDF step sits before the row-count check, so the contract is produced whenever
            // the license test passes, whether or not a row was updated.
            if (licencia.equals("3") && inicio.isAPK) {
                generarhtmlpdf();
            }

            if (cantidad == 1) {
                saldo = Integer.parseInt(txtsaldo.getText().toString());
                // borrarTablaPagos returns a status text; when it is anything other than "ok" the
                // payments table is created again for this cedula.
                String titulo = meTodo.borrarTablaPagos(context, txtcedula.getText().toString());
                if (!titulo.equals("ok")) {
                    meTodo.crearTablaPagos(context, txtcedula.getText().toString());

                }
                //actualizar dinero caja
                meTodo.registrarCaja(this, false, Double.parseDouble(txtsaldo.getText().toString()));
                lblcajaactual.setText("Saldo actual en caja " + meTodo.saldoCaja(context));
                //guardar el cliente en firebase
                if (licencia.equals("3")) {
                    registrarClienteServer();
                }
                //comprobar impresora y imprimir
                if (simprimir.isChecked()) {
                    imprimir();
                    //cambiar btn registrar
                    btnregistrar.setText("  IMPRIMIR COPIA  ");
                    btnregistrar.setBackgroundColor(Color.parseColor("#808B96"));
                }
                //registrar prestamo unico
                registraprestamoUnico();
                //resumen DIA
                meTodo.resumenDiaMixto(context, meTodo.tiempoActual(), "renovadocliente", Double.parseDouble(txtsaldo.getText().toString()), nombreCliente, capitaleinteres, demoroPagando, Double.parseDouble(txtinteres.getText().toString()));
                // A second summary entry records the owed interest remembered at lookup as lost,
                // matching the alert shown when the client was loaded.
                if (interesPorPagar > 0) {
                    meTodo.resumenDiaMixto(context, meTodo.tiempoActual(), "interesperdido", interesPorPagar, nombreCliente, capitaleinteres, "renovado sin pagar el interes", Double.parseDouble(txtinteres.getText().toString()));

                }

                //snak
                mensajeSnakbar("CLIENTE REGISTRADO");

            }


        } catch (Exception e) {
            meTodo.mensajeToast(this, "Falla al renovar " + e.toString());
            Log.e("ERROR---------->", e.toString());
        }

    }


    /**
     * Sends a new-loan receipt to the Bluetooth printer through servicioPRINTER. Licencia "2" or
     * "3" sends each part in its own call, with an optional logo and the configured contract text;
     * any other license sends one block built from the resource contract text.
     */
    private void imprimir() {
        try {
            //--------------->IMPRIMIR
            String fecha = meTodo.fechaHoy();
            String nombre = txtnombre.getText().toString();
            String cedula = txtcedula.getText().toString();
            String dia = txtfechaprestado.getText().toString();
            String cota = txtcota.getText().toString();
            double sald = Double.parseDouble(txtsaldo.getText().toString());
            double interesmulta = Double.parseDouble(txtinteres.getText().toString());
            double capitaleinteres = meTodo.agregarInteres(sald, interesmulta);

            // The "logo" setting picks the header: "no" prints the title and company name as text,
            // each of the two recognised names prints its bundled image, and any other value
            // prints no header.
            String logobasicoprincipal = meTodo.getdbLocal(this, "logo");

            String letratitulo = new String("......PRESTAMOS PERSONALES......");
            String nombreempresa = meTodo.nombreEmpresaPuntos_espacio(context);
            String telefonoempresa = meTodo.telefonoEmpresaPuntos_espacio(context);


            // Custom contract text replaces the resource text only when the "contrato" setting
            // equals "si".
            String letracontrato = getResources().getString(R.string.letracontrato);
            String mipreferencia = meTodo.getdbLocal(context, "contrato");
            if (mipreferencia.equals("si")) {
                letracontrato = meTodo.getdbLocal(context, "letrascontrato");
            }


            // The paid layout prints capital plus interest as the total, while the else branch
            // prints sald, the bare capital, on its total line.
            if (licencia.equals("2") || licencia.equals("3")) {
                String nombrecliente = "Nombre: " + nombre.toUpperCase() + "\nCedula: " + cedula;
                String datostampi = "\nTotal prestado: " + capitaleinteres + "\nCuotas de:      " + cota + "\nModalidad:      " + modalidad + "\nFecha:          " + meTodo.fechaActual() + "\n\n";
                String piefactura = fecha + "\nConserve este recibo en caso de reclamo sobre el valor del prestamo debe presentar este ticket, no se aceptan reclamos sin presentar este contrato\n\n\n\n\n";
                if (logobasicoprincipal.equals("no")) {
                    mImpresora.enviarInpresion(letratitulo, 2);
                    mImpresora.enviarInpresion(nombreempresa, 5);
                }
                if (logobasicoprincipal.equals("prestacop")) {
                    mImpresora.imprimirLogo(this, "prestacop.jpg");

                }
                if (logobasicoprincipal.equals("prestapax")) {
                    mImpresora.imprimirLogo(this, "prestapax.jpg");


                }
                mImpresora.enviarInpresion(telefonoempresa, 2);
                mImpresora.enviarInpresion(letracontrato, 2);
                mImpresora.enviarInpresion(" ", 2);
                mImpresora.enviarInpresion("\nNUEVO PRESTAMO PARA:", 3);
                mImpresora.enviarInpresion(nombrecliente, 2);
                mImpresora.enviarInpresion(datostampi, 2);
                mImpresora.enviarInpresion(" ", 2);
                mImpresora.enviarInpresion("Fir:__________________________", 2);
                mImpresora.enviarInpresion(" ", 2);
                mImpresora.enviarInpresion("C.C:__________________________", 2);
                mImpresora.enviarInpresion(" ", 2);
                mImpresora.enviarInpresion("tel:__________________________", 2);
                mImpresora.enviarInpresion(" ", 2);
                mImpresora.enviarInpresion(piefactura, 3);

            } else {
                //licencia gratuita IMPRESIONN
                mImpresora.enviarInpresion(letratitulo + "\n" +
                        nombreempresa + "\n" +
                        telefonoempresa + "\n\n" +
                        getResources().getString(R.string.letracontrato) + "\n\n" +
                        "Nombre: " + nombre.toUpperCase() + "\n" +
                        "Cedula: " + cedula + "\n" +
                        "Total prestamo...." + "$" + sald + "\n" +
                        "Modo de pago:..... " + modalidad + "\n" +
                        "Cuotas de:........" + "$" + cota + "\n" +
                        "Dia prestado:      " + dia + "\n" +

                        "\n\n" +
                        "Fir:_________________________" + "\n" +
                        "\n" +
                        "C.C:__________________________" + "\n" +
                        "\n" +
                        "tel:__________________________" + "\n" +
                        "\n" +
                        "Impreso el: \n" + fecha + "\n" +
                        ".........Copia original......." + "\n\n\n\n\n", 2);
            }
            //--------------->IMPRIMIR
        } catch (Exception e) {
            // Print failures are only logged, so the save that called this method carries on with
            // its remaining steps.
            meTodo.errorPrestaCOP(this, "registrraRenovar", "imprimir", e.toString());
        }
    }


    /**
     * Reprints the current form as a copy when the printer is connected and then clears the cedula
     * field; otherwise it offers the connect dialog. It reads the fields as they are, without
     * validation.
     */
    private void imprimircopia() {
        try {
            // 3 = impresora conectada
            if (servicioPRINTER.mService.getState() != 3) {
                //impreosra no conectada
                mensajeimpresoradesconectada("Impresora desconcetada", "Por favor conecte la impresora para imprimir y registrar el cliente, si no tiene impreosra descative la opcion de imprimir");

            } else {


                meTodo.mensajeToast(context, "Imprimiendo copia");
                //--------------->IMPRIMIR
                String fecha = meTodo.fechaHoy();
                String nombre = txtnombre.getText().toString();
                String cedula = txtcedula.getText().toString();
                String dia = txtfechaprestado.getText().toString();
                String cota = txtcota.getText().toString();
                double sald = Double.parseDouble(txtsaldo.getText().toString());
                double interesmulta = Double.parseDouble(txtinteres.getText().toString());
                double capitaleinteres = meTodo.agregarInteres(sald, interesmulta);

                String logo = meTodo.getdbLocal(this, "logo");

                String letratitulo = new String("......PRESTAMOS PERSONALES......");
                String nombreempresa = meTodo.nombreEmpresaPuntos_espacio(context);
                String telefonoempresa = meTodo.telefonoEmpresaPuntos_espacio(context);


                String letracontrato = getResources().getString(R.string.letracontrato);
                String mipreferencia = meTodo.getdbLocal(context, "contrato");
                if (mipreferencia.equals("si")) {
                    letracontrato = meTodo.getdbLocal(context, "letrascontrato");

                }


                // Same layout as imprimir except for the "COPIA DE PRESTAMO A:" heading.
                if (licencia.equals("2") || licencia.equals("3")) {
                    String nombrecliente = "Nombre: " + nombre.toUpperCase() + "\nCedula: " + cedula;
                    String datostampi = "\nTotal prestado: " + capitaleinteres + "\nCuotas de:      " + cota + "\nModalidad:      " + modalidad + "\nFecha:          " + meTodo.fechaActual() + "\n\n";
                    String piefactura = fecha + "\nConserve este recibo en caso de reclamo sobre el valor del prestamo debe presentar este ticket, no se aceptan reclamos sin presentar este contrato\n\n\n\n\n";
                    if (logo.equals("no")) {
                        mImpresora.enviarInpresion(letratitulo, 2);
                        mImpresora.enviarInpresion(nombreempresa, 5);
                    }
                    if (logo.equals("prestacop")) {
                        mImpresora.imprimirLogo(this, "prestacop.jpg");

                    }
                    if (logo.equals("prestapax")) {
                        mImpresora.imprimirLogo(this, "prestapax.jpg");


                    }
                    mImpresora.enviarInpresion(telefonoempresa, 2);
                    mImpresora.enviarInpresion(letracontrato, 2);
                    mImpresora.enviarInpresion(" ", 2);
                    mImpresora.enviarInpresion("\nCOPIA DE PRESTAMO A:", 3);
                    mImpresora.enviarInpresion(nombrecliente, 2);
                    mImpresora.enviarInpresion(datostampi, 2);
                    mImpresora.enviarInpresion(" ", 2);
                    mImpresora.enviarInpresion("Fir:__________________________", 2);
                    mImpresora.enviarInpresion(" ", 2);
                    mImpresora.enviarInpresion("C.C:__________________________", 2);
                    mImpresora.enviarInpresion(" ", 2);
                    mImpresora.enviarInpresion("tel:__________________________", 2);
                    mImpresora.enviarInpresion(" ", 2);
                    mImpresora.enviarInpresion(piefactura, 3);

                } else {
                    //licencia gratuita IMPRESIONN
                    mImpresora.enviarInpresion(letratitulo + "\n" +
                            nombreempresa + "\n" +
                            telefonoempresa + "\n\n" +
                            getResources().getString(R.string.letracontrato) + "\n\n" +
                            "Nombre: " + nombre.toUpperCase() + "\n" +
                            "Cedula: " + cedula + "\n" +
                            "Total prestamo...." + "$" + sald + "\n" +
                            "Modo de pago:..... " + modalidad + "\n" +
                            "Cuotas de:........" + "$" + cota + "\n" +
                            "Dia prestado:      " + dia + "\n" +

                            "\n\n" +
                            "Fir:_________________________" + "\n" +
                            "\n" +
                            "C.C:__________________________" + "\n" +
                            "\n" +
                            "tel:__________________________" + "\n" +
                            "\n" +
                            "Impreso el: \n" + fecha + "\n" +
                            ".........Copia original......." + "\n\n\n\n\n", 2);
                }
                //--------------->IMPRIMIR
                txtcedula.setText("");
            }
        } catch (Exception e) {
            // Any exception, including an unset printer service, is treated as a disconnected
            // printer and offers the connect dialog.
            mensajeimpresoradesconectada("Impresora desconectada!", "Quires conectar la impresora?");
            meTodo.errorPrestaCOP(this, "registrraRenovar", "imprimirCopia", e.toString());
        }

    }

    /**
     * Non-cancelable dialog: "Conectar" asks to enable Bluetooth, starts the printer service when
     * a printer address is stored, or opens the device list to choose one; "No" only dismisses it.
     */
    private void mensajeimpresoradesconectada(String titulo, String mensaje) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(titulo)
                .setMessage(mensaje)
                .setIcon(R.mipmap.printer_24)
                .setCancelable(false)
                .setPositiveButton("Conectar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With Bluetooth off, only the system enable request is started, tagged
                        // REQUEST_ENABLE_BT; the printer service is not started in that pass.
                        if (!meTodo.bluetoothEstado()) {
                            meTodo.mensajeToast(context, "Bluetooht desactivado por favor activelo");
                            //conectar imprimira
                            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);

                        } else {
                            //servicio en segundo plano
                            String macimpresora = meTodo.getdbLocal(registrarRenovar.this, "macimpresora");
                            // The stored value "no" means no printer address has been saved yet,
                            // so the device list opens instead.
                            if (!macimpresora.equals("no")) {
                                startService(new Intent(getApplicationContext(), servicioPRINTER.class));
                            } else {
                                //buscar impreosra
                                meTodo.mensajeToast(context, "No hay impresora registre una!");
                                Intent serverIntent = new Intent(registrarRenovar.this, DeviceListActivity.class);
                                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);

                            }

                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .create();

        alertDialog.show();

    }

    /**
     * Clears the inputs and radio highlights for a fresh lookup; the date, interest, weekend boxes
     * and modalidad keep their current values.
     */
    private void limpiartxt() {
        txtnombre.setText("");
        txttelefono.setText("");
        txtcota.setText("");
        txtsaldo.setText("");
        rdiario.setChecked(false);
        rinterdiario.setChecked(false);
        rsemanal.setChecked(false);
        rquincenal.setChecked(false);
        rmensual.setChecked(false);
        txtplazo.setText("");
        txtdireccion.setText("");
        txtobservaciones.setText("");
        rdiario.setTextColor(getResources().getColor(R.color.negro));
        rinterdiario.setTextColor(getResources().getColor(R.color.negro));
        rsemanal.setTextColor(getResources().getColor(R.color.negro));
        rquincenal.setTextColor(getResources().getColor(R.color.negro));
        rmensual.setTextColor(getResources().getColor(R.color.negro));


    }

    /**
     * Shown when the cash balance is below the capital; "AGREGAR" opens the cash screen with
     * vienedeclientes set to "si".
     */
    private void mensajeCaja() {

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("No hay dinero en caja")
                .setMessage("Por favor agrega dinero a la caja para continuar, si no a agregado un interes tambien agregelo")
                .setPositiveButton("AGREGAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(context, caja.class);
                        intent.putExtra("vienedeclientes", "si");
                        startActivity(intent);

                    }
                })
                .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        alertDialog.show();

    }


    /**
     * Appends one row to the prestamos history per successful save, with the capital as text, the
     * collector from inicio and the term in days from the same multipliers as the client row.
     */
    private void registraprestamoUnico() {
        try {
            baseDatos admin = new baseDatos(this, "admin", null, 1);
            SQLiteDatabase db = admin.getWritableDatabase();


            String nomapellido = txtnombre.getText().toString();
            String cedulanumeros = txtcedula.getText().toString();
            String sald = txtsaldo.getText().toString();
            String nombrecobrador = inicio.cobrador;
            String fecha = txtfechaprestado.getText().toString();
            double plazo = meTodo.dejarSinDecimal(Double.parseDouble(txtplazo.getText().toString()));
            int plazocantidad = 0;
            switch (modalidad) {
                case "Diario":
                    plazocantidad = (int) plazo;
                    break;
                case "Interdiario":
                    plazocantidad = (int) plazo * 2;
                    break;
                case "Semanal":
                    plazocantidad = (int) plazo * 7;
                    break;
                case "Quincenal":
                    plazocantidad = (int) plazo * 15;
                    break;
                case "Mensual":
                    plazocantidad = (int) plazo * 30;
                    break;
            }

            ContentValues registro = new ContentValues();
            registro.put("nombre", nomapellido.toUpperCase());
            registro.put("cedula", cedulanumeros);
            registro.put("saldo", sald);
            registro.put("cobrador", nombrecobrador);
            registro.put("fecha", fecha);
            registro.put("plazo", plazocantidad);
            registro.put("modalidad", modalidad);
            db.insert("prestamos", null, registro);
            db.close();

        } catch (Exception e) {
            meTodo.errorPrestaCOP(this, "registrarRenovar", "registrarPrestamoUnico", e.toString());
        }

    }

    /**
     * Checks the remote "reportados" list for this cedula. When a report exists, it writes this
     * business's name and phone under "aviso" on that report and then opens reportadosClientes
     * with the report's fields.
     */
    private void mirarReporte(String cedula) {

        try {

            DatabaseReference dbreportes = FirebaseDatabase.getInstance().getReference().child("reportados").child(cedula);
            dbreportes.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {

                        try {
                            Iterator<DataSnapshot> i = dataSnapshot.getChildren().iterator();
                            // A report node needs at least one child; a missing field among those
                            // read below makes getValue() return null, the resulting exception is
                            // swallowed, and no screen opens.
                            if(i.hasNext()) {
                                String nombre = dataSnapshot.child("nombre").getValue().toString();
                                String saldo = dataSnapshot.child("saldo").getValue().toString();
                                String cota = dataSnapshot.child("cota").getValue().toString();
                                String nombreempresa = dataSnapshot.child("nombreempresa").getValue().toString();
                                String telfonoempresa = dataSnapshot.child("telefonoempresa").getValue().toString();
                                String motivo = dataSnapshot.child("motivo").getValue().toString();
                                String direccion = dataSnapshot.child("direccion").getValue().toString();
                                String plazo = dataSnapshot.child("plazo").getValue().toString();
                                String fecha = dataSnapshot.child("fecha").getValue().toString();
                                String modalidad = dataSnapshot.child("modalidad").getValue().toString();
                                //avisar de vuelta a la empresa
                                String nombreempresalocal = meTodo.getdbLocal(context, "nombreempresa");
                                String telefonoempresalocal = meTodo.getdbLocal(context, "telefonoempresa");

                                // The notice is written as name/phone before the report screen
                                // opens, and the write is not awaited.
                                dbreportes.child("aviso").setValue(nombreempresalocal + "/" + telefonoempresalocal);

                                Intent intent = new Intent(context, reportadosClientes.class);
                                intent.putExtra("cedula", cedula);
                                intent.putExtra("nombre", nombre);
                                intent.putExtra("saldo", saldo);
                                intent.putExtra("cota", cota);
                                intent.putExtra("motivo", motivo);
                                intent.putExtra("empresa", nombreempresa);
                                intent.putExtra("telefonoempresa", telfonoempresa);
                                intent.putExtra("direccion", direccion);
                                intent.putExtra("plazo", plazo);
                                intent.putExtra("fechaprestado", fecha);
                                intent.putExtra("modalidad", modalidad);
                                intent.putExtra("estado", "");

                                startActivity(intent);
                            }

                        } catch (Exception e) {

                        }
                    }
                }

                // Cancelled reads are ignored, so a permission or network failure shows nothing.
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        } catch (Exception e) {
            meTodo.mensajeToast(this, "al mirar reportes " + e.toString());
        }


    }

    /**
     * Shows the loan history dialog; setCancelable(false) stops back or outside taps from closing
     * it.
     */
    private void historialPrestamos() {

        DialogFragment newfragment = new histortialPrestamos();
        newfragment.setCancelable(false);
        newfragment.show(getFragmentManager(), "Historial pagos------->");

    }

    /**
     * True when the first character is '0', e.g. "0123" gives true and "123" false; an empty
     * string makes substring(0, 1) throw StringIndexOutOfBoundsException.
     */
    private boolean verSiEsCero(String numero) {

        return numero.substring(0, 1).equals("0");
    }

    /**
     * Long snackbar anchored to the activity's root content view.
     */
    private void mensajeSnakbar(String texto) {
        Snackbar.make(findViewById(android.R.id.content),texto,Snackbar.LENGTH_LONG).show();

    }

    /**
     * Draws a one-page contract on a canvas and saves it as "dd-MM-yyyy <cedula>.pdf", a different
     * name pattern from generarhtmlpdf; only licencia "2" or "3" get past the first check.
     */
    private void generarPDF() {
        if (!licencia.equals("3") && !licencia.equals("2")) {
            return;
        }
        String nombreempresa = meTodo.getdbLocal(context, "nombreempresa");
        String telefonoempresa = meTodo.getdbLocal(context, "telefonoempresa");
        String nombre = txtnombre.getText().toString().toUpperCase();
        String telefono = txttelefono.getText().toString();
        String cedula = txtcedula.getText().toString();
        String direccion = txtdireccion.getText().toString();
        String tiempo = txtsaldo.getText().toString();
        String interes = txtinteres.getText().toString();
        String nombremodaidad = modalidad;
        String plazo = txtplazo.getText().toString();
        String totallST = String.valueOf(totalPrestado);

        Date date = new Date();
        String fecha = new SimpleDateFormat("dd/MM/yyyy").format(date);
        String hora = new SimpleDateFormat("hh:mm:ss").format(date);

        PdfDocument documento = new PdfDocument();
        Paint pintura = new Paint();
        Paint paintTi = new Paint();
        // The page is 2550 by 3295 units, page number 1, and every coordinate below is in these
        // units.
        PdfDocument.PageInfo in = new PdfDocument.PageInfo.Builder(2550, 3295, 1).create();
        PdfDocument.Page pg = documento.startPage(in);
        Canvas canvas = pg.getCanvas();
        // Baseline of the first contract line; each line drawn moves it down by 50.
        int yPos = 1400;

        paintTi.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paintTi.setTextSize(150);
        paintTi.setColor(Color.rgb(33, 97, 140));
        canvas.drawText(nombreempresa, 50, 300, paintTi);

        paintTi.setTextSize(30);
        canvas.drawText("Tel: " + telefonoempresa, 50, 400, paintTi);
        canvas.drawText("Recibo contrato", 50, 450, paintTi);

        pintura.setColor(Color.rgb(0, 113, 188));
        pintura.setTextSize(50f);
        pintura.setTextAlign(Paint.Align.RIGHT);
        // Right-aligned at x 2500, so the timestamp ends near the right edge of the page.
        canvas.drawText("Generado: " + fecha + " " + hora, 2500, 100, pintura);

        pintura.setTextAlign(Paint.Align.LEFT);
        pintura.setTextSize(35f);
        pintura.setColor(Color.BLACK);
        canvas.drawText("Nombre: ", 50, 600, pintura);
        canvas.drawText(nombre, 300, 600, pintura);
        canvas.drawText("C.c: ", 50, 650, pintura);
        canvas.drawText(cedula, 300, 650, pintura);
        canvas.drawText("Telefono: ", 50, 700, pintura);
        canvas.drawText(telefono, 300, 700, pintura);
        canvas.drawText("Direecion: ", 50, 750, pintura);
        canvas.drawText(direccion, 300, 750, pintura);

        pintura.setStyle(Paint.Style.STROKE);
        pintura.setStrokeWidth(2);
        // Header box from y 900 to 1000; the vertical lines below at x 290, 580, 780, 1030 and
        // 2150 separate the columns whose titles and values start just right of them.
        canvas.drawRect(50, 900, 2530, 1000, pintura);


        pintura.setTextAlign(Paint.Align.LEFT);
        pintura.setStyle(Paint.Style.FILL);
        canvas.drawText("Fecha", 60, 965, pintura);
        canvas.drawText("Capital prestado", 300, 965, pintura);
        canvas.drawText("Interes", 600, 965, pintura);
        canvas.drawText("Modalidad", 800, 965, pintura);
        canvas.drawText("Plazo", 1050, 965, pintura);
        canvas.drawText("Total", 2250, 965, pintura);

        canvas.drawLine(290, 900, 290, 1000, pintura);
        canvas.drawLine(580, 900, 580, 1000, pintura);
        canvas.drawLine(780, 900, 780, 1000, pintura);
        canvas.drawLine(1030, 900, 1030, 1000, pintura);
        canvas.drawLine(2150, 900, 2150, 1000, pintura);

        canvas.drawText(fecha, 60, 1100, pintura);
        canvas.drawText(tiempo, 300, 1100, pintura);
        canvas.drawText(interes + "%", 600, 1100, pintura);
        canvas.drawText(nombremodaidad, 800, 1100, pintura);
        // The term is labelled in days whatever the modalidad, using the raw field value.
        canvas.drawText(plazo + " dias", 1050, 1100, pintura);
        paintTi.setColor(Color.BLACK);
        paintTi.setTextAlign(Paint.Align.RIGHT);
        paintTi.setTextSize(45);
        canvas.drawText(totallST, 2400, 1100, paintTi);

        //contrato
        pintura.setTextAlign(Paint.Align.LEFT);
        pintura.setTextSize(35f);
        pintura.setStyle(Paint.Style.FILL);
        pintura.setColor(Color.BLACK);


        String letracontrato = getResources().getString(R.string.letracontrato);
        String mipreferencia = meTodo.getdbLocal(context, "contrato");
        if (mipreferencia.equals("si")) {
            letracontrato = meTodo.getdbLocal(context, "letrascontrato");

        }

        // el contrato va en lineas de 150 caracteres; si quedan menos de 160 van todos en la ultima
        int limite = 150;
        // Worked example: 400 characters print as 0-150 and 150-300, then 100 remain (under 160),
        // so 300-400 ends the loop; 155 characters print as one line, and an empty text draws one
        // empty line and stops.
        int desde = 0;
        int largo = letracontrato.length();
        while (true) {
            int restante = largo - desde;
            if (restante < 160) {
                limite = restante;
            }
            int hasta = desde + limite;

            canvas.drawText(letracontrato.substring(desde, hasta), 50, yPos, pintura);

            yPos += 50;
            if (hasta >= largo) {
                break;
            }
            desde = hasta;
        }

        pintura.setTextAlign(Paint.Align.CENTER);
        canvas.drawLine(975, 2745, 1575, 2745, pintura);
        canvas.drawText("Firma y cedula", 1275, 2795, pintura);

        documento.finishPage(pg);

        // The file goes under PrestaCOP/Prestamos in external storage; FileOutputStream does not
        // create folders, so without that folder the write fails and the IOException is only
        // printed.
        String name = new SimpleDateFormat("dd-MM-yyyy").format(date);
        File myDir = Environment.getExternalStorageDirectory();
        String namefile = "/PrestaCOP/Prestamos/" + name + " " + cedula + ".pdf";
        File file = new File(myDir, namefile);

        try {
            documento.writeTo(new FileOutputStream(file));
            Log.w("----------------> ", "Generado pdf");
        } catch (IOException e) {
            e.printStackTrace();
        }

        documento.close();

    }

    /**
     * Loads the saved contract template from datospdf row id 1, column 1; an empty template
     * restores the default, and a missing row or any error keeps the current one.
     */
    private void leerdatos() {
        try {
            baseDatos admin = new baseDatos(context, "admin", null, 1);
            SQLiteDatabase db = admin.getWritableDatabase();
            Cursor cursor = db.rawQuery("select * from  datospdf where id=1", null);
            if (cursor.moveToFirst()) {
                String html = cursor.getString(1);//html
                String nombre = cursor.getString(2);//nombre del html
                String fecha = cursor.getString(3);// fecha
                if (html.length() > 0) {
                    htmlstring = html;
                } else {
                    htmlstring = getHtmldefecto();
                }
            }
            admin.close();
            db.close();
            cursor.close();

        } catch (Exception e) {
            Log.e("error--->", " " + e.toString());
        }
    }

    /**
     * Builds the HTML contract by filling mensaje's tags from the form, converts it with
     * PdfConverter into PrestaCOP/Prestamos/<cedula>_dd-MM-yyyy.pdf, offers to share it and points
     * the view button at it. The name uses the static cedula, so a second contract for the same
     * cedula on the same day gets the same path.
     */
    private void generarhtmlpdf() {
        if (!licencia.equals("3")) {
            return;
        }
        Date date = new Date();
        String namepdf = new SimpleDateFormat("dd-MM-yyyy").format(date);
        String hora = new SimpleDateFormat("hh:mm:ss").format(date);

        String namefile = cedula + "_" + namepdf + ".pdf";
        PdfConverter converter = PdfConverter.getInstance();
        File file = new File(Environment.getExternalStorageDirectory().toString(), "PrestaCOP/Prestamos/" + namefile);


        String nombrecliente = txtnombre.getText().toString();
        String telefonocliente = txttelefono.getText().toString();
        String capitalcliente = txtsaldo.getText().toString();
        String interescliente = txtinteres.getText().toString();
        String cedulacliente = txtcedula.getText().toString();
        String plazocliente = txtplazo.getText().toString();
        String totalprestado = String.valueOf(totalPrestado);
        String cota = txtcota.getText().toString();
        String direccioncliente = txtdireccion.getText().toString();
        String notas = txtobservaciones.getText().toString();
        // The late-payment rate comes from settings, not from the form.
        double interesmora = meTodo.verPorcentajeInteresMulta(context);
        String htmlcontrato = mensaje(htmlstring, nombrecliente, telefonocliente, modalidad, capitalcliente, interescliente, String.valueOf(interesmora), cedulacliente, plazocliente, totalprestado, cota, direccioncliente, notas);
        converter.convert(context, htmlcontrato, file);
        //compartir contrato
        compartirContrato(file);
        // Stores the full file name in the field, since the local namepdf only holds the date, and
        // reveals the view button.
        if(licencia.equals("3")){
            //el procedimiento mostrarpdf ahora se puede hacer
            this.namepdf= namefile;
            btnvercontrato.setVisibility(View.VISIBLE);

        }

    }

    private ArrayList<String> palabras(String cadena, String principio, String finalizo) {
        String cadenaleida = cadena;
        ArrayList<String> listataguie = new ArrayList<>();


        boolean es = false;
        String etiqueta = "";
        for (int i = 0; i < cadenaleida.length(); i++) {
            // Reads one character at a time as a string, so principio and finalizo only match as
            // single characters.
            String caracterleido = cadenaleida.substring(i, i + 1);

            if (caracterleido.equals(principio) || es == true) {
                etiqueta = etiqueta + caracterleido;
                es = true;
                // A comma or period also closes a tag, e.g. "@total," closes there and its
                // comma-free variant "@total" matches.
                if (caracterleido.equals(finalizo) || caracterleido.equals(",") || caracterleido.equals(".")) {
                    es = false;
                    listataguie.add(etiqueta.replace(" ", ""));
                    listataguie.add(etiqueta.replace(",", ""));
                    listataguie.add(etiqueta.replace(".", ""));
                    etiqueta = "";
                }

            }


        }

        return listataguie;
    }

    /**
     * Substitutes loan values for the tags found by palabras; tags not listed below stay in the
     * text as written, and interest and late interest get a "%" appended.
     */
    private String mensaje(String htmlListado, String cnombre, String ctelefono, String cmodalidad, String ccapital, String cinteres, String interesmora, String ccedula, String cplazo, String ctotal, String ccota, String cdireccion, String cobservaciones) {

        String htmlreal = htmlListado;
        ArrayList<String> etiquetas = palabras(htmlListado, "@", " ");
        String nombreempresa = meTodo.getdbLocal(context, "nombreempresa");
        String telefonoempresa = meTodo.getdbLocal(context, "telefonoempresa");

        for (int i = 0; i < etiquetas.size(); i++) {
            String etiqueta = etiquetas.get(i);
            if (etiqueta.equals("@nombre")) {
                // reemplazarEtiqueta replaces the tag only as a whole word and keeps the value as
                // typed. When the same tag appears more than once in the list, the first pass
                // replaces every occurrence and later passes find nothing.
                htmlreal = meTodo.reemplazarEtiqueta(htmlreal, etiqueta, cnombre);
            } else if (etiqueta.equals("@telefono")) {
                htmlreal = meTodo.reemplazarEtiqueta(htmlreal, etiqueta, ctelefono);
            } else if (etiqueta.equals("@modalidad")) {
                htmlreal = meTodo.reemplazarEtiqueta(htmlreal, etiqueta, cmodalidad);
            } else if (etiqueta.equals("@capital")) {
                htmlreal = meTodo.reemplazarEtiqueta(htmlreal, etiqueta, ccapital);
            } else if (etiqueta.equals("@interes")) {
                htmlreal = meTodo.reemplazarEtiqueta(htmlreal, etiqueta, cinteres + "%");
            } else if (etiqueta.equals("@interesmora")) {
                htmlreal = meTodo.reemplazarEtiqueta(htmlreal, etiqueta, interesmora + "%");
            } else if (etiqueta.equals("@cedula")) {
                htmlreal = meTodo.reemplazarEtiqueta(htmlreal, etiqueta, ccedula);
            } else if (etiqueta.equals("@plazo")) {
                htmlreal = meTodo.reemplazarEtiqueta(htmlreal, etiqueta, cplazo);
            } else if (etiqueta.equals("@total")) {
                htmlreal = meTodo.reemplazarEtiqueta(htmlreal, etiqueta, ctotal);
            } else if (etiqueta.equals("@cuota")) {
                htmlreal = meTodo.reemplazarEtiqueta(htmlreal, etiqueta, ccota);
            } else if (etiqueta.equals("@direccion")) {
                htmlreal = meTodo.reemplazarEtiqueta(htmlreal, etiqueta, cdireccion);
            } else if (etiqueta.equals("@observaciones")) {
                htmlreal = meTodo.reemplazarEtiqueta(htmlreal, etiqueta, cobservaciones);
            } else if (etiqueta.equals("@fechaactual")) {
                // Date and time tags take the moment of substitution, not the loan date field.
                htmlreal = meTodo.reemplazarEtiqueta(htmlreal, etiqueta, meTodo.fechaActual());
            } else if (etiqueta.equals("@horaactual")) {
                htmlreal = meTodo.reemplazarEtiqueta(htmlreal, etiqueta, meTodo.horaActual());
            } else if (etiqueta.equals("@nombreempresa")) {
                htmlreal = meTodo.reemplazarEtiqueta(htmlreal, etiqueta, nombreempresa);
            } else if (etiqueta.equals("@telefonoempresa")) {
                htmlreal = meTodo.reemplazarEtiqueta(htmlreal, etiqueta, telefonoempresa);
            }

        }
        return htmlreal;
    }

    /**
     * Opens a stored contract in any PDF viewer through the app's FileProvider; an empty name only
     * shows a toast.
     */
    private void mostrarPDF(Context context, String namepdf) {
        if(namepdf.equals("")){
            meTodo.mensajeToast(context,"No hay nombre del archivo");
            return;
        }

        String ruta = Environment.getExternalStorageDirectory() + "/PrestaCOP/Prestamos/" + namepdf;
        File file = new File(ruta);

        Intent target = new Intent();
        target.setAction(Intent.ACTION_VIEW);
        // The authority here is written out in full, while compartirContrato derives its own from
        // the package name.
        Uri uri = FileProvider.getUriForFile(context, "colombia.ancorp.prestacop.providers.FileProvider", file);
        target.setDataAndType(uri, "application/pdf");
        // The viewer gets read access to this URI only.
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            context.startActivity(target);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No existe una aplicación para abrir el PDF", Toast.LENGTH_SHORT).show();
        }
    }


    /////////////////////////////////
    private void compartirContrato(File file) {
        // Sharing checks inicio.licencia directly rather than the licencia field, and also
        // requires the share box to be ticked.
        if (!inicio.licencia.equals("3")) {
            return;
        }
        if (!checkcompartir.isChecked()) {
            return;
        }
        //compartir el contrato
        String authorities = getApplicationContext().getPackageName() + ".providers.FileProvider";
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), authorities, file);
        if (uri != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The MIME type comes from the content resolver for the FileProvider URI, and the
            // chooser lets the user pick the target app.
            intent.setDataAndType(uri, getContentResolver().getType(uri));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.elijeaplicacion)));
        }
    }

    /**
     * Writes the client under usuarios/<uid>/rutas/<ruta>/clientes/<cedula>, replacing that node,
     * with the same figures as the local row plus a "reporte" flag and interest under "interes".
     * On success it posts a change marker for the route.
     */
    private void registrarClienteServer() {
        String modali = modalidad;
        // Also refreshes the static cedula from the field before it is used as the node key.
        cedula = txtcedula.getText().toString();
        double plazo = meTodo.dejarSinDecimal(Double.parseDouble(txtplazo.getText().toString()));
        int plazocantidad = 0;

        switch (modali) {
            case "Diario":
                plazocantidad = (int) plazo;
                break;
            case "Interdiario":
                plazocantidad = (int) plazo * 2;
                break;
            case "Semanal":
                plazocantidad = (int) plazo * 7;
                break;
            case "Quincenal":
                plazocantidad = (int) plazo * 15;
                break;
            case "Mensual":
                plazocantidad = (int) plazo * 30;
                break;
        }

        String fecha = txtfechaprestado.getText().toString();
        String mododia = "";
        if (checkBoxsabado.isChecked()) {
            mododia = "S/";
        } else {
            mododia = "A/";
        }
        if (checkBoxdomingo.isChecked()) {
            mododia += "D/";
        } else {
            mododia += "A/";
        }


        double capitaleinteres = meTodo.agregarInteres(Double.parseDouble(txtsaldo.getText().toString()), Double.parseDouble(txtinteres.getText().toString()));


        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("nombre", txtnombre.getText().toString().toUpperCase());
        map.put("cedula", cedula);
        map.put("telefono", txttelefono.getText().toString());
        map.put("cota", txtcota.getText().toString());
        map.put("saldo", capitaleinteres);
        map.put("direccion", txtdireccion.getText().toString());
        map.put("fecha", fecha);
        map.put("grupo", grupo);
        map.put("plazo", plazocantidad);
        map.put("observacion", txtobservaciones.getText().toString());
        map.put("modalidad", modali);
        map.put("diapago", meTodo.fechaActual());
        map.put("calificacion", "0");
        map.put("cantidadprestamos", 0);
        map.put("dato1", 0);
        map.put("dato2", 0);
        map.put("dato3", mododia);
        map.put("posicion", posicion);
        map.put("interes", txtinteres.getText().toString());
        map.put("alarma", "0");
        map.put("reporte", "0");
        map.put("descontar_dias", "0");
        mDatabase.child("rutas").child(ruTa).child("clientes").child(cedula).setValue(map).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                meTodo.mensajeToast(context, "Cliente registrado en el servidor!");
                //cambios en el movil
                if (renovar) {
                    //renovar cliente
                    mDatabase.child("inforutas").child(ruTa).child("datos").child("cambiosmovil").setValue(cedula);
                } else {
                    mDatabase.child("inforutas").child(ruTa).child("datos").child("cambiosmovil").setValue("todo");


                }


            }
        });


    }


    /**
     * Up navigation is handled as a back press.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

    private String getHtmldefecto() {
        String html = "<!DOCTYPE html>\n" +
                "<html lang=\"es\">\n" +
                "<head>\n" +
                "\t<meta charset=\"UTF-8\">\n" +
                "\t<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n" +
                "\t<meta http-equiv=\"X-UA-Compatible\" content=\"ie=edge\">\n" +
                "\t<title>Contrato</title>\n" +
                "\n" +
                "</head>\n" +
                "<body>\n" +
                "\n" +
                "  <table style=\"max-width: 700px; padding: 10px; margin:0 auto; border-collapse: collapse; background-color: #f1f1f1; border-radius: 1%;\">\n" +
                "    <tr>\n" +
                "      <td style=\"background-color: #f3f5f5; text-align: left; padding: 0\">\n" +
                "        <a style=\"background-color: #34495e;\">\n" +
                "        </a>\n" +
                "      </td>\n" +
                "    </tr>\n" +
                "  \n" +
                "    <tr>\n" +
                "      <td style=\"margin: 4% 5% 2%; text-align: center; font-size: 25px; font-weight: bold; font-family: sans-serif\" >\n" +
                "        <h5 style=\"color: #3c1d75; \"> @nombreempresa </h5>\n" +
                "      </td>\n" +
                "    </tr>\n" +
                "    \n" +
                "    <tr>\n" +
                "      <td style=\"background-color: #fdfdfd\">\n" +
                "        <div style=\"color: #34495e; margin: 4% 10% 2%; text-align: justify;font-family: sans-serif\">\n" +
                "          <p style=\"color: #2abb77; margin: 0 0 7px; font-size: 15px;\">Señor(a). @nombre </p>\n" +
                "          <p style=\"color: #2abb77; margin: 0 0 7px; font-size: 15px;\">Cedula. @cedula </p>\n" +
                "          <p style=\"color: #2abb77; margin: 0 0 7px; font-size: 15px;\">Telefono. @telefono </p>\n" +
                "          <br>\n" +
                "          <p style=\"margin: 2px; font-size: 12px\">Este prestamo se realiza por solicitud expresa del beneficiario y para el beneficiario,\n" +
                "            el interes y plazo acordado sera estipulado al momento de hacer el prestamo y quedara registrado en este recibo,\n" +
                "            Despues de vencido el plazo se cobrara interes por mora y el pago de este prestamo influye en el siguiente prestamo,\n" +
                "            1.1- El beneficiario acepta y entiende las politicas de esta empresa sin derecho a protestar\n" +
                "            1.2- El cobro prejudicial se inicia en el momento de incumplimiento en el pago de sus obligaciones hasta el momento en que se cancelen los valores en mora\n" +
                "            1.3- Revisar los términos y condiciones del contrato y sus anexos, y conservar las copias que le suministren de dichos documentos.\n" +
                "            1.4- Suministrar información cierta, suficiente y oportuna en los eventos que sea solicitada.\n" +
                "            2.0- Este documento se basa en todas las normas legales vigentes\n" +
                "            2.1- Este escrito puede ser presentado ante una autoridad competente\n" +
                "            2.2- El no pago puede generar reporte en DATACREDITO\n" +
                "            2.3- Para cualquier reclamacion debe presentar los comprobantes de pago, conservar este recibo. <br><br><br> </p>\n" +
                "\n" +
                "          <div class=\"table-title\">\n" +
                "            </div>\n" +
                "            <table class=\"table-fill\">\n" +
                "            <thead>\n" +
                "            <tr>\n" +
                "            <th class=\"text-left\">Nombre</th>\n" +
                "            <th class=\"text-left\">Dato</th>\n" +
                "            </tr>\n" +
                "            </thead>\n" +
                "            <tbody class=\"table-hover\">\n" +
                "              <tr>\n" +
                "                <td class=\"text-left\">Fecha</td>\n" +
                "                <td class=\"text-left\">@fechaactual </td>\n" +
                "              </tr>\n" +
                "            <tr>\n" +
                "                <td class=\"text-left\">Modalidad</td>\n" +
                "                <td class=\"text-left\">@modalidad </td>\n" +
                "            </tr>\n" +
                "            <tr>\n" +
                "                <td class=\"text-left\">Plazo</td>\n" +
                "                <td class=\"text-left\">@plazo </td>\n" +
                "            </tr>\n" +
                "            <tr>\n" +
                "                <td class=\"text-left\">Total</td>\n" +
                "                <td class=\"text-left\">@total </td>\n" +
                "            </tr>\n" +
                "            </tbody>\n" +
                "            </table>\n" +
                "\n" +
                "          <p style=\"font-size: 12px;\">Impreso @fechaactual : @horaactual </p>\n" +
                "          <div style=\"width: 100%;margin:20px 0; display: inline-block;text-align: center\">\n" +
                "            <p style=\"font-size: 9px; text-align: center;\">Recuerde pagar puntualmente</p>\n" +
                "          </div>\n" +
                "          <div style=\"width: 100%; text-align: center\">\n" +
                "            <p>_______________________________________________</p>\n" +
                "           <p>Firma y C.C</p>\n" +
                "          </div>\n" +
                "          <br><br>\n" +
                "          <p style=\"color: #b3b3b3; font-size: 9px; text-align: center;\">Todos los abonos que se haga debe solisitar el comprobante, impreso o virtual.</p>\n" +
                "          <p style=\"color: #b3b3b3; font-size: 12px; text-align: center; margin: 0px 0 0\">@nombreempresa </p>\n" +
                "        </div>\n" +
                "      </td>\n" +
                "      </tr>\n" +
                "</table>\n" +
                "\n" +
                "\n" +
                "</body>\n" +
                "</html>";
        return html;
    }
}
