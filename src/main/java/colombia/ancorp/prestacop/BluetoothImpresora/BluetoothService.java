/*
 * Holds one RFCOMM connection to a serial printer and runs every connect and write on a single
 * background thread. As a result, writes queued after a connect wait for it and run in order. Each
 * state change is posted to the caller's Handler, as are the device name, the sent bytes, failed
 * connects and lost connections. socket and salida are shared between that thread and callers of
 * connect and stop, so they are only read or set under this object's lock.
 */
package colombia.ancorp.prestacop.BluetoothImpresora;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Conexion con la impresora de tickets por un socket RFCOMM (perfil serie). Conecta y escribe en
 * un hilo propio; el resultado llega al Handler con los mensajes que servicioPRINTER espera.
 */
public class BluetoothService {
    /**
     * States go out as arg1 of MESSAGE_STATE_CHANGE. A failed connect or a lost connection falls
     * back to LISTEN, and stop sets NONE.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    /**
     * These are the what codes posted to the Handler; the receiving side must use the same values.
     */
    private static final int MESSAGE_STATE_CHANGE = 1;
    private static final int MESSAGE_WRITE = 3;
    private static final int MESSAGE_DEVICE_NAME = 4;
    private static final int MESSAGE_CONNECTION_LOST = 6;
    private static final int MESSAGE_UNABLE_CONNECT = 7;
    /**
     * The well-known Serial Port Profile UUID.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String TAG = "BluetoothService";

    private final Handler handler;
    /**
     * One worker thread keeps connect and write tasks in submission order.
     */
    private final ExecutorService hilo = Executors.newSingleThreadExecutor();
    /**
     * volatile because write's task reads it on the worker thread without holding the lock.
     */
    private volatile int estado = STATE_NONE;
    private BluetoothSocket socket;
    private OutputStream salida;

    public BluetoothService(Context context, Handler handler) {
        this.handler = handler;
    }

    public int getState() {
        return estado;
    }

    private void setState(int nuevo) {
        estado = nuevo;
        handler.obtainMessage(MESSAGE_STATE_CHANGE, nuevo, -1).sendToTarget();
    }

    /** Conecta con la impresora; vuelve enseguida y el resultado llega al Handler. */
    public synchronized void connect(final BluetoothDevice device) {
        // Closes any earlier socket first, so only one connection is held.
        cerrar();
        setState(STATE_CONNECTING);
        hilo.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BluetoothSocket nuevo = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    nuevo.connect();
                    // Publishes the socket under the lock so that stop or cerrar on another thread
                    // sees it and can close it.
                    synchronized (BluetoothService.this) {
                        socket = nuevo;
                        salida = nuevo.getOutputStream();
                    }
                    Message nombre = handler.obtainMessage(MESSAGE_DEVICE_NAME);
                    Bundle datos = new Bundle();
                    datos.putString("device_name", device.getName());
                    nombre.setData(datos);
                    handler.sendMessage(nombre);
                    setState(STATE_CONNECTED);
                } catch (IOException e) {
                    Log.e(TAG, "no conecto " + e);
                    handler.obtainMessage(MESSAGE_UNABLE_CONNECT).sendToTarget();
                    // A failed attempt leaves the service in LISTEN, not NONE.
                    setState(STATE_LISTEN);
                }
            }
        });
    }

    /** Envia los bytes a la impresora, en orden, sin detener a quien llama. */
    public void write(final byte[] data) {
        // Copies the array so the caller may reuse or change it before the queued task runs.
        final byte[] copia = data.clone();
        hilo.execute(new Runnable() {
            @Override
            public void run() {
                OutputStream out;
                synchronized (BluetoothService.this) {
                    out = salida;
                }
                // If the connection is not up when the task runs, the bytes are dropped without
                // any message.
                if (estado != STATE_CONNECTED || out == null) {
                    return;
                }
                try {
                    out.write(copia);
                    out.flush();
                    handler.obtainMessage(MESSAGE_WRITE, copia.length, -1, copia).sendToTarget();
                } catch (IOException e) {
                    Log.e(TAG, "se perdio la conexion " + e);
                    handler.obtainMessage(MESSAGE_CONNECTION_LOST).sendToTarget();
                    setState(STATE_LISTEN);
                }
            }
        });
    }

    public synchronized void stop() {
        cerrar();
        setState(STATE_NONE);
    }

    private synchronized void cerrar() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "cerrar " + e);
            }
        }
        // Both fields are cleared even when close fails, so later writes find no stream.
        socket = null;
        salida = null;
    }
}
