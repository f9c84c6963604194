/*
 * Chooses the Bluetooth printer whose address is saved locally under "macimpresora". cargardatos
 * lists the paired devices as name#address text, and tapping a row stores the address part. The
 * help dialog does one of three things: it asks to turn Bluetooth on, starts servicioPRINTER when
 * an address is already stored, or opens DeviceListActivity to pick a device. onActivityResult
 * handles those returns, storing a picked address or reloading the list once Bluetooth is on.
 * onCreate fetches the adapter before the first cargardatos call, which reads it.
 */
package colombia.ancorp.prestacop.Ajustes;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import colombia.ancorp.prestacop.BluetoothImpresora.DeviceListActivity;
import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.Servicios.servicioPRINTER;
import colombia.ancorp.prestacop.meTodo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class registrarImpresora extends AppCompatActivity {
    private ListView mListView;
    private List<String> listadispositivos= new ArrayList<>();
    private Button btnrefrescar;
    private Button btnbuscarimpresora;
    /**
     * Lets the dialog's anonymous listeners show toasts.
     */
    private Context context;
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_CONNECTION_LOST = 6;
    public static final int MESSAGE_UNABLE_CONNECT = 7;
    /**
     * These request codes are what onActivityResult switches on; the Bluetooth settings screen is
     * launched with 0, which matches neither, so its return is ignored.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private BluetoothAdapter mBluetoothAdapter = null;
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST               = "toast";
    Set<BluetoothDevice> pairedDevices = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(1);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_registrar_impresora);
        context=this;

        //ENlasamos la vistas
        mListView                       = (ListView)findViewById(R.id.listabluethot);
        btnrefrescar                    = (Button)findViewById(R.id.btnrefrescarregistrarimpresora);
        btnbuscarimpresora              = (Button)findViewById(R.id.btnregistrarimpresorabuscar);
        //Creamos eventos de las vistas
        btnrefrescar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cargardatos();
            }
        });

        btnbuscarimpresora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mensajeRegistrarImpresora();
            }
        });
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        cargardatos();
    }

    private void cargardatos() {
        try {
            // Hidden while loading and shown again only in the Bluetooth-off branch.
            btnrefrescar.setVisibility(View.INVISIBLE);
            // Paired devices are read only when the adapter reports enabled; otherwise the alert
            // asks the user to turn Bluetooth on.
            if (mBluetoothAdapter.isEnabled()) {
                pairedDevices = mBluetoothAdapter.getBondedDevices();
                // The list is cleared and refilled in place, and the adapter wraps this same list,
                // so a tapped position indexes straight into listadispositivos.
                listadispositivos.clear();
                //si existe al menos un dispositivo vinculado al celular ejecutamos el foreach
                for (BluetoothDevice bt : pairedDevices) {
                    // The address comes last, after the '#', which registrarimpresora relies on
                    // when it keeps the final 17 characters; a device with no name shows as
                    // "null#" plus its address.
                    String dispositivo = bt.getName() + "#" + bt.getAddress();
                    listadispositivos.add(dispositivo);
                }
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, listadispositivos);
                mListView.setAdapter(arrayAdapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        registrarimpresora(position);
                    }
                });
            } else {
                meTodo.mensajeAlerta(this, "Bluetooth esta apagado!", "Prenda el buetooth para leer los dsipositivos vinculados");
                btnrefrescar.setVisibility(View.VISIBLE);
            }


        }catch (Exception e){ }
    }


    private void registrarimpresora(int position) {
        try {
            // A Bluetooth address in text form is 17 characters, six hex pairs joined by five
            // colons. So for "Printer#" plus an address, 25 characters in all, the cut keeps
            // substring(8), the address alone. Any exception leaves the stored value as it was and
            // shows no alert.
            String dispositivo = listadispositivos.get(position);
            // la MAC son los ultimos 17 caracteres
            meTodo.setdbLocal(this, "macimpresora", dispositivo.substring(dispositivo.length()-17));

            meTodo.mensajeAlerta(this,"Impresora registrada","Ya puede ir a hacer pagos");
        }catch (Exception e){}
    }


    private void mensajeRegistrarImpresora() {
        AlertDialog.Builder alerta = new AlertDialog.Builder(this)
                .setTitle("Siga los siguientes pasos")
                .setMessage("1. Active el bluetooth\n2. Busque la impresora y vinculela en ajustes\n3. Vuelva aca y selecione la impresora y la registra\n 4. Si quiere siga los pasos de nosotros")
                .setIcon(R.mipmap.printer_24)
                .setCancelable(true)
                .setPositiveButton("Seguir los pasos", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The enable request comes back through REQUEST_ENABLE_BT, where a
                        // successful result reloads the list.
                        if (!meTodo.bluetoothEstado()) {
                            meTodo.mensajeToast(context, "Bluetooht desactivado por favor activelo");
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                        } else {
                            String mac = meTodo.getdbLocal(registrarImpresora.this, "macimpresora");
                            // Any stored value other than "no" counts as a registered printer and
                            // starts the service at once; "no" opens the device picker instead.
                            if (!mac.equals("no")) {
                                Intent servicioImpresora = new Intent(getApplicationContext(), servicioPRINTER.class);
                                startService(servicioImpresora);
                            } else {
                                meTodo.mensajeToast(context, "No hay impresora vinculela y registrela!");
                                Intent serverIntent = new Intent(registrarImpresora.this, DeviceListActivity.class);
                                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                            }
                        }
                    }
                })
                .setNegativeButton("Ajustes bluetooh", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivityForResult(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), 0);
                    }
                });
        AlertDialog dialog = alerta.create();
        // Mostrar la alerta
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent results) {
        super.onActivityResult(requestCode, resultCode, results);
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                // A cancelled picker leaves the stored address unchanged and results unread.
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = results.getExtras();
                    String address = bundle.getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // The address is saved before it is checked; only starting servicioPRINTER
                    // depends on checkBluetoothAddress passing.
                    meTodo.setdbLocal(registrarImpresora.this, "macimpresora", address);
                    if (BluetoothAdapter.checkBluetoothAddress(address)) {
                        Intent servicioImpresora = new Intent(registrarImpresora.this, servicioPRINTER.class);
                        startService(servicioImpresora);
                    }
                }
                break;
            // If Bluetooth is refused or fails to turn on, only a toast is shown and the list
            // stays as it was.
            case REQUEST_ENABLE_BT:
                // Cuando la peticion a sido regresada
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth activado
                    cargardatos();
                    meTodo.mensajeToast(this, "Precione la impresora que registro para guardarla");
                } else {
                    // Usuario no activo el bluetooth o ocurrio en error
                    meTodo.mensajeToast(this, "Se necesita el bluetooth para conectar la impresora");
                }
        }
    }

}
