/*
 * Shows the collector's day screen. It totals the rows of the local resumen table into collected,
 * lent, expense, capital, interest and late-fee figures, fills two tables and a text log, and
 * offers printing, expense entry and route liquidation. Under licence "3" it also walks every
 * resumen row, one per call, and pushes each change to the Firebase route node. The open cursor
 * fila and the counter i are shared by validarResumenServer and the per-motive upload methods,
 * which call it again from their callbacks to move to the next row. Liquidation first copies the
 * database files to external storage, then writes balances to the server and/or local tables and
 * clears the day's rows. A separate chain finds or creates a OneDrive folder named after the route
 * and uploads the admin and pagos database files into it.
 */
package colombia.ancorp.prestacop;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.transition.Explode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import colombia.ancorp.prestacop.Adaptadores.Tabla;
import colombia.ancorp.prestacop.Ajustes.nuevoGasto;
import colombia.ancorp.prestacop.BasedeDatos.baseDatos;
import colombia.ancorp.prestacop.BasedeDatos.basePagos;
import colombia.ancorp.prestacop.BluetoothImpresora.DeviceListActivity;
import colombia.ancorp.prestacop.Compras.comprasEnEfectivo;
import colombia.ancorp.prestacop.Servicios.servicioPRINTER;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.concurrency.IProgressCallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.OneDriveErrorCodes;
import com.onedrive.sdk.extensions.Folder;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.options.Option;
import com.onedrive.sdk.options.QueryOption;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Activity holding the day's totals in fields, so that printing and liquidation reuse the figures
 * the last cargarDia pass computed instead of reading the resumen table again for them. Several
 * methods open their own helper on the "admin" or "pagos" database for each step.
 */
public class hoy extends AppCompatActivity {

    /**
     * Request code passed to startActivityForResult with the system Bluetooth enable intent from
     * mensajeimpresoradesconectada.
     */
    private static final int REQUEST_ENABLE_BT=2;
    /**
     * Request code for the printer picker (DeviceListActivity); it differs from REQUEST_ENABLE_BT
     * so a result can be told apart from the Bluetooth enable request.
     */
    private static final int REQUEST_CONNECT_DEVICE=1;


    private servicioPRINTER mImpresora;
    /**
     * mItemId is the OneDrive item that uploads go into. It starts as "root" and is replaced by
     * the route folder's id once getItemCallback finds a child whose name equals ruta; ruta and
     * cobrador are copied from inicio in onCreate.
     */
    private String mItemId, ruta, cobrador;
    /**
     * Read from inicio once, when the activity instance is built; "3" turns on the server sync in
     * onCreate and the server balance write in liquidar, while recogerBalancesLocal reads
     * inicio.licencia directly instead.
     */
    private String licencia = inicio.licencia;

    private Context context;
    private BarChart graficaDiaBarra;
    private HorizontalBarChart graficaHorizontal;
    private TextView lblcobrado, lblmoracobrada, lblgastos, lblprestado, lblclientescobrados,lblcapitalcobrado,lblinterescobrados;
    private TextView lbltitulosubida, lblmensajesubida, lbltiempotrascurrido,lblmovimientos,lblultimacopia,lblultimaliquida,lblnotificacion;
    private ProgressBar mProgresoClientes, mProgresogrira, progreso;
    private Tabla  mTablaPrestamos,mTablaGastos;
    private Item mItem;

    /**
     * Running totals set to zero and refilled by each cargarDia call. imprimirResumen,
     * recogerBalancesLocal and recogerBalancesServer read them later, so they report whatever the
     * most recent load computed.
     */
    private double cobrado, capital, interes, prestado, mora, gastos;
    private int clientesCobrados=0;
    private PieChart graficaDiaCirculo;
    private Button btnimprimirresemen,btnregistrargastos,btnsubir,btnliquidar;
    private CardView mContenedorSincronisar;
    /**
     * Count of per-client files whose upload succeeded in subirpagos; it is compared with
     * progresocarga to decide when to show the success message.
     */
    private int progres=0;
    /**
     * estado is set to 10 by crearCarpetaDeRUTA so the next refresh starts the database upload
     * once the route folder is found; progresocarga counts uploads launched by subirpagos.
     */
    private int estado =0,progresocarga=0;
    /**
     * totalSubidos is increased by getbytes each time reading a file fails.
     */
    private int totalSubidos,totalClientes;

    /**
     * Sets up the window, wires every button and view, loads the day's figures, makes a local
     * copy, and then either starts the server sync (licence "3") or reveals the liquidation button
     * directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which is why the title removal and
        // fullscreen flags come first.
        requestWindowFeature( Window.FEATURE_NO_TITLE);this.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Explode anim = new Explode();
        anim.setDuration(200);
        anim.setInterpolator(new DecelerateInterpolator());
        // The enter transition is an Explode of 200 ms with a decelerating interpolator, set
        // before the content is attached.
        getWindow().setEnterTransition(anim);
        setContentView(R.layout.activity_hoy);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mImpresora=new servicioPRINTER();
        context = hoy.this;
        mItemId="root";
        ruta=inicio.ruta;
        cobrador=inicio.cobrador;
        lblcobrado = (TextView) findViewById(R.id.lblcobradohoy);
        lblprestado = (TextView) findViewById(R.id.lblprestamoshoy);
        lblgastos=(TextView)findViewById(R.id.lblgastohoy);

        btnsubir=(Button)findViewById(R.id.btnsubircopiahoy);
        lbltitulosubida=(TextView)findViewById(R.id.lbltitulosubidahoy);
        lbltiempotrascurrido=(TextView)findViewById(R.id.lbltiempotrascurridohoy);

        mProgresoClientes = (ProgressBar) findViewById(R.id.progresohoy);
        mProgresogrira=(ProgressBar)findViewById(R.id.progresogrirahoy);
        lblmensajesubida = (TextView) findViewById(R.id.lblmensajesubirpagos);

        lblmovimientos=(TextView)findViewById(R.id.lblmovimientos);

        lblclientescobrados=(TextView)findViewById(R.id.lbldetalles);
        lblcapitalcobrado= (TextView)findViewById(R.id.lblcapitalhoy);
        lblinterescobrados=(TextView)findViewById(R.id.lblintereshoy);
        lblmoracobrada= (TextView)findViewById(R.id.lblmorahoy);

        mTablaPrestamos = new Tabla(hoy.this, (TableLayout) findViewById(R.id.tabla));
        mTablaGastos = new Tabla(hoy.this, (TableLayout) findViewById(R.id.tablag));

        mContenedorSincronisar=(CardView)findViewById(R.id.cardresumen2);
        // A long press on the sync card opens the cash purchases screen through subirTodo;
        // returning true consumes the press so no ordinary click follows it.
        mContenedorSincronisar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                subirTodo();
                return true;
            }
        });
        lblultimacopia=(TextView)findViewById(R.id.lblultimacopiahoy);
        lblultimaliquida=(TextView)findViewById(R.id.lblfechaliquidado);

        btnimprimirresemen=(Button)findViewById(R.id.btnhoyimprimirresumen);
        btnimprimirresemen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imprimirResumen();
            }
        });
        btnliquidar=(Button)findViewById(R.id.btnliquidar);
        btnliquidar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                liquidar();
            }
        });
        btnregistrargastos=(Button)findViewById(R.id.btngastoshoy);
        btnregistrargastos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iragastos();
            }
        });
        btnsubir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context,subirCopia.class);
                startActivity(intent);
            }
        });

        // cargarTodo fills the totals fields and the two tables first; ultimacopia and
        // ultimaliquida only set labels from stored settings, so their order does not matter.
        cargarTodo();
        ultimacopia();
        ultimaliquida();
        //valida si hay clientes y hace copia local
        try {
            // The local copy is made only when the clients table holds more than two rows, so a
            // fresh install with zero to two clients skips meTodo.exportarADMINDB; any exception
            // becomes a toast and the screen continues.
            baseDatos admin = new baseDatos(getApplicationContext(), "admin", null, 1);
            SQLiteDatabase bd = admin.getWritableDatabase();
            Cursor c=bd.rawQuery("select * from  clientes ",null);
            if (c.getCount()>2){
                meTodo.exportarADMINDB(context);
            }
        }catch (Exception e){
            meTodo.mensajeToast(context,"Error al hacer copia local: "+e);
        }

        // With licence "3" the liquidation button stays hidden here and is revealed at the end of
        // the sync walk in validarResumenServer, so liquidation is offered only after every row
        // was checked against the server.
        if (licencia.equals("3")){
            validarClientes();
        }else {
            // For other licences the button and last-liquidation label appear at once, but only
            // while the stored "liquidacion" setting is "no".
            if (meTodo.getdbLocal(context,"liquidacion").equals("no")){
                btnliquidar.setVisibility(View.VISIBLE);
                lblultimaliquida.setVisibility(View.VISIBLE);
            }
        }

    }
    private void iragastos() {
        // The expense dialog cannot be dismissed by tapping outside or pressing back, so it closes
        // only through its own controls; it uses the framework fragment manager, the same one
        // onBackPressed inspects.
        DialogFragment dialogFragment = new nuevoGasto();
        dialogFragment.setCancelable(false);
        dialogFragment.show(getFragmentManager(), "Gasto---------->");
    }

    private void cargarTodo() {
        // Both steps read the whole resumen table on their own: cargarDia builds totals and
        // tables, cargarMovimientos the text log.
        cargarDia();
        cargarMovimientos();
    }
    private void cargarDia() {
        // Headers are added on every call, and cargarDia runs again from recogerBalancesLocal
        // after a liquidation under non-"3" licences.
        mTablaPrestamos.agregarCabecera(R.array.cabecera_prestamos_dia);
        mTablaGastos.agregarCabecera(R.array.cabecera_gastos);

        // All totals are zeroed first so a reload after liquidation starts from nothing instead of
        // adding to the previous figures.
        cobrado = 0;
        prestado = 0;
        gastos = 0;
        mora=0;
        clientesCobrados=0;

        capital = 0;
        interes = 0;

        baseDatos admin = new baseDatos(context, "admin", null, 1);
        SQLiteDatabase bd = admin.getWritableDatabase();

        // Rows are read by column index: 0 as hora (used in the expense table), 1 fecha, 2 motivo,
        // 3 valor, 4 nombre, 5 valor2, 6 texto, 7 an "interest/key" pair. The motive in column 2
        // decides which totals each row touches.
        Cursor fila = bd.rawQuery("select * from resumen", null);
        if (fila.moveToFirst()) {
            do {
               String hora = fila.getString(0);
                String fecha = fila.getString(1);
                String motivo = fila.getString(2);
                 double valor = fila.getDouble(3);
                String nombre = fila.getString(4);
                double valor2 = fila.getDouble(5);
                String texto = fila.getString(6);
                String extra=fila.getString(7);
                String interesprestamo="";
                String clave="";

                // Column 7 must contain a "/" with something after it, otherwise detalles[1]
                // throws; there is no try in cargarDia, so a single malformed row ends the load
                // with an exception.
                String []detalles=extra.split("/");
                interesprestamo=detalles[0];
                clave=detalles[1];

                Log.w("resumen------->",motivo+" valor "+valor);

                // A payment adds to cobrado and to the payments count, and is split between
                // capital and interest using the loan's interest figure from column 7.
                if (motivo.equals("pago")) {
                    cobrado = cobrado + valor;
                    clientesCobrados++;

                    // The amount meTodo.verDineroCapital returns for the payment goes to capital
                    // and the remainder to interes; for example, if it returns 10000 for a 12000
                    // payment, capital grows by 10000 and interes by 2000.
                    double capitalpago=meTodo.verDineroCapital(valor,Double.parseDouble(interesprestamo));
                    capital = capital +capitalpago;
                    interes = interes + (valor - capitalpago);

                }
                // An interest payment counts as mora and also as collected money and one more
                // payment, but is not split into capital and interest.
                if (motivo.equals("abonointeres")) {
                    mora = mora + valor;
                    cobrado = cobrado + valor;
                    clientesCobrados++;

                }
                // Each expense adds to the gastos total and becomes one row of the expenses table:
                // column 0, item name, amount, date and the collector read from inicio.
                if (motivo.equals("gasto")) {
                    gastos = gastos + valor;
                    ArrayList<String> datosG = new ArrayList<String>();

                    datosG.add(hora);
                    datosG.add(nombre);
                    datosG.add(String.valueOf(valor));
                    datosG.add(fecha);
                    datosG.add(cobrador);
                    mTablaGastos.agregarFilaTabla(datosG);
                }
                if (motivo.equals("gastoeliminado")) {
                    ArrayList<String> datosG = new ArrayList<String>();

                    datosG.add(hora);
                    datosG.add("- eliminado: "+nombre);
                    datosG.add(String.valueOf(valor));
                    datosG.add(fecha);
                    datosG.add(cobrador);
                }

                // Renewals and new loans add their column 3 value to prestado and show as a
                // loans-table row of name, value, date, texto and valor2; both motives are treated
                // the same.
                if (motivo.equals("renovadocliente")) {
                    prestado = prestado + valor;
                    ArrayList<String> datos = new ArrayList<String>();

                    datos.add(nombre);
                    datos.add(String.valueOf(valor));
                    datos.add(fecha);
                    datos.add(texto);
                    datos.add(String.valueOf(valor2));
                    mTablaPrestamos.agregarFilaTabla(datos);
                }
                if (motivo.equals("nuevocliente")) {
                    prestado = prestado + valor;
                    ArrayList<String> datos = new ArrayList<String>();

                    datos.add(nombre);
                    datos.add(String.valueOf(valor));
                    datos.add(fecha);
                    datos.add(texto);
                    datos.add(String.valueOf(valor2));
                    mTablaPrestamos.agregarFilaTabla(datos);
                }
                // A cancelled payment reverses a pago with the same capital/interest split, so the
                // pair nets to zero in cobrado, capital and interes; clientesCobrados is not
                // decreased.
                if (motivo.equals("pagocancelado")) {
                    cobrado = cobrado - valor;
                    double capitalpago=meTodo.verDineroCapital(valor,Double.parseDouble(interesprestamo));
                    capital = capital -capitalpago;
                    interes = interes - (valor - capitalpago);
                }
                // For a deleted payment texto holds "date--amount..." parts; the amount from the
                // second part is subtracted only when the first part equals today's date, since
                // payments of earlier days never entered today's cobrado.
                if (motivo.equals("pagoborrado")) {
                    String[] app=texto.split("--");
                    String fechapago=app[0];
                    double cobro=Double.parseDouble(app[1]);
                   if (fechapago.equals(meTodo.fechaActual())){
                       cobrado = cobrado - cobro;
                       double capitalpago=meTodo.verDineroCapital(cobro,Double.parseDouble(interesprestamo));
                       capital = capital -capitalpago;
                       interes = interes - (valor - capitalpago);
                   }
                }
                // An edited payment changes cobrado only when the date in the first part of texto
                // is today.
                if (motivo.equals("pagoeditado")) {
                    String[] app=texto.split("--");
                    String fechapago=app[0];
                    if (fechapago.equals(meTodo.fechaActual())){

                        // Both branches add valor minus valor2 to cobrado; for example valor 8000
                        // with valor2 10000 lowers cobrado by 2000, and valor 12000 with valor2
                        // 10000 raises it by 2000.
                        if (valor>valor2){
                            cobrado=cobrado+(valor-valor2);
                        }else {
                            cobrado=cobrado-(valor2-valor);
                        }
                    }
                }

                Log.w("cobro------>",cobrado+"");
            } while (fila.moveToNext());


            // The labels are set only inside the moveToFirst block, so an empty resumen table
            // leaves them with their layout text.
            lblcobrado.setText(meTodo.convertirNumeroCientificoAnormal(cobrado));
            lblprestado.setText(meTodo.convertirNumeroCientificoAnormal(prestado));
            // gastos is shown through String.valueOf, so 5000 appears as "5000.0", while cobrado
            // and prestado go through meTodo.convertirNumeroCientificoAnormal.
            lblgastos.setText(String.valueOf(gastos));
            lblclientescobrados.setText(clientesCobrados+"");

            // When the "restriccion" setting is "si", capital, interest and mora are not shown and
            // a notice replaces them; the fields still hold the values for printing and
            // liquidation.
            if (meTodo.getdbLocal(context,"restriccion").equals("si")){
                TextView lblrestriccion=(TextView)findViewById(R.id.lblmensajeotrosdetalleshoy);
                lblrestriccion.setText("No se puede ver capital cobrado y ganacia por que restricciones a cobradores esta activado");
            }else {
                lblcapitalcobrado.setText(String.valueOf(meTodo.dejarDosoMenosDecimales(capital)));
                lblinterescobrados.setText(String.valueOf(meTodo.dejarDosoMenosDecimales(interes)));
                lblmoracobrada.setText(mora+"");
            }

            admin.close();
            fila.close();
            bd.close();
        }
    }


    //medtodos de despliegue
    private void cargarMovimientos() {

        // Builds the movements log: one line per resumen row with every column joined by spaces;
        // any exception is logged through meTodo.ERRORlog and leaves the label unchanged.
        try {
            baseDatos admin = new baseDatos(context, "admin", null, 1);
            SQLiteDatabase bd = admin.getWritableDatabase();
            Cursor fila = bd.rawQuery("select * from resumen", null);
            String movimiento = "" ;
            ArrayList<String> listamovimiento = new ArrayList<>();

            if (fila.moveToFirst()) {
                do {
                    fila.getString(0);
                    String fecha=fila.getString(1);
                    String motivo = fila.getString(2);
                    String valor = fila.getString(3);
                    String nombre = fila.getString(4);
                    String valor2 = fila.getString(5);
                    String texto = fila.getString(6);
                    String numero=fila.getString(7);
                    String mensaje=fecha+" "+motivo+" "+valor+" "+nombre+" "+valor2+" "+texto+" "+numero;

                    // movimiento grows by one line per row, so after three rows it holds three
                    // lines separated by newlines.
                    movimiento=movimiento+mensaje+"\n";
                    // Each list entry is the whole text accumulated so far, not just the current
                    // line: the third entry contains the first three lines.
                    listamovimiento.add(movimiento);
                } while (fila.moveToNext());

                admin.close();
                fila.close();
                bd.close();
            }
            lblmovimientos.setText(movimiento);
        }catch (Exception e){
            meTodo.ERRORlog("al crear listview balances "+e.toString());
        }


    }
    /**
     * Copies the admin database file byte for byte with FileChannel.transferFrom to admin.db in a
     * folder at the root of external storage, then always calls exportarDBpagos, which copies
     * pagos.db and then the error log. The admin copy is skipped when storage is not writable or
     * totalClientes is 0. FileOutputStream does not create missing folders, so without the target
     * folder an exception is thrown and the permissions toast is shown.
     */
    private void exportarDBprestaCOP() {
        try {
            File sd = Environment.getExternalStorageDirectory();

            if (sd.canWrite()) {
                if (totalClientes()>0){
                    String currentDBPath = getDatabasePath("admin").getPath();
                    String backupDBPath = "/PrestaCOP/admin.db";
                    File currentDB = new File(currentDBPath);
                    File backupDB = new File(sd, backupDBPath);

                    // The copy uses the whole source size from position 0, replacing any previous
                    // backup at that path since FileOutputStream truncates the file it opens.
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                }
            }
            //copiar pagos
            exportarDBpagos();
        } catch (Exception e) {

            Toast.makeText(getApplicationContext(),"No se puedo hacer copia local, hacepte los permisos",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Copies the pagos database to pagos.db in the same external folder; the error log copy runs
     * only after this copy succeeded and only when storage is writable.
     */
    private void exportarDBpagos() {
        try {
            File sd = Environment.getExternalStorageDirectory();

            if (sd.canWrite()) {
                String currentDBPath = getDatabasePath("pagos").getPath();
                String backupDBPath = "/PrestaCOP/pagos.db";
                File currentDB = new File(currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                // A missing source or target folder throws here, skipping the error log copy and
                // showing the permissions toast.
                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(backupDB).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
                //copiar los log
                exportarErroresPrestaCOP();
            }

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),"No se puedo hacer copia local, hacepte los permisos",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Copies the app-private text file errorprestacop.txt to the external folder; any failure is
     * only written through meTodo.ERRORlog, with no toast.
     */
    private void exportarErroresPrestaCOP() {
        try {
            File sd = Environment.getExternalStorageDirectory();

            if (sd.canWrite()) {
                String nombredelarchivo="errorprestacop";
                String currentDBPath = getFileStreamPath(nombredelarchivo+".txt").getPath();
                String backupDBPath = "/PrestaCOP//"+nombredelarchivo+".txt";
                File currentDB = new File(currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(backupDB).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
            }

        } catch (Exception e) {
            meTodo.ERRORlog("hoy linea 542 "+e.toString());
        }
    }
    //cpiar los pagos en texto
    private void exportarInstorialdepagos() {
        // Copies each client's private text file, named by the cedula in column 2, to the external
        // folder on a background thread so the screen is not blocked while the files are written.
        try {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    baseDatos admin = new baseDatos(getApplicationContext(), "admin", null, 1);
                    SQLiteDatabase bd = admin.getWritableDatabase();
                    Cursor c=bd.rawQuery("select * from  clientes ",null);
                    String cedulas[] =new String[c.getCount()];
                    int i=0;
                    if (c.moveToFirst()){
                        do {
                            String cedula=c.getString(2);
                            try {
                                File sd = Environment.getExternalStorageDirectory();

                                if (sd.canWrite()) {
                                    String currentDBPath = getFileStreamPath(cedula + ".txt").getPath();
                                    String backupDBPath = "/PrestaCOP//" + cedula + ".txt";
                                    File currentDB = new File(currentDBPath);
                                    File backupDB = new File(sd, backupDBPath);

                                    // A client without a text file makes FileInputStream throw an
                                    // IOException, which is caught just for that client, so the
                                    // loop goes on to the next one.
                                    FileChannel src = new FileInputStream(currentDB).getChannel();
                                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                                    dst.transferFrom(src, 0, src.size());
                                    src.close();
                                    dst.close();
                                }
                            } catch (IOException e) {
                            }
                            // cedulas records each cedula in cursor order whether or not its file
                            // was copied; the array is sized by the row count, so it never
                            // overflows.
                            cedulas[i]=cedula;
                            i++;
                        }while (c.moveToNext());
                    }
                }
            }).start();

        } catch (Exception e) {
        }
    }

    /**
     * Counts rows of the clients table; any exception yields 0, which makes exportarDBprestaCOP
     * skip the admin copy.
     */
    private int totalClientes(){
        int cantidad=0;
        try {
            baseDatos admin = new baseDatos(this, "admin", null, 1);
            SQLiteDatabase bd = admin.getWritableDatabase();
            Cursor c=bd.rawQuery("select * from clientes ",null);
            cantidad=c.getCount();
        }catch (Exception e){}

        return cantidad;
    }
    /**
     * Shows the date and time stored by subirpagosOneDrive after its last successful upload.
     */
    private void ultimacopia(){
        String fecha=meTodo.getdbLocal(hoy.this,"fechacopiaonedrive");
        String hora=meTodo.getdbLocal(hoy.this,"horacopiaonedrive");
        lblultimacopia.setText("Ultima copia fue el "+fecha+"  a las "+hora);
    }

    /**
     * Shows the date and time stored by recogerBalancesLocal at the last liquidation.
     */
    private void ultimaliquida(){
        String fecha=meTodo.getdbLocal(hoy.this,"fechaliquidado");
        String hora=meTodo.getdbLocal(hoy.this,"horaliquidado");
        lblultimaliquida.setText("Ultima liquidacion fue el "+fecha+"  a las "+hora);
    }

    /**
     * Reads a whole file into memory for the OneDrive uploads; subirdbOneDrive, subirpagosOneDrive
     * and subirpagos send the returned bytes as the file content.
     */
    public byte[] getbytes(File file){
        FileInputStream fileInputStream=null;
        try {
            fileInputStream = new FileInputStream(file);
        }catch (Exception e){

        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        try{
            // Each read fills up to 1024 bytes and only the count actually read is appended; a
            // 2500-byte file takes reads of 1024, 1024 and 452 before read returns -1.
            for (int readNum; (readNum = fileInputStream.read(buf)) != -1;){
               bos.write(buf, 0, readNum);

            }
        } catch (Exception ex) {
            // If the file could not be opened the stream is still null, so the first read throws
            // and lands here; the failure is counted and whatever was read so far (nothing, in
            // that case) is returned.
            this.totalSubidos++;
            Log.e("Error getBytes---> ", ex.getMessage());
        }
        return bos.toByteArray();
    }

    /**
     * Looks up the client's name (column 1) by cedula, returning "ninguno" when no row matches;
     * subirpagos uses it in the upload notice.
     */
    private String nombreCliente(String cedula){
        baseDatos admin = new baseDatos(context, "admin", null, 1);
        SQLiteDatabase bd = admin.getWritableDatabase();
        Cursor fila = bd.rawQuery("select * from clientes where cedula=?", new String[]{String.valueOf(cedula)});

        String nombre="ninguno";
        if (fila.moveToFirst()) {
            nombre = fila.getString(1);
        }
        bd.close();
        fila.close();

        return nombre;
    }

    //metodos para imprimir
    private void imprimirResumen(){
        // Prints the day summary on the Bluetooth ticket printer: header, totals, loans, expenses
        // and movement lines, all sent through mImpresora.enviarInpresion in a fixed order.
        try {
            // Any printer service state other than 3 shows the connect dialog and stops; if the
            // service object itself is absent the call throws and the catch below shows the same
            // dialog.
            if (servicioPRINTER.mService.getState()!=3){
                mensajeimpresoradesconectada("IMPRESORA DESCONECTADA","Conecte la impresora para imprimir el resumen del dia");
                return;
            }else {
                meTodo.mensajeToast(context,"Imprimiendo");
                String logo=meTodo.estiloLogo(hoy.this);
                // The stored licence is parsed as an int: for 2 or 3 the header follows the logo
                // setting ("no" prints the company name with 5 as second argument, the two named
                // values print an image asset); any other licence prints the name with 2.
                int tipolicencia=Integer.parseInt(meTodo.getdbLocal(hoy.this,"licencia"));
                String nombre=meTodo.nombreEmpresaPuntos_espacio(context);
                String telefono=meTodo.getdbLocal(context,"telefonoempresa");
                if (tipolicencia==2||tipolicencia==3){
                    if (logo.equals("no")){
                        mImpresora.enviarInpresion(nombre,5);
                    }
                    if (logo.equals("prestacop")){
                        mImpresora.imprimirLogo(hoy.this,"prestacop.jpg");
                    }
                    if (logo.equals("prestapax")){
                        mImpresora.imprimirLogo(hoy.this,"prestapax.jpg");
                    }
                }else{
                    mImpresora.enviarInpresion(nombre,2);
                }
            }


            // This local ruta hides the field of the same name for the rest of the method and
            // carries the route from inicio.
            String ruta="RUTA IMPRESA: "+inicio.ruta+"\n";
            String fecha="IMPRESO: "+meTodo.fechaHoy()+"\n";
            String movimientos="";
            // gastos here is still the double field, because a local variable's scope starts at
            // its declaration, which is on the next line; mora is taken from its label text, so
            // under restriccion it is the layout's text.
            String resumen="        Cobrado:  $ "+cobrado+"\n"+"        Prestado: $ "+prestado+"\n"+"        Gastos:   $ "+gastos+"\n"+"        Pagos:      "+clientesCobrados+"\n"+"        Mora:     $ "+lblmoracobrada.getText().toString()+"\n";
            String prestamos="PRESTAMOS"+"\n";
            // From here on gastos names this text accumulator, and expense lines are appended to
            // it during the loop below.
            String gastos="GASTOS"+"\n";


            baseDatos admin = new baseDatos(context, "admin", null, 1);
            SQLiteDatabase bd = admin.getWritableDatabase();
            Cursor fila = bd.rawQuery("select * from resumen",null);
            // A second pass over resumen that lists expenses under GASTOS, renewals and new loans
            // under PRESTAMOS, and every row as a movement line.
            if (fila.moveToFirst()) {
                do {
                    fila.getString(0);
                    String fechaimrpimir=fila.getString(1);
                    String motivo = fila.getString(2);
                    double valor = fila.getDouble(3);
                    String nombre2 = fila.getString(4);
                    double valor2 = fila.getDouble(5);
                    String texto = fila.getString(6);
                    String clave=fila.getString(7);

                    if (motivo.equals("gasto")) {
                        gastos=gastos+"Articulo "+nombre2+" valor "+valor+"\n";

                    }
                    if (motivo.equals("renovadocliente")) {
                        prestamos=prestamos+"NOM: "+nombre2+" SALDO "+valor+"\n";
                    }
                    if (motivo.equals("nuevocliente")) {
                        prestamos=prestamos+"NOM: "+nombre2+" SALDO "+valor+"\n";
                    }
                    String detalles = fechaimrpimir+" "+motivo+" " + valor + " " + nombre2 + " " + valor2+" "+texto;

                    // Interest-generation rows are left out of the movement list, and each kept
                    // line is cut by meTodo.recortarTexto to 40 characters so it fits one ticket
                    // line.
                    if (!motivo.equals("diasinteres")&&!motivo.equals("generadointeres")){
                        movimientos=movimientos+meTodo.recortarTexto(detalles,0,40)+"\n";
                    }

                } while (fila.moveToNext());

            }

            // Blank lines separate the blocks; the long underscore lines act as dividers, and the
            // movements end with several newlines.
            mImpresora.enviarInpresion(" ", 2);
            mImpresora.enviarInpresion("RESUMEN DEL DIA\n"+ruta+fecha+"________________________________\n",2);
            mImpresora.enviarInpresion(" ",2);
            mImpresora.enviarInpresion(resumen+"________________________________\n",2);
            mImpresora.enviarInpresion(prestamos+"________________________________\n", 3);
            mImpresora.enviarInpresion(gastos+"________________________________\n", 3);
            mImpresora.enviarInpresion("MOVIMEINTOS",3);
            mImpresora.enviarInpresion(" ", 2);
            mImpresora.enviarInpresion(movimientos+"\n\n\n\n\n", 3);

        }catch (Exception e){

            // Any exception while printing, including a missing printer service, shows the
            // disconnected-printer dialog instead of crashing.
            mensajeimpresoradesconectada("La impresora esta desconectada!","Conecte la impresora de tickets para poder imprimir el resumen del dia ");
        }

    }
    /**
     * Shows a non-cancelable dialog with three choices: Conectar starts the printer service,
     * Buscar opens the device picker, and No closes it.
     */
    private void mensajeimpresoradesconectada(String titulo,String mensaje){

        final AlertDialog.Builder message = new AlertDialog.Builder(hoy.this)
                .setTitle(titulo)
                .setMessage(mensaje)
                .setIcon(R.mipmap.printer_24)
                .setCancelable(false)
                .setPositiveButton("Conectar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // With Bluetooth on and a stored printer address other than "no", the
                        // printer service is started; with no stored printer the picker opens
                        // instead; with Bluetooth off the system enable request is shown.
                        if (meTodo.bluetoothEstado()){
                            if (!meTodo.getdbLocal(hoy.this,"macimpresora").equals("no")){
                                Intent serverintent =
                                        new Intent(getApplicationContext(), servicioPRINTER.class);
                                startService(serverintent);
                            }else {
                                meTodo.mensajeToast(context,"No hay impresora registre una!");
                                Intent serverintent = new Intent(hoy.this, DeviceListActivity.class);
                                startActivityForResult(serverintent, REQUEST_CONNECT_DEVICE);
                            }
                        }else {
                            meTodo.mensajeToast(context,"Bluetooht desactivado por favor activelo");
                            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                        }
                    }
                }).setNeutralButton("Buscar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Buscar always opens the device picker when Bluetooth is on, even if a
                        // printer is already stored, so a different printer can be chosen.
                        if (meTodo.bluetoothEstado()){
                            Intent serverintent = new Intent(hoy.this, DeviceListActivity.class);
                            startActivityForResult(serverintent, REQUEST_CONNECT_DEVICE);
                        }else {
                            meTodo.mensajeToast(context,"Bluetooht desactivado por favor activelo");
                            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                        }

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        AlertDialog alert=message.create();
        alert.show();
    }

    //liquidar ruta
    private void liquidar(){
        // Asks for confirmation, then liquidates: the local database copy is made first, before
        // any table is cleared.
        new AlertDialog.Builder(context)
                .setTitle("LIQUIDAR COBRADOR")
                .setMessage("Se borrara todo el resumen del dia de la ruta "+ruta+", se generaran los balances para el dia de hoy y se creara una copia local")
                .setPositiveButton("LIQUIDAR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        exportarDBprestaCOP();
                        // Under licence "3" the server write is only started here; its callbacks
                        // run after recogerBalancesLocal returns. The totals fields are not
                        // reloaded under that licence, so the callbacks still read the figures
                        // that were liquidated.
                        if (licencia.equals("3")){
                            recogerBalancesServer();
                            recogerBalancesLocal();
                        }else {
                            recogerBalancesLocal();
                        }
                    }
                })
                .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .create().show();

    }
    /**
     * Records the day's balance in balancesrecogidos, clears the day tables, logs the liquidation,
     * refreshes the local copy, stores the liquidation date and time, and builds the day and
     * client PDFs.
     */
    private void recogerBalancesLocal(){
        baseDatos admin=new baseDatos(context,"admin",null,1);
        SQLiteDatabase bd = admin.getWritableDatabase();

        ContentValues registro2=new ContentValues();
        registro2.put("fecha",meTodo.fechaActual());
        registro2.put("cobrado",cobrado);
        // totalcalle, otro (cash balance) and dato2 (hidden clients) are computed by meTodo at
        // liquidation time; the other columns come from the totals fields.
        registro2.put("totalcalle",meTodo.sumarTotalCalle(context));
        registro2.put("prestamos",prestado);
        registro2.put("gastos",gastos);
        registro2.put("otro",meTodo.saldoCaja(context));
        registro2.put("dato1",clientesCobrados);
        registro2.put("dato2",meTodo.totalClientesOcultos(context));

        bd.insert("balancesrecogidos", null,registro2);

        // usuario and resumen are emptied in the admin database and resumendia in the pagos
        // database, so the next load of this screen starts with an empty day.
        baseDatos admin2=new baseDatos(context,"admin",null,1);
        SQLiteDatabase bd2= admin2.getWritableDatabase();

        bd2.delete("usuario", null, null);

        bd2.delete("resumen", null, null);
        bd2.close();

        basePagos admin3=new basePagos(context,"pagos",null,1);
        SQLiteDatabase bd3 = admin3.getWritableDatabase();
        bd3.delete("resumendia", null, null);
        bd3.close();

        meTodo.mensajeToast(context,"Cobrador liquidado!");
        meTodo.resumenDiaMixto(context,meTodo.tiempoActual(),"liquidado",0,meTodo.fechaActual(),0,"",0);
        meTodo.exportarADMINDB(context);
        meTodo.setdbLocal(context,"fechaliquidado",meTodo.fechaActual());
        meTodo.setdbLocal(context,"horaliquidado",meTodo.horaActual());
        // The PDF receives the totals fields, which still hold the pre-liquidation values because
        // nothing has reloaded them yet.
        meTodo.generarPDFDia(context,String.valueOf(cobrado),String.valueOf(prestado),String.valueOf(gastos),String.valueOf(clientesCobrados));
        meTodo.generarPDFestadoClientes(context);

        // Row codigo=1 of usuario holds the liquidation date in its otro column: it is updated
        // when present and inserted otherwise. The table was emptied earlier in this method, so
        // the row is found only if a call in between wrote it back.
        boolean fecha=false;
        SQLiteDatabase basetabla=admin.getWritableDatabase();
        Cursor consultaCliente=basetabla.rawQuery("select * from usuario where codigo=1",null);
        if (consultaCliente.moveToFirst()){
            fecha=true;
        }else {
            fecha=false;
        }
        if (fecha==true){
            ContentValues modficarcontacto=new ContentValues();
            modficarcontacto.put("otro",meTodo.fechaActual());
            basetabla.update("usuario",modficarcontacto,"codigo=1",null);
        }else{
            ContentValues nuevominuta=new ContentValues();
            nuevominuta.put("codigo",1);
            nuevominuta.put("otro",meTodo.fechaActual());
            basetabla.insert("usuario",null,nuevominuta);
        }

        // Only non-"3" licences reload the screen here, which resets the totals to the empty day;
        // licence "3" keeps them for the pending server callbacks.
        if (!inicio.licencia.equals("3")){
            cargarTodo();
        }
    }
    /**
     * Writes the day's balance under the route's balance/year/month/day node on Firebase, adding
     * local totals to any values already stored there.
     */
    private void recogerBalancesServer(){
        // Without a route there is no node to write to, so an alert is shown and nothing is sent.
        if (ruta==null){
            meTodo.mensajeAlerta(context,"No hay ruta","Parece que no hay ruta activa recargue esto");
            return;
        }
        // The collection date must have three slash-separated parts, day first; they become the
        // year/month/day path under balance.
        String fechabalance=meTodo.fechaCobro(context);
        String []valores=fechabalance.split("/");
        Log.e("fecha cobro ",fechabalance);
        String dia =valores[0];
        String mes =valores[1];
        String anio =valores[2];
        final DatabaseReference dbbalances = FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id);
        dbbalances.child("rutas").child(ruta).child("balance").child(anio).child(mes).child(dia).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                // When a balance already exists for that day, each stored figure is added to the
                // local one, so two liquidations on the same day accumulate instead of
                // overwriting.
                if (dataSnapshot.exists()){
                    double cobrado2=dataSnapshot.child("cobrado").getValue(double.class);
                    double prestamos2=dataSnapshot.child("prestamos").getValue(double.class);
                    double gastos2=dataSnapshot.child("gastos").getValue(double.class);
                    double pagos2=dataSnapshot.child("pagos").getValue(double.class);

                    // For example, a stored cobrado of 50000 and a local cobrado of 20000 are
                    // written back as 70000.
                    double totalcobroserver=cobrado+cobrado2;
                    double totalpresatamosserver=prestado+prestamos2;
                    double totalgatosserver=gastos+gastos2;
                    double totalpagosserver=clientesCobrados+pagos2;

                    Map<String,Object> balancelocal=new HashMap<>();
                    balancelocal.put("fecha",fechabalance);
                    balancelocal.put("cobrado",totalcobroserver);
                    balancelocal.put("totalcalle",meTodo.sumarTotalCalle(context));
                    balancelocal.put("prestamos",totalpresatamosserver);
                    balancelocal.put("gastos",totalgatosserver);
                    balancelocal.put("caja",meTodo.saldoCaja(context));
                    balancelocal.put("pagos",totalpagosserver);
                    balancelocal.put("oculto",meTodo.totalClientesOcultos(context));
                    balancelocal.put("totalclientes",totalClientes());

                    // updateChildren merges, so keys not in the map keep their server values.
                    dbbalances.child("rutas").child(ruta).child("balance").child(anio).child(mes).child(dia).updateChildren(balancelocal).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // The completion listener runs whether the write succeeded or failed,
                            // and adds a liquidado_manual entry to the route's resumen keyed by
                            // the current time.
                            Map<String,Object> resumenlocal=new HashMap<>();
                            resumenlocal.put("hora",meTodo.horaActual());
                            resumenlocal.put("motivo","liquidado_manual");
                            resumenlocal.put("valor","0");
                            resumenlocal.put("nombre",meTodo.fechaActual());
                            resumenlocal.put("valor2","0");
                            resumenlocal.put("texto","");
                            resumenlocal.put("interes","");

                            dbbalances.child("rutas").child(ruta).child("resumen").child(meTodo.tiempoActual()).updateChildren(resumenlocal);

                        }
                    });
                }else {

                    // With no balance for that day the local totals are written as they are; this
                    // branch sends no totalclientes key.
                    Map<String,Object> balancelocal=new HashMap<>();
                    balancelocal.put("fecha",fechabalance);
                    balancelocal.put("cobrado",cobrado);
                    balancelocal.put("totalcalle",meTodo.sumarTotalCalle(context));
                    balancelocal.put("prestamos",prestado);
                    balancelocal.put("gastos",gastos);
                    balancelocal.put("caja",meTodo.saldoCaja(context));
                    balancelocal.put("pagos",clientesCobrados);
                    balancelocal.put("oculto",meTodo.totalClientesOcultos(context));

                    dbbalances.child("rutas").child(ruta).child("balance").child(anio).child(mes).child(dia).updateChildren(balancelocal).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            Map<String,Object> resumenlocal=new HashMap<>();
                            resumenlocal.put("hora",meTodo.horaActual());
                            resumenlocal.put("motivo","liquidado_manual");
                            resumenlocal.put("valor","0");
                            resumenlocal.put("nombre",meTodo.fechaActual());
                            resumenlocal.put("valor2","0");
                            resumenlocal.put("texto","");
                            resumenlocal.put("interes","");

                            // The whole resumen node of the route is removed first, and then the
                            // marker entry is written; both writes are issued in that order
                            // without waiting for the first to finish.
                            dbbalances.child("rutas").child(ruta).child("resumen").removeValue();
                            dbbalances.child("rutas").child(ruta).child("resumen").child(meTodo.tiempoActual()).updateChildren(resumenlocal);

                        }
                    });
                }
            }

            // A cancelled read is ignored, so no balance is written in that case.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Runs right after starting the read, without waiting for it, and stores today's date as
        // the last connection.
        dbbalances.child("datos").child("ultimaconexion").setValue(meTodo.fechaActual());
    }
    /**
     * Starts the server sync: shows the sync card with a spinner and probes the server using the
     * first client in the local clients table.
     */
    private void validarClientes(){

        mContenedorSincronisar.setVisibility(View.VISIBLE);
        final DatabaseReference dbserver= FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id).child("rutas").child(inicio.ruta);
        lbltitulosubida.setText("Comparando clientes con el servidor");
        mProgresoClientes.setVisibility(View.INVISIBLE);
        mProgresogrira.setVisibility(View.VISIBLE);
        lblmensajesubida.setText("Espere hasta que finalize");

        baseDatos admin=new baseDatos(hoy.this,"admin",null,1);
        SQLiteDatabase bd=admin.getWritableDatabase();
        Cursor fila=bd.rawQuery("select * from clientes",null);

        // Only the first client row is checked; its presence on the server is taken as the sign
        // that the route was uploaded before.
        if (fila.moveToFirst()){
            try {
                String nombre=fila.getString(1);
                final String cedula=fila.getString(2);
                String telefono=fila.getString(3);
                final String cota=fila.getString(4);
                final String saldo=fila.getString(5);

                // The probe reads just the nombre child under the client's cedula on the route
                // node.
                dbserver.child("clientes").child(cedula).child("nombre").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(final DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()){

                            // If the first client exists on the server the movement walk starts;
                            // otherwise the cash purchases screen is opened through subirTodo.
                            validarServer();
                        }else {
                          subirTodo();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }catch (Exception e){
            }

        }else {
            // With no local clients there is nothing to compare, so the card reports that
            // everything is synchronised.
            lbltitulosubida.setText("Sincronisados");
            lbltitulosubida.setTextColor(Color.parseColor("#117864"));
            lblmensajesubida.setText("No hay movimientos todavia para sincronisar");
        }
        admin.close();
        bd.close();
        fila.close();

    }
    /**
     * Shared state of the sync walk: i counts rows already started, fila is the resumen cursor
     * kept open across asynchronous steps, and cronometroActivo keeps the elapsed-time thread
     * running.
     */
    private int i=0;
    private Cursor fila;
    private boolean cronometroActivo=false;
    /**
     * Opens the resumen cursor, starts the elapsed-time display and launches the walk; the
     * progress bar maximum is the number of rows.
     */
    private void validarServer(){
        baseDatos admin=new baseDatos(context,"admin",null,1);
        SQLiteDatabase bd=admin.getWritableDatabase();
        fila=bd.rawQuery("select * from resumen",null);

        // moveToFirst leaves the cursor on row one, and validarResumenServer relies on that,
        // because it does not move the cursor when i is 0.
        if (fila.moveToFirst()){
            cronometroActivo=true;
            cronometro();
            i=0;
            lbltitulosubida.setText("Sincronisando tus movimientos faltantes");
            mProgresoClientes.setMax(fila.getCount());
            mProgresoClientes.setVisibility(View.VISIBLE);
            validarResumenServer();
        }else {
            lbltitulosubida.setText("Sincronisados");
            lbltitulosubida.setTextColor(Color.parseColor("#117864"));
            lblmensajesubida.setText("No hay movimientos todavia para sincronisar");
            mProgresoClientes.setVisibility(View.INVISIBLE);
            mProgresogrira.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Handles one resumen row per call on a new thread. Each branch sends the row's change to the
     * server and continues the walk by calling this method again, either directly or from a write
     * callback. Most branches also mirror the row to the server resumen through resumenServer.
     * When all rows are done it uploads groups and cash and shows the finished state.
     */
    private void validarResumenServer(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                final DatabaseReference dbserver= FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id).child("rutas").child(inicio.ruta);

                // Example with three rows: calls with i at 0, 1 and 2 process rows one to three,
                // and the fourth call, with i at 3, takes the finishing branch.
                if (fila.getCount()>i){
                    try {
                        // Only calls after the first move the cursor, since validarServer already
                        // placed it on the first row.
                        if (i>0){
                            fila.moveToNext();
                        }

                        i++;

                        final String id=fila.getString(0);
                        fila.getString(1);
                        final String motivo=fila.getString(2);
                        final double valor=fila.getDouble(3);
                        final String nombre=fila.getString(4).toUpperCase();
                        final double valor2=fila.getDouble(5);
                        final String texto=fila.getString(6);
                        String detalles=fila.getString(7);
                        String [] apc=detalles.split("/");

                        final String interes=apc[0];
                        // The key after the "/" in column 7 is the server child name for payments
                        // and expenses; a column without "/" throws here and the catch moves on to
                        // the next row.
                        final String codigo=apc[1];

                        // Views may only be touched on the UI thread, so progress and the current
                        // client name are posted from this worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgresoClientes.setProgress(i);
                               lblmensajesubida.setText("validando movimiento en "+nombre);

                            }
                        });

                        Log.w("--r------->",i+" de "+fila.getCount()+" "+motivo+" "+codigo);

                        // Cedula and balance are looked up from the uppercased name in column 4,
                        // so a client is matched by name, not by an id stored in the row.
                        final String cedula= meTodo.verCedula(context,nombre);
                        final double saldocliente=meTodo.verSaldo(context,nombre);


                        // Liquidation markers carry no client data, so they are skipped without
                        // being mirrored.
                        if (motivo.equals("liquidado")||motivo.equals("liquidado_manual")){
                            validarResumenServer();
                            return;

                        }if (motivo.equals("pago")){

                            // For a payment, the server entry under the payment key is checked: if
                            // it exists the walk moves on, otherwise subirPago uploads the balance
                            // and the payment and continues the walk itself.
                            dbserver.child("clientes").child(cedula).child("pagos").child(codigo).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(final DataSnapshot dataSnapshot) {
                                    // verificarCliente runs its own check in parallel and uploads
                                    // the client when the server has no name for it.
                                    verificarCliente(nombre, id);
                                    if (dataSnapshot.exists()){
                                        validarResumenServer();
                                    }else {
                                        subirPago(nombre, id);
                                    }
                                }
                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                            // The row is mirrored to the server resumen at once, before the check
                            // answers; return stops the row from reaching any later branch.
                            resumenServer(id);
                            return;
                        }
                        // For new loans and renewals the server balance decides: equal balances
                        // move on, a different or missing balance makes subirCliente upload the
                        // whole client.
                        if (motivo.equals("renovadocliente")||motivo.equals("nuevocliente")){

                            dbserver.child("clientes").child(cedula).child("saldo").addListenerForSingleValueEvent(new ValueEventListener() {

                                @Override
                                public void onDataChange(final DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists()){
                                        String saldoservidor=dataSnapshot.getValue().toString();

                                        // Whenever a server balance exists, the client's server
                                        // payment list is removed before the comparison, so
                                        // payment history starts over with each new loan.
                                        dbserver.child("clientes").child(cedula).child("pagos").removeValue();

                                        // The server text is parsed as a double and compared
                                        // exactly, so "5000" and a local 5000.0 count as equal.
                                        if (Double.parseDouble(saldoservidor)==saldocliente){
                                            validarResumenServer();
                                        }else {
                                            subirCliente(nombre,id);
                                        }
                                    }else {
                                        subirCliente(nombre,id);
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                            resumenServer(id);
                            return;
                        }
                        // For an edited client, the date, balance, instalment, term and mode
                        // stored on the server are compared with the local ones.
                        if (motivo.equals("clienteeditado")){

                            dbserver.child("clientes").child(cedula).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(final DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists()){

                                        String saldoserver=dataSnapshot.child("saldo").getValue().toString();
                                        String cotaserver=dataSnapshot.child("cota").getValue().toString();
                                        String modeidadserver=dataSnapshot.child("modalidad").getValue().toString();
                                        String plazoserver=dataSnapshot.child("plazo").getValue().toString();
                                        String fechaprestamoserver=dataSnapshot.child("fecha").getValue().toString();

                                        double cotalocal=meTodo.verCota(context,cedula);
                                        String modalidadlocal=meTodo.verModalidad(context,cedula);
                                        int plazolocal=meTodo.verPlazo(context,cedula);
                                        String dayprestamo=meTodo.verFechaPrestado(context,cedula);

                                        // A different loan date uploads the client at once;
                                        // otherwise balance, cota, plazo and modalidad are checked
                                        // in turn, and the first mismatch uploads it, while full
                                        // agreement just moves on.
                                        if (!fechaprestamoserver.equals(dayprestamo)){
                                            subirCliente(nombre,id);
                                        }else if (Double.parseDouble(saldoserver)==saldocliente){
                                            if (Double.parseDouble(cotaserver)==cotalocal){
                                                if (Integer.parseInt(plazoserver)==plazolocal){
                                                    if (modeidadserver.equals(modalidadlocal)){
                                                        validarResumenServer();
                                                    }else {
                                                        subirCliente(nombre,id);
                                                    }
                                                }else {
                                                    subirCliente(nombre,id);
                                                }
                                            }else {
                                                subirCliente(nombre,id);
                                            }
                                        }else {
                                            subirCliente(nombre,id);
                                        }
                                    }else {
                                        subirCliente(nombre,id);
                                    }
                                }
                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                            resumenServer(id);
                            return;
                        }
                        // Deleting a client removes its whole server node; eliminarCliente
                        // continues the walk.
                        if (motivo.equals("clienteEliminado")){
                            eliminarCliente(nombre,id);
                            resumenServer(id);
                            return;
                        }
                        if (motivo.equals("pagocancelado")){
                            cancelarPago(nombre,id);
                            resumenServer(id);
                            return;
                        }
                        if (motivo.equals("pagoborrado")){
                            // texto of a deleted payment must have five "--" parts: date, motive,
                            // value, time and the payment key; fewer parts throw and the row is
                            // skipped through the catch.
                            String[] detallesresumen=texto.split("--");
                            String fechaborrado=detallesresumen[0];
                            String motivoborrado=detallesresumen[1];
                            String valorborrado=detallesresumen[2];
                            String horaborrado=detallesresumen[3];
                            String idborrado=detallesresumen[4];

                            Log.w("---pp------>",fechaborrado+" "+idborrado);

                            dbserver.child("clientes").child(cedula).child("pagos").child(idborrado).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(final DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists()){
                                        borrarPago(nombre,id);
                                    }else {
                                        validarResumenServer();
                                    }
                                }
                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                            resumenServer(id);
                            return;
                        }
                        // texto of an edited payment has the same five-part layout, with the
                        // payment key last.
                        if (motivo.equals("pagoeditado")){
                            String[] detallesresumen=texto.split("--");
                            String fecha=detallesresumen[0];
                            String viejopago=detallesresumen[1];
                            String saldo=detallesresumen[2];
                            String hora2=detallesresumen[3];
                            String idpago2=detallesresumen[4];

                            Log.w("---pp------>",fecha+" "+idpago2);

                            dbserver.child("clientes").child(cedula).child("pagos").child(idpago2).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(final DataSnapshot dataSnapshot) {
                                    // Both outcomes call edicionPago, so the server payment is
                                    // rewritten whether or not it already existed.
                                    if (dataSnapshot.exists()){
                                        edicionPago(nombre,id);
                                    }else {
                                        edicionPago(nombre,id);
                                    }
                                }
                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                            resumenServer(id);
                            return;
                        }
                        // An expense is uploaded only when no server expense exists under its key;
                        // otherwise the walk moves on.
                        if (motivo.equals("gasto")){
                            dbserver.child("gastos").child(codigo).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(final DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists()){
                                        validarResumenServer();
                                    }else {
                                        subirGasto(nombre,id);
                                    }
                                }
                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });

                            resumenServer(id);
                            return;
                        }
                        // Deleting an expense removes its server node through eliminarGasto, which
                        // continues the walk on success.
                        if (motivo.equals("gastoeliminado")){
                            eliminarGasto(nombre,id);
                            resumenServer(id);
                            return;
                        }
                        // Rows from a full server download are skipped and not mirrored.
                        if (motivo.equals("Descargo del servidor todo")){
                            validarResumenServer();
                            return;
                        }
                        // Loan-finished and renewal markers are mirrored and the walk moves on,
                        // with no other server change.
                        if (motivo.equals("FINALIZO CREDITO")){
                            resumenServer(id);
                            validarResumenServer();
                            return;
                        }
                        // Hidden and reported clients have their flags uploaded by
                        // subirOcultadoYreporte.
                        if (motivo.equals("ocultado")||motivo.equals("reportado")){
                            subirOcultadoYreporte(nombre,id);
                            resumenServer(id);
                            return;
                        }
                        if (motivo.equals("alarma")){
                            subirAlarma(nombre,id);
                            resumenServer(id);
                            return;
                        }
                        if (motivo.equals("observacion")){
                            subirObservacion(nombre,id);
                            resumenServer(id);
                            return;
                        }

                        // For interest rows, texto must parse as a number, which is sent with
                        // valor2 by pagoInteresServer; a non-numeric texto throws and the catch
                        // skips the row.
                        if (motivo.equals("generadointeres")){
                            pagoInteresServer(nombre,valor2,Double.parseDouble(texto));
                            resumenServer(id);
                            return;
                        }
                        if (motivo.equals("abonointeres")){
                            pagoInteresServer(nombre,valor2,Double.parseDouble(texto));
                            resumenServer(id);
                            return;
                        }
                        // These interest-day rows update the client through pagoInteresServer but
                        // are not mirrored to the server resumen.
                        if (motivo.equals("interesdiascobrados")||motivo.equals("diasinteres")){
                            pagoInteresServer(nombre,valor2,Double.parseDouble(texto));
                            return;
                        }
                        // The fine-mode change is sent by interesModoServer, which continues the
                        // walk in its completion callback.
                        if (motivo.equals("generadomodomulta")){
                            interesModoServer(nombre);


                            resumenServer(id);
                            return;
                        }
                        if (motivo.equals("RENOVAR")){
                            resumenServer(id);
                            validarResumenServer();
                            return;
                        }
                        // Every motive named in this test has already returned in an earlier
                        // branch, so only unknown motives reach the else, where they are mirrored
                        // and the walk moves on.
                        if(motivo.equals("liquidado")||motivo.equals("pago")||motivo.equals("renovadocliente")||motivo.equals("nuevocliente")||motivo.equals("clienteeditado")||motivo.equals("clienteEliminado")||motivo.equals("abonointeres")||motivo.equals("pagocancelado")||motivo.equals("pagoborrado")||motivo.equals("pagoeditado")||motivo.equals("gasto")||motivo.equals("gastoeliminado")||motivo.equals("Descargo del servidor todo")||motivo.equals("FINALIZO CREDITO")||motivo.equals("ocultado")||motivo.equals("reportado")||motivo.equals("alarma")||motivo.equals("observacion")||motivo.equals("RENOVAR")||motivo.equals("abonointeres")||motivo.equals("generadointeres")){
                            // motivos ya procesados arriba
                        }else {
                            //cualquier otro motivo se sube al resumen y se sigue con el siguiente
                            resumenServer(id);
                            validarResumenServer();
                            return;

                        }


                    }catch (Exception e){
                        // Any exception while handling a row moves the walk on to the next one, so
                        // a malformed row is skipped instead of stopping the sync.
                        validarResumenServer();
                    }

                }else {
                    // After the last row, client positions and groups are uploaded on another
                    // thread and the timer thread is told to stop.
                    registrarGrupoClienteServer();
                    cronometroActivo=false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgresoClientes.setProgress(0);
                            mProgresoClientes.setVisibility(View.INVISIBLE);
                            mProgresogrira.setVisibility(View.INVISIBLE);
                            lbltitulosubida.setText("Sincronizados");
                            lbltitulosubida.setTextColor(Color.parseColor("#117864"));
                            lblmensajesubida.setText("Todos los movimientos de este movil estan sincronizados");
                            // The cash balance is uploaded and the liquidation button revealed
                            // only after the walk ends, so liquidation under licence "3" follows a
                            // completed sync.
                            subirCaja();
                            if (meTodo.getdbLocal(context,"liquidacion").equals("no")){
                                btnliquidar.setVisibility(View.VISIBLE);
                                lblultimaliquida.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                }
            }
        }).start();


    }

    /**
     * Uploads a payment: the client's balance and payment date first, then the payment entry, then
     * the server resumen entry, each step starting only after the previous write succeeded.
     */
    private void subirPago(String cliente,String codigo){
        final String nombre=cliente;
        final String cedula=meTodo.verCedula(context,nombre);
        final double saldocliente=meTodo.verSaldo(context,nombre);

        // An empty route or "no" skips the row with a notice; the walk still continues.
        if (!(ruta.length()>0)||ruta.equals("no")){
            meTodo.mensajeToast(context,"El pago de "+nombre+" no se pudo subir al servidor por que no hay ruta reconocida!");
            validarResumenServer();
            return;
        }
        // An empty cedula or "apm" skips the row without a notice.
        if (!(cedula.length()>0)||cedula.equals("apm")){
            validarResumenServer();
            return;
        }
        // buscarResumen joins the row as hora--motivo--valor--nombre--valor2--texto--extra, so
        // index 3 (the name) is unused here; a texto that itself contains "--" shifts the later
        // indexes.
        String datosresumen=buscarResumen(codigo);
        String detalles2[]=datosresumen.split("--");
        final String hora=detalles2[0];
        final String motivo=detalles2[1];
        final String valor=detalles2[2];
        final String valor2=detalles2[4];
        final String texto=detalles2[5];
        final String extra=detalles2[6];
        String[] masdetalles=extra.split("/");
        final String interes=masdetalles[0];
        final String idpago=masdetalles[1];


        final DatabaseReference dbserver= FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id).child("rutas").child(inicio.ruta);
        Map<String,Object> actuclizarcliente=new HashMap<>();
        actuclizarcliente.put("saldo",saldocliente);
        actuclizarcliente.put("diapago",meTodo.fechaActual());
        // Only a successful write starts the next one, so a failed write leaves the walk waiting
        // on this row.
        dbserver.child("clientes").child(cedula).updateChildren(actuclizarcliente).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Map<String,Object> datosresumen=new HashMap<>();
                datosresumen.put("fecha", meTodo.fechaActual());
                datosresumen.put("abono",valor);
                datosresumen.put("saldo",saldocliente);
                datosresumen.put("hora",hora);
                dbserver.child("clientes").child(cedula).child("pagos").child(idpago).updateChildren(datosresumen)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {

                                Map<String,Object> resumenpago=new HashMap<>();
                                resumenpago.put("hora",meTodo.horaActual());
                                resumenpago.put("motivo",motivo);
                                resumenpago.put("valor",valor);
                                resumenpago.put("nombre",nombre);
                                resumenpago.put("valor2",valor2);
                                resumenpago.put("texto",texto);
                                resumenpago.put("interes",interes);

                                // The payment key taken from column 7 is the same key
                                // resumenServer uses, so these two writes land on the same resumen
                                // node and are merged.
                                dbserver.child("resumen").child(idpago).updateChildren(resumenpago);
                                resumenServer(codigo);
                                validarResumenServer();
                            }
                        });
            }
        });

    }

    /**
     * Makes sure the client exists on the server by checking its nombre child, and uploads the
     * full client through subirCliente when it is missing; a present client needs nothing further.
     */
    private void verificarCliente(String cliente,String codigo){
        final String nombre=cliente;
        final DatabaseReference dbserver= FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id).child("rutas").child(inicio.ruta);
        //buscamos el servidor
        final String cedula=meTodo.verCedula(context,nombre);
        String datosresumen=buscarResumen(codigo);
        String detalles2[]=datosresumen.split("--");
        final String hora=detalles2[0];
        final String motivo=detalles2[1];
        final String valor=detalles2[2];
        final String valor2=detalles2[4];
        final String texto=detalles2[5];
        final String extra=detalles2[6];
        String[] masdetalles=extra.split("/");
        final String interes=masdetalles[0];
        final String idpago=masdetalles[1];
        dbserver.child("clientes").child(cedula).child("nombre").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){

                }else {
                    subirCliente(nombre,codigo);
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

    /**
     * Uploads every column of the local client row to the client's server node, then mirrors the
     * resumen row and continues the walk.
     */
    private void subirCliente(String cliente,String codigo){
        final String nombre=cliente;
        if (!(ruta.length()>0)){
            meTodo.mensajeToast(context,"El cliente "+nombre+" no se pudo subir al servidor por que no hay ruta reconocida!");
            validarResumenServer();
            return;
        }

        // The name is uppercased for the cedula lookup, matching the uppercased names
        // validarResumenServer passes in.
        final String cedula=meTodo.verCedula(context,nombre.toUpperCase());

        if (!(cedula.length()>0)||cedula.equals("apm")){
            validarResumenServer();
            return;
        }
        String datosresumen=buscarResumen(codigo);
        String detalles2[]=datosresumen.split("--");
        final String hora=detalles2[0];
        final String motivo=detalles2[1];
        final String valor=detalles2[2];
        final String valor2=detalles2[4];
        final String texto=detalles2[5];
        final String extra=detalles2[6];
        String[] masdetalles=extra.split("/");
        final String interes=masdetalles[0];
        final String idpago=masdetalles[1];

        baseDatos admin=new baseDatos(this,"admin",null,1);
        SQLiteDatabase datosquery=admin.getWritableDatabase();

        String select="select * from clientes where cedula=?";
        Cursor fila=datosquery.rawQuery(select,new String[]{cedula});

        // Columns 3 to 21 are read by index, skipping column 7; the order must match the clients
        // table layout used by agregarTodosClientes.
        if (fila.moveToFirst()){
            String telefono2=fila.getString(3);
            String cota2=fila.getString(4);
            String saldo2=fila.getString(5);
            String direccion2=fila.getString(6);
            String geo=fila.getString(8);  //posicion
            String fecha2=fila.getString(9);
            String plazo2=fila.getString(10);
            String observacion2=fila.getString(11);
            String modalidad2=fila.getString(12);
            String diapago2=fila.getString(13);
            String reporte2=fila.getString(14);
            String calificacion2=fila.getString(15);
            String cantidadprestamos2=fila.getString(16);
            String dato12=fila.getString(17);
            String dato22=fila.getString(18);
            String dato32=fila.getString(19);
            String interes2=fila.getString(20);
            String alarma2=fila.getString(21);

            Map<String,Object> datos=new HashMap<>();
            datos.put("nombre",nombre);
            datos.put("cedula",cedula);
            datos.put("telefono",telefono2);
            datos.put("cota",cota2);
            datos.put("saldo",saldo2);
            datos.put("direccion",direccion2);
            datos.put("fecha",fecha2);
            datos.put("plazo",plazo2);
            datos.put("observacion",observacion2);
            datos.put("modalidad",modalidad2);
            datos.put("diapago",diapago2);
            datos.put("calificacion",calificacion2);
            datos.put("cantidadprestamos",cantidadprestamos2);
            datos.put("dato1",dato12);
            datos.put("dato2",dato22);
            datos.put("dato3",dato32);
            datos.put("posicion",geo);
            datos.put("interes",interes2);
            datos.put("alarma",alarma2);
            datos.put("reporte",reporte2);

            DatabaseReference dbserver = FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id).child("rutas").child(inicio.ruta);
            // Only the success callback continues the walk, and only when the local client row was
            // found.
            dbserver.child("clientes").child(cedula).updateChildren(datos).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    resumenServer(codigo);
                    validarResumenServer();
                }
            });
        }
        admin.close();
        datosquery.close();
        fila.close();

    }

    /**
     * Uploads the client's cantidadprestamos value and then writes a payment entry with the
     * current local balance under the key from column 7, continuing the walk after both succeed.
     */
    private void subirInteres(String cliente,String codigo){
        final String nombre=cliente;
        if (!(ruta.length()>0)){
            validarResumenServer();
            return;
        }

        final String cedula=meTodo.verCedula(context,nombre.toUpperCase());

        if (!(cedula.length()>0)||cedula.equals("apm")){
            validarResumenServer();
            return;
        }
        String datosresumen=buscarResumen(codigo);
        String detalles2[]=datosresumen.split("--");
        final String hora=detalles2[0];
        final String motivo=detalles2[1];
        final String valor=detalles2[2];
        final String valor2=detalles2[4];
        final String texto=detalles2[5];
        final String extra=detalles2[6];
        String[] masdetalles=extra.split("/");
        final String interes=masdetalles[0];
        final String idpago=masdetalles[1];

        baseDatos admin=new baseDatos(this,"admin",null,1);
        SQLiteDatabase basetabla=admin.getWritableDatabase();

        String select="select * from clientes where cedula=?";
        Cursor datosdelosclientes=basetabla.rawQuery(select,new String[]{cedula});

        if (datosdelosclientes.moveToFirst()){


            String cantidadprestamos=datosdelosclientes.getString(16);
            datosdelosclientes.close();

            Map<String,Object> datos=new HashMap<>();
            datos.put("cantidadprestamos",cantidadprestamos);

            DatabaseReference dbserver = FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id).child("rutas").child(inicio.ruta);
            dbserver.child("clientes").child(cedula).updateChildren(datos).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                    Map<String,Object> datosresumen=new HashMap<>();
                    datosresumen.put("fecha", meTodo.fechaActual());
                    datosresumen.put("abono",valor);
                    datosresumen.put("saldo",meTodo.verSaldo(context,nombre));
                    datosresumen.put("hora",hora);

                    DatabaseReference dbserver2 = FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id).child("rutas").child(inicio.ruta);
                    dbserver2.child("clientes").child(cedula).child("pagos").child(idpago).updateChildren(datosresumen).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            resumenServer(codigo);
                            validarResumenServer();
                        }
                    });
                }
            });



        }

    }
    /**
     * Removes a cancelled payment from the server after writing the client's current local
     * balance.
     */
    private void cancelarPago(String cliente,String codigo){
       String nombre=cliente;

        String cedula=meTodo.verCedula(context,nombre.toUpperCase());
        if (!(cedula.length()>0)||cedula.equals("apm")){
            validarResumenServer();
            return;
        }
        String datosresumen=buscarResumen(codigo);
        String detalles2[]=datosresumen.split("--");
        final String hora=detalles2[0];
        final String motivo=detalles2[1];
        final String valor=detalles2[2];
        final String valor2=detalles2[4];
        final String texto=detalles2[5];
        final String extra=detalles2[6];
        String[] masdetalles=extra.split("/");
        final String interes=masdetalles[0];
        final String idpago=masdetalles[1];
        // The server key drops the first two characters of the local key; a key "ab77" becomes
        // "77", and a key shorter than two characters throws.
        final String idpagoserver=idpago.substring(2,idpago.length());

        double salcliente=meTodo.verSaldo(context,nombre.toUpperCase());

        DatabaseReference dbserver= FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id).child("rutas").child(inicio.ruta);

        Map<String,Object> actualizarCliente=new HashMap<>();
        actualizarCliente.put("saldo",salcliente);
        // The balance write is not waited for; only the removal's success mirrors the row and
        // continues the walk.
        dbserver.child("clientes").child(cedula).updateChildren(actualizarCliente);
        dbserver.child("clientes").child(cedula).child("pagos").child(idpagoserver).removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                resumenServer(codigo);
                validarResumenServer();
            }
        });

    }
    /**
     * Removes a deleted payment from the server, reading the payment key from the row's five-part
     * texto.
     */
    private void borrarPago(String cliente1,String cod){
        final String nombre=cliente1;

        final String cedula=meTodo.verCedula(context,nombre.toUpperCase());

        if (!(cedula.length()>0)||cedula.equals("apm")){
            validarResumenServer();
            return;
        }
        final String cedulacliente=cedula;

        baseDatos admin=new baseDatos(context,"admin",null,1);
        SQLiteDatabase basetabla=admin.getWritableDatabase();
        String select="select * from resumen where id=?";
        Cursor consulta=basetabla.rawQuery(select,new String[]{String.valueOf(cod)});
        if (consulta.moveToFirst()){
            String  hora=consulta.getString(1);
            String  motivo=consulta.getString(2);
            double  valor2=consulta.getDouble(3);
            double  valor3=consulta.getDouble(5);
            String  detalles=consulta.getString(6);
            String  codigoresumen=consulta.getString(7);

            // texto splits into date, motive, value, balance and key; only the key (fifth part) is
            // used for the removal.
            String []apc=detalles.split("--");
            String fecha=apc[0];
            String motivoresumen=apc[1];
            String valorpago=apc[2];
            String saldoborrado=apc[3];
            final String idborrar=apc[4];
            String [] codigo=codigoresumen.split("/");
            String interes=codigo[0];
            final String clave=codigo[1];


            DatabaseReference dbserver=FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id).child("rutas").child(inicio.ruta);

            Map<String,Object> actualizarCliente=new HashMap<>();
            actualizarCliente.put("saldo",meTodo.verSaldo(context,nombre));
            actualizarCliente.put("diapago",meTodo.fechaActual());
            // onComplete runs even if the balance write failed, so the removal is still attempted.
            dbserver.child("clientes").child(cedulacliente).updateChildren(actualizarCliente).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {

                    dbserver.child("clientes").child(cedulacliente).child("pagos").child(idborrar).removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            resumenServer(cod);
                            validarResumenServer();
                        }
                    });

                }
            });

        }

        admin.close();
        basetabla.close();
        consulta.close();
    }

    /**
     * Rewrites an edited payment on the server: the client's balance first, then the payment entry
     * under the key from texto.
     */
    private void edicionPago(String cliente,String cod){
         String nombre=cliente;

        String cedula=meTodo.verCedula(context,nombre.toUpperCase());
        if (!(cedula.length()>0)||cedula.equals("apm")){
            validarResumenServer();
            return;
        }
        final String cedulacliente=cedula;

        baseDatos admin=new baseDatos(context,"admin",null,1);
        SQLiteDatabase basetabla=admin.getWritableDatabase();
        String select="select * from resumen where id=?";
        Cursor consulta=basetabla.rawQuery(select,new String[]{String.valueOf(cod)});
        if (consulta.moveToFirst()){
            String  hora=consulta.getString(1);
            String  motivo=consulta.getString(2);
            double  valor2=consulta.getDouble(3);
            double  valor3=consulta.getDouble(5);
            String  detalles=consulta.getString(6);
            String  codigoresumen=consulta.getString(7);

            String []apc=detalles.split("--");
            String fecha=apc[0];
            String motivoresumen=apc[1];
            // the row's valor is the new abono; the text holds the payment as it was
            String abono=String.valueOf(valor2);
            // The third part of texto is sent as the payment's saldo and the fourth as its hora.
            String sabo=apc[2];
            String hora2=apc[3];
            String idpago2=apc[4];
            String [] codigo=codigoresumen.split("/");
            String interes=codigo[0];
            final String clave=codigo[1];
            Map<String,Object> editarlocalizacion=new HashMap<>();
            editarlocalizacion.put("fecha",fecha);
            editarlocalizacion.put("abono",abono);
            editarlocalizacion.put("saldo",sabo);
            editarlocalizacion.put("hora",hora2);

            Map<String,Object> saldocliente=new HashMap<>();
            saldocliente.put("saldo",meTodo.verSaldo(context,nombre.toUpperCase()));

            DatabaseReference dbserver= FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id).child("rutas").child(inicio.ruta);
            dbserver.child("clientes").child(cedulacliente).updateChildren(saldocliente).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    dbserver.child("clientes").child(cedulacliente).child("pagos").child(idpago2).updateChildren(editarlocalizacion).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            resumenServer(cod);
                            validarResumenServer();
                        }
                    });

                }
            });

        }

        admin.close();
        basetabla.close();
        consulta.close();
    }
    /**
     * Uploads an expense under the key from column 7; with an empty route it shows a notice and
     * returns without continuing the walk.
     */
    private void subirGasto(String clientes,String codigo){
        if (!(ruta.length()>0)){
            meTodo.mensajeToast(context,"El gasto no se pudo subir al servidor por que no hay ruta reconocida!");
            return;
        }

        String datosresumen=buscarResumen(codigo);
        String detalles2[]=datosresumen.split("--");
        final String hora=detalles2[0];
        final String motivo=detalles2[1];
        final String valor=detalles2[2];
        final String valor2=detalles2[4];
        final String texto=detalles2[5];
        final String extra=detalles2[6];
        String[] masdetalles=extra.split("/");
        final String interes=masdetalles[0];
        final String idgasto=masdetalles[1];



        DatabaseReference dbserver=FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id).child("rutas").child(inicio.ruta);

        Map<String,Object> datosresumen2=new HashMap<>();
        datosresumen2.put("fecha", meTodo.fechaActual());
        // The name argument, which holds the row's nombre, becomes the expense's description.
        datosresumen2.put("gasto",clientes);
        datosresumen2.put("valor",valor);

        // setValue replaces the whole expense node, unlike the updateChildren merges used for
        // clients.
        dbserver.child("gastos").child(idgasto).setValue(datosresumen2).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                resumenServer(codigo);
                validarResumenServer();
            }
        });

    }

    /**
     * Removes an expense node from the server; with an empty route it returns after a notice
     * without continuing the walk.
     */
    private void eliminarGasto(String cliente,String cod){

        if (!(ruta.length()>0)){
            meTodo.mensajeToast(context,"El gasto no se pudo eliminar al servidor por que no hay ruta reconocida!");
            return;
        }
        String datosresumen=buscarResumen(cod);
        String detalles2[]=datosresumen.split("--");
        final String hora=detalles2[0];
        final String motivo=detalles2[1];
        final String valor=detalles2[2];
        final String valor2=detalles2[4];
        final String texto=detalles2[5];
        final String extra=detalles2[6];
        String[] masdetalles=extra.split("/");
        final String interes=masdetalles[0];
        final String idgasto=masdetalles[1];

        final DatabaseReference dbrefencia= FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id).child("rutas").child(inicio.ruta);
        dbrefencia.child("gastos").child(idgasto).removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                resumenServer(cod);
                validarResumenServer();
            }
        });


    }

    /**
     * Removes the client's whole server node, including its payments; a cedula lookup that is
     * empty or "apm" skips the row.
     */
    private void eliminarCliente(String clientes,String cod){
        final String cedulalocal= meTodo.verCedula(context,clientes);
        if (!(cedulalocal.length()>0)||cedulalocal.equals("apm")){
            validarResumenServer();
            return;
        }

        DatabaseReference dbref=FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id).child("rutas").child(inicio.ruta);
        dbref.child("clientes").child(cedulalocal).removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                resumenServer(cod);
                validarResumenServer();
            }
        });

    }

    /**
     * Uploads only the client's observation (column 11); a client missing locally just moves the
     * walk on.
     */
    private void subirObservacion(String cliente,String cod){
        final String nombre=cliente;
        if (!(ruta.length()>0)){
            meTodo.mensajeToast(context,"La observacion no se pudo subir al servidor por que no hay ruta reconocida!");
            validarResumenServer();
            return;
        }

        final String cedula=meTodo.verCedula(context,nombre.toUpperCase());

        if (!(cedula.length()>0)||cedula.equals("apm")){
            validarResumenServer();
            return;
        }
        String datosresumen=buscarResumen(cod);
        String detalles2[]=datosresumen.split("--");
        final String hora=detalles2[0];
        final String motivo=detalles2[1];
        final String valor=detalles2[2];
        final String valor2=detalles2[4];
        final String texto=detalles2[5];
        final String extra=detalles2[6];
        String[] masdetalles=extra.split("/");
        final String interes=masdetalles[0];
        final String idgasto=masdetalles[1];

        baseDatos admin=new baseDatos(this,"admin",null,1);
        SQLiteDatabase basetabla=admin.getWritableDatabase();

        String select="select * from clientes where cedula=?";
        Cursor datosdelosclientes=basetabla.rawQuery(select,new String[]{cedula});

        if (datosdelosclientes.moveToFirst()){


            String obser=datosdelosclientes.getString(11);


            Map<String,Object> datos=new HashMap<>();
            datos.put("observacion",obser);

            DatabaseReference dbserver = FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id).child("rutas").child(inicio.ruta);
            dbserver.child("clientes").child(cedula).updateChildren(datos).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    resumenServer(cod);
                    validarResumenServer();

                }
            });



        }else {
            validarResumenServer();
        }

    }
    /**
     * Uploads column 13 under the diapago key and column 14 under reporte; an empty route returns
     * after a notice without continuing the walk.
     */
    private void subirOcultadoYreporte(String cliente,String cod){
        final String nombre=cliente;
        if (!(ruta.length()>0)){
            meTodo.mensajeToast(context,"La observacion no se pudo subir al servidor por que no hay ruta reconocida!");
            return;
        }

        final String cedula=meTodo.verCedula(context,nombre.toUpperCase());

        if (!(cedula.length()>0)||cedula.equals("apm")){
            validarResumenServer();
            return;
        }
        String datosresumen=buscarResumen(cod);
        String detalles2[]=datosresumen.split("--");
        final String hora=detalles2[0];
        final String motivo=detalles2[1];
        final String valor=detalles2[2];
        final String valor2=detalles2[4];
        final String texto=detalles2[5];
        final String extra=detalles2[6];
        String[] masdetalles=extra.split("/");
        final String interes=masdetalles[0];
        final String idgasto=masdetalles[1];

        baseDatos admin=new baseDatos(this,"admin",null,1);
        SQLiteDatabase basetabla=admin.getWritableDatabase();

        String select="select * from clientes where cedula=?";
        Cursor datosdelosclientes=basetabla.rawQuery(select,new String[]{cedula});

        if (datosdelosclientes.moveToFirst()){


            String ocultado=datosdelosclientes.getString(13);
            String reporte=datosdelosclientes.getString(14);


            Map<String,Object> datos=new HashMap<>();
            datos.put("diapago",ocultado);
            datos.put("reporte",reporte);

            DatabaseReference dbserver = FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id).child("rutas").child(inicio.ruta);
            dbserver.child("clientes").child(cedula).updateChildren(datos).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    resumenServer(cod);
                    validarResumenServer();
                }
            });



        }else {
            validarResumenServer();
        }

        admin.close();
        basetabla.close();
        datosdelosclientes.close();
    }
    /**
     * Uploads the row's texto as the client's alarma value, continuing the walk on success.
     */
    private void subirAlarma(String cliente,String cod){
        final String nombre=cliente;
        if (!(ruta.length()>0)){
            meTodo.mensajeToast(context,"La observacion no se pudo subir al servidor por que no hay ruta reconocida!");
            validarResumenServer();
            return;
        }

        final String cedula=meTodo.verCedula(context,nombre.toUpperCase());

        if (!(cedula.length()>0)||cedula.equals("apm")){
            validarResumenServer();
            return;
        }
        String datosresumen=buscarResumen(cod);
        String detalles2[]=datosresumen.split("--");
        final String hora=detalles2[0];
        final String motivo=detalles2[1];
        final String valor=detalles2[2];
        final String valor2=detalles2[4];
        final String texto=detalles2[5];
        final String extra=detalles2[6];
        String[] masdetalles=extra.split("/");
        final String interes=masdetalles[0];
        final String idgasto=masdetalles[1];

            Map<String,Object> datos=new HashMap<>();
            datos.put("alarma",texto);

            DatabaseReference dbserver = FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id).child("rutas").child(inicio.ruta);
            dbserver.child("clientes").child(cedula).updateChildren(datos).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    resumenServer(cod);
                    validarResumenServer();

                }
            });

    }
    /**
     * Uploads today's date, the cash balance, the interest type and the number of overdue
     * instalments to the route's caja node; the success callback does nothing further.
     */
    private void subirCaja(){
        Map<String,Object> datos=new HashMap<>();
        datos.put("fecha", meTodo.fechaActual());
        datos.put("caja",meTodo.saldoCaja(context));
        datos.put("tipointeres",meTodo.verTipoInteresMulta(context));
        datos.put("numerocotas",meTodo.verNumeroCotasCobrarAtraso(context));



        // The values are computed first, but nothing is sent when inicio.ruta is empty.
        if (!(inicio.ruta.length()>0)){
            meTodo.mensajeToast(context,"La caja no se pudo subir al servidor por que no hay ruta reconocida!");
            return;
        }
        final DatabaseReference dbserver=FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id).child("rutas").child(inicio.ruta).child("caja");
        dbserver.updateChildren(datos).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

            }
        });
    }
    /**
     * Sets the client's server cantidadprestamos to "0" and dato2 to 1, continuing the walk once
     * the write completes, whether or not it succeeded.
     */
    private void interesModoServer(String cliente){
        String nombre=cliente;

        if (!(ruta.length()>0)){
            meTodo.mensajeToast(context,"El interes no se pudo subir al servidor por que no hay ruta reconocida!");
            validarResumenServer();
            return;
        }

        final String cedula=meTodo.verCedula(context,nombre.toUpperCase());

        if (!(cedula.length()>0)||cedula.equals("apm")){
            validarResumenServer();
            return;
        }

        final DatabaseReference dbserver= FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id).child("rutas").child(ruta);
        Map<String,Object> datos=new HashMap<>();
        datos.put("cantidadprestamos","0");
        datos.put("dato2",1);

        dbserver.child("clientes").child(cedula).updateChildren(datos).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

                validarResumenServer();
            }
        }) ;

    }
    /**
     * Sends the interest figure parsed from texto as cantidadprestamos and the rounded valor2 as
     * dato1, then continues the walk on completion.
     */
    private void pagoInteresServer(String cliente, final double valor, final double verinteres){
        String nombre=cliente;

        if (!(ruta.length()>0)){
            meTodo.mensajeToast(context,"El interes no se pudo subir al servidor por que no hay ruta reconocida!");
            validarResumenServer();
            return;
        }

        final String cedula=meTodo.verCedula(context,nombre.toUpperCase());

        if (!(cedula.length()>0)||cedula.equals("apm")){
            validarResumenServer();
            return;
        }

        final DatabaseReference dbserver= FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id).child("rutas").child(ruta);
        Map<String,Object> datos=new HashMap<>();
        datos.put("cantidadprestamos",verinteres);
        // The value passes through meTodo.dejarDosoMenosDecimales before upload, so it is sent as
        // that method returns it.
        datos.put("dato1",meTodo.dejarDosoMenosDecimales(valor));
        Log.w("---------->--"," registrando "+nombre+" dato1 "+valor+" cantidadprestamos "+verinteres);


        dbserver.child("clientes").child(cedula).updateChildren(datos).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

                validarResumenServer();
            }
        }) ;

    }
    /**
     * Writes an interest entry into the client's server payments under the resumen row id, without
     * continuing the sync walk.
     */
    private void historialPagoServerInteres(String cliente,String cod){
        final String nombre=cliente;
        if (!(ruta.length()>0)){
            meTodo.mensajeToast(context,"El historial de pagos no se pudo subir al servidor por que no hay ruta reconocida!");

            return;
        }
        final String cedula=meTodo.verCedula(context,nombre.toUpperCase());

        // Here a cedula must have more than one character, a stricter test than the
        // length-above-zero checks used elsewhere.
        if (!(cedula.length()>1)){
            meTodo.mensajeToast(context,"El historial de pagos no se pudo subir al servidor por que el cliente no tiene cedula!");
            return;
        }
        DatabaseReference dbserver= FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id).child("rutas").child(ruta).child("clientes").child(cedula).child("pagos");
        String dataenvio=buscarResumen(cod);
        String[] detalles2=dataenvio.split("--");

        final String hora=detalles2[0];
        final String motivo=detalles2[1];
        final String valor=detalles2[2];
        final String valor2=detalles2[4];
        final String texto=detalles2[5];
        String extra=detalles2[6];
        String[] an=extra.split("/");

        final String interes=an[0];
        final String idpago=an[1];

        Map<String,Object> datos=new HashMap<>();
        // The entry is built from buscarResumen parts: part 0 becomes fecha and, with "_interes"
        // appended, hora; part 2 becomes abono and part 4 (valor2) saldo.
        datos.put("fecha",detalles2[0]);
        datos.put("abono",detalles2[2]);
        datos.put("saldo",detalles2[4]);
        datos.put("hora",detalles2[0]+"_interes");

        dbserver.child(cod).updateChildren(datos).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }
        });

    }

    /**
     * Opens the cash purchases screen; validarClientes and the sync card's long press both lead
     * here.
     */
    private void subirTodo(){
        Intent intent=new Intent(context, comprasEnEfectivo.class);
        startActivity(intent);

    }
    /**
     * Re-uploads every local client and its payment history to the server on a background thread,
     * counting uploads and errors for the progress label.
     */
    private void agregarTodosClientes(){
        if (!(inicio.ruta.length()>0)){
            meTodo.mensajeToast(this,"Vuelva a entrar a resumen para corregir un fallo ");
            return;
        }

        // One-element arrays let the anonymous Runnable classes change the counters, since
        // captured locals must be effectively final.
        final int [] contador={0};
        final int [] errores={0};
        final baseDatos admin=new baseDatos(this,"admin",null,1);
        final SQLiteDatabase bd=admin.getWritableDatabase();

        final Cursor querypagos=bd.rawQuery("select *  from clientes ",null);

        mProgresoClientes.setVisibility(View.VISIBLE);
        mProgresoClientes.setMax(querypagos.getCount());
        mProgresogrira.setVisibility(View.VISIBLE);
        lblmensajesubida.setText("Subiendo clientes de nuevo");
        lblmensajesubida.setText("Subido "+contador[0]+" de "+querypagos.getCount()+" clientes errores "+errores[0]);
        cronometroActivo=true;
        cronometro();


        new Thread(new Runnable() {
            @Override
            public void run() {
                if (querypagos.moveToFirst()){
                    do {
                        try {
                            String nombre=querypagos.getString(1);
                            String cedula=querypagos.getString(2);
                            String telefono=querypagos.getString(3);
                            String cota=querypagos.getString(4);
                            String saldo=querypagos.getString(5);
                            String direcion=querypagos.getString(6);
                            String geo=querypagos.getString(8);
                            String fecha=querypagos.getString(9);
                            String plazo=querypagos.getString(10);
                            String observacion=querypagos.getString(11);
                            String modalidad=querypagos.getString(12);
                            String diapago=querypagos.getString(13);
                            String reporte=querypagos.getString(14);
                            String calificacion=querypagos.getString(15);
                            String cantidadprestamos=querypagos.getString(16);
                            String dato1=querypagos.getString(17);
                            String dato2=querypagos.getString(18);
                            String dato3=querypagos.getString(19);
                            String interes=querypagos.getString(20);
                            String alarma=querypagos.getString(21);


                            // Null columns get defaults before upload: empty text for most,
                            // "ninguno" for a missing cedula, "0" for balance, interest and alarm,
                            // and "Diario" for the mode.
                            if (nombre==null) nombre="";

                            if (cedula==null) cedula="ninguno";
                            if (telefono==null) telefono="";

                            if (cota==null) cota="";
                            if (saldo==null) saldo="0";

                            if (direcion==null) direcion="";
                            if (geo==null) geo="";

                            if (fecha==null) fecha="";
                            if (plazo==null) plazo="";

                            if (observacion==null) observacion="";

                            if (modalidad==null) modalidad="Diario";
                            if (diapago==null) diapago="";

                            if (reporte==null) reporte="";
                            if (calificacion==null) calificacion="";

                            if (cantidadprestamos==null) cantidadprestamos="";

                            if (dato1==null) dato1="";
                            if (dato2==null) dato2="";
                            if (dato3==null) dato3="";
                            if (interes==null) interes="0";
                            if (alarma==null) alarma="0";


                            final Map<String,Object> datos=new HashMap<>();
                            datos.put("nombre",nombre);
                            datos.put("cedula",cedula);
                            datos.put("telefono",telefono);
                            datos.put("cota",cota);
                            datos.put("saldo",saldo);
                            datos.put("direccion",direcion);
                            datos.put("posicion",geo);
                            datos.put("fecha",fecha);
                            datos.put("plazo",plazo);
                            datos.put("observacion",observacion);
                            datos.put("modalidad",modalidad);
                            datos.put("diapago",diapago);
                            datos.put("reporte",reporte);
                            datos.put("calificacion",calificacion);
                            datos.put("cantidadprestamos",cantidadprestamos);
                            datos.put("dato1",dato1);
                            datos.put("dato2",dato2);
                            datos.put("dato3",dato3);
                            datos.put("interes",interes);
                            datos.put("alarma",alarma);


                            // Each client's payments live in a pagos database table named "a" plus
                            // the cedula, so cedula 123 reads table a123.
                            final String tabladb="a"+cedula;

                            final DatabaseReference datbaseservidor= FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id).child("rutas").child(inicio.ruta).child("clientes");
                            // The client write is not waited for; payments are sent right after
                            // it, each with a fixed "0,0" location.
                            datbaseservidor.child(cedula).updateChildren(datos).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                }
                            });

                            basePagos adminpagos=new basePagos(context,"pagos",null,1);
                            final SQLiteDatabase bdpagos=adminpagos.getWritableDatabase();

                            Cursor cursorpagos=bdpagos.rawQuery("select *  from "+tabladb,null);
                            if (cursorpagos.moveToFirst()){

                                do {

                                    String fechavuelta=cursorpagos.getString(1);
                                    String abono=cursorpagos.getString(2);
                                    String saldovuelta=cursorpagos.getString(3);
                                    String dtba=cursorpagos.getString(4);
                                    String keydb=cursorpagos.getString(5);

                                    final Map<String,Object> historial=new HashMap<>();
                                    historial.put("fecha",fechavuelta);
                                    historial.put("abono",abono);
                                    historial.put("saldo",saldovuelta);
                                    historial.put("hora",dtba);
                                    historial.put("hubicacion","0,0");

                                    Log.w("nombre: "+nombre," "+historial);
                                    // Each payment is keyed by column 5 of the payment table, so
                                    // uploading again overwrites the same entries instead of
                                    // duplicating them.
                                    datbaseservidor.child(cedula).child("pagos").child(keydb).updateChildren(historial);

                                }while (cursorpagos.moveToNext());

                            }
                            adminpagos.close();
                            bdpagos.close();
                            cursorpagos.close();

                            // Only clients handled without an exception count as uploaded; any
                            // exception, such as a missing payment table, increases errores
                            // instead.
                            contador[0]++;
                        }catch (Exception e){
                            errores[0]++;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lblmensajesubida.setText("Subido "+contador[0]+" de "+querypagos.getCount()+" clientes errores "+errores[0]);
                                mProgresoClientes.setProgress(contador[0]);
                            }
                        });

                    } while (querypagos.moveToNext());

                    mProgresoClientes.setVisibility(View.INVISIBLE);
                    mProgresoClientes.setMax(querypagos.getCount());
                    mProgresogrira.setVisibility(View.INVISIBLE);
                    lbltitulosubida.setText("Subida exitosa");
                    lblmensajesubida.setText("Subido "+contador[0]+" de "+querypagos.getCount()+" clientes errores "+errores[0]);
                    cronometroActivo=false;

                }

            }
        }).start();



    }
    /**
     * Returns one resumen row as its seven columns joined by "--" (hora, motivo, valor, nombre,
     * valor2, texto, key column), or an empty string when no row has that id. Doubles are written
     * through string concatenation, so 5000 appears as "5000.0", for example
     * "h--pago--5000.0--NOMBRE--20000.0--x--10/k1".
     */
    private String buscarResumen(String codigo){
        String detallesresumen="";
        baseDatos admin=new baseDatos(context,"admin",null,1);
        SQLiteDatabase basetabla=admin.getWritableDatabase();
        String select="select * from resumen where id=?";
        Cursor consulta=basetabla.rawQuery(select,new String[]{String.valueOf(codigo)});
        if (consulta.moveToFirst()){
            String  hora=consulta.getString(1);
            String  motivo=consulta.getString(2);
            double  valor2=consulta.getDouble(3);
            String nombre=consulta.getString(4);
            double  valor3=consulta.getDouble(5);
            String  detalles=consulta.getString(6);
            String  codigoresumen=consulta.getString(7);

            detallesresumen=hora+"--"+motivo+"--"+valor2+"--"+nombre+"--"+valor3+"--"+detalles+"--"+codigoresumen;
        }
        admin.close();
        basetabla.close();
        consulta.close();
        return detallesresumen;
    }
    /**
     * Mirrors one resumen row to the route's server resumen, keyed by the part after "/" in column
     * 7.
     */
    private void resumenServer(String codigo){
        baseDatos admin=new baseDatos(context,"admin",null,1);
        SQLiteDatabase basetabla=admin.getWritableDatabase();
        String select="select * from resumen where id=?";
        Cursor consulta=basetabla.rawQuery(select,new String[]{String.valueOf(codigo)});
        if (consulta.moveToFirst()){
            String  hora=consulta.getString(1);
            String  motivo=consulta.getString(2);
            double  valor=consulta.getDouble(3);
            String nombre=consulta.getString(4);
            double  valor2=consulta.getDouble(5);
            String  texto=consulta.getString(6);
            String clave=consulta.getString(7);

            // Column 7 "10/k1" sends interes "10" and uses "k1" as the node key; without a "/"
            // apc[1] throws.
            String[] apc=clave.split("/");
            String interes=apc[0];
            String codigoresumen=apc[1];

            Map<String,Object> dadosresumen=new HashMap<>();
            dadosresumen.put("hora",hora);
            dadosresumen.put("motivo",motivo);
            dadosresumen.put("valor",valor);
            dadosresumen.put("nombre",nombre);

            dadosresumen.put("valor2",valor2);
            dadosresumen.put("texto",texto);
            dadosresumen.put("interes",interes);

            FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id).child("rutas").child(inicio.ruta).child("resumen").child(codigoresumen).updateChildren(dadosresumen);
        }
        admin.close();
        basetabla.close();
        consulta.close();
    }





    /**
     * Runs the elapsed-time label on a background thread until cronometroActivo turns false,
     * posting each update to the UI thread.
     */
    private void cronometro(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Integer mm=0,ss=0,dd=0;
                    while (cronometroActivo){

                        // Each tick sleeps 4 ms and adds 4 to the millisecond counter, so the
                        // label counts ticks rather than measured time.
                        Thread.sleep(4);
                        dd=dd+4;
                        // Since dd grows in steps of 4, it reaches exactly 1000 after 250 ticks
                        // and rolls into one second; 60 seconds roll into one minute.
                        if (dd==1000){
                            ss=ss+1;
                            if (ss==60){
                                mm=mm+1;
                                ss=0;
                                dd=0;
                            }else{
                                dd=0;
                            }

                        }
                        String min=(mm<10)?"0"+mm:mm.toString();
                        String seg=(ss<10)?"0"+ss:ss.toString();
                        // Milliseconds are padded to three digits, so 8 shows as "008" and 40 as
                        // "040".
                        String mil=(dd<10)?"00"+dd:(dd<100)?"0"+dd:dd.toString();
                        final String finalMin = min;
                        final String finalSeg = seg;
                        final String finalMil = mil;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lbltiempotrascurrido.setText(finalMin +":"+ finalSeg +":"+ finalMil);
                            }
                        });
                    }
                }catch (Exception e){

                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }).start();
    }

    /**
     * Uploads each client's position (column 8) and group (column 22) on a background thread, then
     * the group list itself.
     */
    private void registrarGrupoClienteServer(){
        final DatabaseReference dbgrupo= FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id).child("rutas").child(inicio.ruta).child("clientes");

        new Thread(new Runnable() {
            @Override
            public void run() {
                baseDatos admin=new baseDatos(context,"admin",null,1);
                SQLiteDatabase basetabla=admin.getWritableDatabase();
                String bus="select * from clientes order by nombre asc ";
                Cursor clientes=basetabla.rawQuery(bus,null);
                if (clientes.moveToFirst()){

                    do {
                        final String cedula = clientes.getString(2);
                        final String posicion=clientes.getString(8);
                        final String grupo= clientes.getString(22);

                        // Clients with an empty cedula are skipped, since the cedula is the server
                        // key.
                        if (cedula.length()>0){
                            Map<String,Object> actualziar=new HashMap<>();
                            actualziar.put("posicion",posicion);
                            actualziar.put("grupo",grupo);
                            dbgrupo.child(cedula).updateChildren(actualziar);
                        }

                    } while(clientes.moveToNext());
                    // subirGrupos runs only when at least one client exists, on the same worker
                    // thread.
                    subirGrupos();
                }
                admin.close();
                basetabla.close();
                clientes.close();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });

            }
        }).start();

    }
    /**
     * Uploads every row of the local grupos table, keyed by group name, with its position and
     * colour; rows with an empty name are skipped.
     */
    private void subirGrupos(){
       try {
           baseDatos admin=new baseDatos(context,"admin",null,1);
           SQLiteDatabase basetabla=admin.getWritableDatabase();
           String bus="select * from grupos order by posicion asc ";
           Cursor clientes=basetabla.rawQuery(bus,null);
           DatabaseReference dbgrupo = FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id).child("rutas").child(inicio.ruta).child("grupos");
           if (clientes.moveToFirst()){
               do {
                   String nombre=clientes.getString(1);
                   String posicion=clientes.getString(2);
                   String color=clientes.getString(3);

                   if (nombre.length()>0){
                       Map<String,Object> datos=new HashMap<>();
                       datos.put("nombre",nombre);
                       datos.put("posicion",posicion);
                       datos.put("color",color);
                       dbgrupo.child(nombre).updateChildren(datos);
                   }
               }while (clientes.moveToNext());

               admin.close();
               clientes.close();
           }
       }catch (Exception e){
           meTodo.mensajeToast(context,"Error al subir grupos: "+e.toString());
       }

    }


    /**
     * Makes sure a OneDrive client exists before browsing: if one is already built it goes
     * straight to refresh, otherwise it is created and refresh runs in the success callback.
     */
    private void verificarOneDrive() {
        notificacion("Validando cuenta de OneDrive...",-1);
        btnsubir.setVisibility(View.INVISIBLE);
        btnsubir.setText("Validando...");

        final BaseApplication application = (BaseApplication) getApplication();

        final DefaultCallback callback = new DefaultCallback<Void>(getApplicationContext()) {
            @Override
            public void success(final Void ret) {

                refresh();

            }
        };
        try {
            // getOneDriveClient throws UnsupportedOperationException while no client has been
            // created, which selects the creation path.
            application.getOneDriveClient();
            refresh();
        } catch (UnsupportedOperationException unsupportedOperationException) {
            application.createOneDriveClient(hoy.this,callback);
        }
    }
    /**
     * Same check as verificarOneDrive, but with no client it does not create one; it shows the
     * upload button as a sign-in prompt instead.
     */
    private void verificarOneDrivePlanORO() {
        notificacion("Validando cuenta de OneDrive...",-1);
        btnsubir.setVisibility(View.INVISIBLE);
        btnsubir.setText("Validando...");

        final BaseApplication application = (BaseApplication) getApplication();

        final DefaultCallback callback = new DefaultCallback<Void>(getApplicationContext()) {
            @Override
            public void success(final Void ret) {

                refresh();

            }
        };
        try {
            application.getOneDriveClient();
            refresh();
        } catch (UnsupportedOperationException unsupportedOperationException) {
            btnsubir.setVisibility(View.VISIBLE);
            notificacion("Inicia sesion en OneDrive",Color.BLUE);
            btnsubir.setText("Entrar a OneDrive");
        }
    }

    /**
     * After confirmation, deletes the route folder found by the last refresh and recreates it,
     * which through estado 10 triggers a fresh upload.
     */
    public void  borrarcarpetaDeRUTA(){
        new AlertDialog.Builder(context)
                .setTitle("Empezar subida?")
                .setIcon(android.R.drawable.ic_menu_upload)
                .setMessage("Confirma que decea subir los datos, debe esperar hasta que termine para evitar posibles conflictos de archivos ")
                .setPositiveButton("Empezar" , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                            BaseApplication aplicacion = (BaseApplication) getApplication();
                            // mItem is set by getItemCallback; when it is still null the call
                            // throws and the catch restarts the OneDrive check.
                            aplicacion.getOneDriveClient()
                                    .getDrive()
                                    .getItems(mItem.id)
                                    .buildRequest()
                                    .delete(new DefaultCallback<Void>(aplicacion) {
                                        @Override
                                        public void success(final Void ret) {
                                            notificacion("Datos antiguos borrados",Color.BLUE);
                                            crearCarpetaDeRUTA(ruta);
                                        }
                                    });
                        }catch (Exception e){
                           verificarOneDrive();
                        }

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                })
                .create().show();


    }
    /**
     * Creates a folder under the OneDrive root and, on success, sets estado to 10 so the next
     * refresh starts the database upload.
     */
    private void crearCarpetaDeRUTA(final String folderName) {
        final DefaultCallback callback = new DefaultCallback<Item>(this) {
            @Override
            public void success(final Item result) {
                estado =10;
                notificacion("Nueva carpeta creada",Color.BLUE);
                refresh();
            }

            @Override
            public void failure(final ClientException error) {
                super.failure(error);

                meTodo.mensajeAlerta(context,"No se pudo crear la ruta","Es probable que aya mala conexion o hay una ruta registrada con ese nombre");
            }
        };
        Item newFolder = new Item();
        newFolder.name = folderName;
        newFolder.folder = new Folder();

        ( (BaseApplication) getApplication() ).getOneDriveClient()
                .getDrive()
                .getItems("root")
                .getChildren()
                .buildRequest()
                .create(newFolder, callback);
    }
    /**
     * Uploads the admin database file into the route folder as admin.db, and on success chains the
     * pagos upload.
     */
    private void subirdbOneDrive( ) {
        progreso.setVisibility(View.VISIBLE);
        final IOneDriveClient oneDriveClient = ( (BaseApplication) getApplication() ).getOneDriveClient();


        String currentDBPath = getDatabasePath("admin").getPath();
        File currentDB = new File(currentDBPath);
        // The whole file is read into memory on the calling thread before the AsyncTask starts;
        // only the network call runs in the background.
        final byte[] finalFileInMemory = getbytes(currentDB);




        final AsyncTask<Void,Void,Void> fileReaderTask = new AsyncTask<Void, Void, Void>() {


            @Override
            protected Void doInBackground( Void... params) {
                try {

                    // conflictBehavior "fail" asks OneDrive to reject the upload when a file with
                    // that name already exists instead of renaming it.
                    final Option conflictBehavior = new QueryOption("@name.conflictBehavior", "fail");
                    oneDriveClient.getDrive().getItems(mItemId)
                            .getChildren()
                            .byId("admin.db")
                            .getContent()
                            .buildRequest(Collections.singletonList(conflictBehavior))
                            .put(finalFileInMemory, new IProgressCallback<Item>() {

                                @Override
                                public void success(Item result) {
                                    progreso.setMax(0);
                                    // The pagos upload starts only after admin.db succeeded, so a
                                    // stored copy date always means both files went up.
                                    subirpagosOneDrive();
                                }

                                @Override
                                public void failure(ClientException ex) {
                                    // A name clash only resets the progress bar; any other error
                                    // is shown as a toast and the chain stops.
                                    if (ex.isError(OneDriveErrorCodes.NameAlreadyExists) ) {
                                        progreso.setMax(0);
                                    }else {
                                        meTodo.mensajeToast(context,ex.getMessage());
                                    }
                                }

                                @Override
                                public void progress(final long current, final long max) {
                                    // Progress values arrive as longs and are cast to int for the
                                    // ProgressBar.
                                    progreso.setMax((int) max);
                                    progreso.setProgress((int) current);
                                }

                            });
                } catch (Exception ex) {
                    meTodo.mensajeToast(context,"Error "+ex.toString());
                }
                return null;
            }};



            fileReaderTask.execute();

        }
    /**
     * Uploads the pagos database as pagos.db into the route folder; on success it hides the
     * controls and stores the date and time shown by ultimacopia.
     */
    private void subirpagosOneDrive( ) {
        progreso.setVisibility(View.VISIBLE);
        final IOneDriveClient oneDriveClient = ( (BaseApplication) getApplication() ).getOneDriveClient();


        String currentDBPath = getDatabasePath("pagos").getPath();
        File currentDB = new File(currentDBPath);
        final byte[] finalFileInMemory = getbytes(currentDB);




        final AsyncTask<Void,Void,Void> fileReaderTask = new AsyncTask<Void, Void, Void>() {


            @Override
            protected Void doInBackground( Void... params) {
                try {

                    final Option conflictBehavior = new QueryOption("@name.conflictBehavior", "fail");
                    oneDriveClient.getDrive().getItems(mItemId)
                            .getChildren()
                            .byId("pagos.db")
                            .getContent()
                            .buildRequest(Collections.singletonList(conflictBehavior))
                            .put(finalFileInMemory, new IProgressCallback<Item>() {

                                @Override
                                public void success(Item result) {
                                    progreso.setMax(0);
                                    btnsubir.setVisibility(View.INVISIBLE);
                                    progreso.setVisibility(View.INVISIBLE);

                                    notificacion("SUBIDA EXITOSA",Color.GREEN);
                                    meTodo.setdbLocal(context,"fechacopiaonedrive",meTodo.fechaActual());
                                    meTodo.setdbLocal(context,"horacopiaonedrive",meTodo.horaActual());
                                    ultimacopia();
                                }

                                @Override
                                public void failure(ClientException ex) {
                                    if (ex.isError(OneDriveErrorCodes.NameAlreadyExists) ) {
                                        progreso.setMax(0);
                                    }else {
                                        meTodo.mensajeToast(context,ex.getMessage());
                                    }
                                }

                                @Override
                                public void progress(final long current, final long max) {
                                    progreso.setMax((int) max);
                                    progreso.setProgress((int) current);
                                }

                            });
                } catch (Exception ex) {
                    meTodo.mensajeToast(context,"Error "+ex.toString());
                }
                return null;
            }};



        fileReaderTask.execute();

    }

    /**
     * Uploads each client's text file, named by cedula, into the route folder, one AsyncTask per
     * client.
     */
    private void subirpagos(){
        final IOneDriveClient oneDriveClient = ( (BaseApplication) getApplication() ).getOneDriveClient();


        baseDatos admin=new baseDatos(this.getApplicationContext(),"admin",null,1);
        SQLiteDatabase bd = admin.getWritableDatabase();
        Cursor c=bd.rawQuery("select * from  clientes ",null);

        int cantidadclientes=c.getCount();
        if (c.moveToFirst()){
            do{
                progreso.setMax(cantidadclientes);
                // progresocarga counts uploads started and progres counts successes; the success
                // notice appears when they are equal.
                progresocarga++;
                final String cedula=c.getString(2);
                final String nombredelarchivo=cedula+".txt";


                String currentDBPath = getFileStreamPath(cedula+".txt").getPath();
                File currentDB = new File(currentDBPath);
                final byte[] finalFileInMemory = getbytes(currentDB);

                final AsyncTask<Void,Void,Void> fileReaderTask = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground( Void... params) {
                        try {

                            final Option conflictBehavior = new QueryOption("@name.conflictBehavior", "fail");

                            oneDriveClient.getDrive().getItems(mItemId)
                                    .getChildren()
                                    .byId(nombredelarchivo)
                                    .getContent()
                                    .buildRequest(Collections.singletonList(conflictBehavior))
                                    .put(finalFileInMemory, new IProgressCallback<Item>() {

                                        @Override
                                        public void success(Item result) {
                                            notificacion("Subido "+nombreCliente(cedula),15);
                                            progreso.setProgress(progres);
                                            progres=progres+1;

                                            // For example with three clients progresocarga reaches
                                            // 3, and the notice appears after the third success; a
                                            // failed upload never increases progres, so the two
                                            // counts stay unequal.
                                            if (progresocarga==progres){
                                                btnsubir.setVisibility(View.INVISIBLE);
                                                progreso.setVisibility(View.INVISIBLE);

                                                notificacion("SUBIDA EXITOSA",Color.GREEN);
                                            }
                                        }

                                        @Override
                                        public void failure(ClientException ex) {
                                            if (ex.isError(OneDriveErrorCodes.NameAlreadyExists) ) {
                                                meTodo.mensajeToast(context,"Hay conflicto con el nombre de otro archivo ");
                                            }
                                        }

                                        @Override
                                        public void progress(final long current, final long max) {

                                        }

                                    });
                        } catch (Exception ex) {
                            meTodo.mensajeToast(context,"Error "+ex.toString());
                        }
                        return null;
                    }};



                fileReaderTask.execute();
            }
            while (c.moveToNext());

        }






    }

    /**
     * Creates the route folder under the OneDrive root, then runs the whole OneDrive check again
     * so refresh can find the new folder.
     */
    private void crearCarpetaOneDrive(final String folderName) {
        final DefaultCallback callback = new DefaultCallback<Item>(this) {
            @Override
            public void success(final Item result) {
                notificacion("Nueva carpeta creada",Color.rgb(93,109,126));
                verificarOneDrive();
            }

            @Override
            public void failure(final ClientException error) {
                super.failure(error);

                meTodo.mensajeAlerta(context,"No se pudo crear la ruta","Es probable que aya mala conexion o hay una ruta registrada con ese nombre");
            }
        };
        Item newFolder = new Item();
        newFolder.name = folderName;
        newFolder.folder = new Folder();

        ( (BaseApplication) getApplication() ).getOneDriveClient()
                .getDrive()
                .getItems("root")
                .getChildren()
                .buildRequest()
                .create(newFolder, callback);
    }


    
    
    /**
     * Shows a status message in the notification label with the given text colour.
     */
    private void notificacion(String titulo,int color){
        lblnotificacion.setText(titulo);
        lblnotificacion.setTextColor(color);
    }

    //metodos para el onedrive
    private void refresh() {
        // Clears the remembered item and fetches the OneDrive root with its children expanded;
        // both branches send the same request, and getItemCallback handles the result.
        mItem = null;
        notificacion("Preparando la cuenta OneDrive",Color.BLUE);
        final BaseApplication application = (BaseApplication) getApplication();
        final IOneDriveClient oneDriveClient = application.getOneDriveClient();

        final ICallback<Item> getCallback = getItemCallback(application);
        if( ! mItemId.equals("root") ) {
            oneDriveClient.getDrive().getItems("root")
                    .buildRequest()
                    .expand(getExpansionOptions(oneDriveClient))
                    .get(getCallback);
        } else {
            oneDriveClient.getDrive().getItems("root")
                    .buildRequest()
                    .expand(getExpansionOptions(oneDriveClient))
                    .get(getCallback);
        }
    }



    /**
     * Gets the callback for an OneDrive item request
     * @return the callback
     */
    private ICallback<Item> getItemCallback( final BaseApplication application) {
        // Stores the returned item, then scans its children for a folder whose name equals ruta;
        // when found, that folder becomes the upload target, and when none matches the folder is
        // created.
        return new DefaultCallback<Item>(application) {
            @Override
            public void success(final Item item) {
                mItem = item;

                try {
                    // The response is formatted as indented JSON only to test that it parses;
                    // failure is logged and does not stop the scan.
                    String jsonStr = item.getRawObject().toString();
                    String formatedJson = new JSONObject(jsonStr).toString(3);
                } catch (Exception e) {
                    Log.e(getClass().getName(), "Unable to parse the response body to json");
                }


                boolean existe=false;

                // Only the first page of children is scanned, so a route folder that falls on a
                // later page is not found here.
                for (Item item2 : item.children.getCurrentPage()){
                    if (item2.name.equals(ruta)){

                        existe=true;
                        btnsubir.setVisibility(View.VISIBLE);
                        mItem=item2;
                        mItemId=item2.id;
                        btnsubir.setVisibility(View.VISIBLE);
                        notificacion("",Color.BLACK);
                        btnsubir.setText("Subir copia");

                        // estado 10, set by crearCarpetaDeRUTA, starts the upload as soon as the
                        // folder is found.
                        if (estado ==10){
                            subirdbOneDrive();
                            btnsubir.setVisibility(View.INVISIBLE);
                            notificacion("Subiendo espere...",Color.GREEN);
                        }

                    }

                }
                // With no matching folder, crearCarpetaOneDrive creates it and its success
                // callback reruns the check, which then finds it.
                if (existe==false){
                    notificacion("No se encontro la ruta en OneDrive, pero ya lo solucionamos",Color.GREEN);
                    crearCarpetaOneDrive(ruta);
                }

            }

            @Override
            public void failure(ClientException error) {

            }
        };
    }


    /**
     * The MicrosoftAccount account type gets children with thumbnails expanded; every other
     * account type gets the plain children and thumbnails options.
     */
    private String getExpansionOptions(final IOneDriveClient client) {
        final String expandOptions;
        switch( client.getAuthenticator().getAccountInfo().getAccountType() ){
            case MicrosoftAccount:
                expandOptions = EXPAND_OPTIONS_FOR_CHILDREN_AND_THUMBNAILS;
                break;

            default:
                expandOptions = EXPAND_OPTIONS_FOR_CHILDREN_AND_THUMBNAILS_LIMITED;
                break;
        }

        return expandOptions;
    }
    private static final String EXPAND_OPTIONS_FOR_CHILDREN_AND_THUMBNAILS =
            "children(expand=thumbnails),thumbnails";
    private static final String EXPAND_OPTIONS_FOR_CHILDREN_AND_THUMBNAILS_LIMITED =
            "children,thumbnails";



    /**
     * Pops a framework fragment from the back stack when one is present; only with an empty stack
     * does back leave the activity.
     */
    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount()==0){
            super.onBackPressed();
        }else{
            getFragmentManager().popBackStack();
        }
    }
    /**
     * Delegates to onBackPressed and returns false, having already handled the navigation.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }
    /**
     * Refreshes the copy and liquidation labels each time the screen returns, since the stored
     * values change after an upload or a liquidation.
     */
    @Override
    protected void onResume() {
        super.onResume();

        ultimacopia();
        ultimaliquida();
    }
}
