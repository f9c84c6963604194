/*
 * Shows each paired Bluetooth device as "name, newline, address". When one is tapped, the activity
 * returns its address with RESULT_OK and closes. The names and the addresses are kept in two lists
 * filled in the same order, so a tapped row position indexes the address directly.
 */
package colombia.ancorp.prestacop.BluetoothImpresora;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import colombia.ancorp.prestacop.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lista los dispositivos Bluetooth vinculados; el escogido vuelve en EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends AppCompatActivity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        // Set first so that leaving without a choice reports RESULT_CANCELED with no extra.
        setResult(Activity.RESULT_CANCELED);

        final List<String> direcciones = new ArrayList<>();
        List<String> nombres = new ArrayList<>();
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, or Bluetooth turned off, both lists stay empty and the label says that
        // no devices are paired.
        if (adaptador != null && adaptador.isEnabled()) {
            for (BluetoothDevice dispositivo : adaptador.getBondedDevices()) {
                direcciones.add(dispositivo.getAddress());
                nombres.add(dispositivo.getName() + "\n" + dispositivo.getAddress());
            }
        }
        ((TextView) findViewById(R.id.lbldispositivos)).setText(nombres.isEmpty()
                ? "No hay dispositivos vinculados" : "Dispositivos vinculados");
        ListView lista = findViewById(R.id.listadispositivos);
        lista.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, nombres));
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent resultado = new Intent();
                // direcciones was filled in step with nombres, so the row position picks the
                // matching address.
                resultado.putExtra(EXTRA_DEVICE_ADDRESS, direcciones.get(position));
                setResult(Activity.RESULT_OK, resultado);
                finish();
            }
        });
    }
}
