package colombia.ancorp.prestacop;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.print.PdfConverter;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import colombia.ancorp.prestacop.BasedeDatos.baseDatos;
import colombia.ancorp.prestacop.BasedeDatos.basePagos;
import colombia.ancorp.prestacop.SistemaPagos.ExampleExpandableDataProvider;

import com.google.firebase.auth.FirebaseAuthException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

/**
 * Reglas compartidas de la app: fechas, base local de claves, caja, resumen del dia, tablas de
 * pagos, consultas de clientes, mensajes y reportes.
 */
public final class meTodo {

    private static final String DB_LOCAL = "dblocal";
    private static final String ARCHIVO_ERRORES = "errorprestacop.txt";

    private meTodo() {
    }

    // ---------------------------------------------------------------- fechas

    public static String fechaActual() {
        return ExampleExpandableDataProvider.fechaActual();
    }

    public static String fechaActualGuion() {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
    }

    public static String horaActual() {
        return new SimpleDateFormat("hh:mm:ss", Locale.US).format(new Date());
    }

    /** Fecha y hora hasta el milisegundo, sin "/" ni ".", porque tambien es clave en el servidor. */
    public static String tiempoActual() {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss:SSS", Locale.US).format(new Date());
    }

    /** Fecha y hora para imprimir en recibos y reportes. */
    public static String fechaHoy() {
        return new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.US).format(new Date());
    }

    /** El dia que se esta cobrando, cuyo balance se guarda en el servidor. */
    public static String fechaCobro(Context context) {
        return fechaActual();
    }

    public static String diaSemana() {
        String[] dias = {"Domingo", "Lunes", "Martes", "Miercoles", "Jueves", "Viernes", "Sabado"};
        return dias[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** Dias corridos desde la fecha "dd/MM/yyyy" hasta hoy, con meses de 30 dias y sus ajustes. */
    public static int diasCorridos(String fecha) {
        return ExampleExpandableDataProvider.diasCorridos(fecha);
    }

    /** Dias de la primera fecha a la segunda, contados como diasCorridos. */
    public static int diasCorridos(String desde, String hasta) {
        return diasCorridos(desde) - diasCorridos(hasta);
    }

    /** Dias de calendario desde la fecha "dd/MM/yyyy" hasta hoy. */
    public static int mirarDiasCorridos(String fecha) {
        try {
            SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            Date inicio = formato.parse(fecha);
            Date hoy = formato.parse(fechaActual());
            return (int) TimeUnit.MILLISECONDS.toDays(hoy.getTime() - inicio.getTime() + TimeUnit.HOURS.toMillis(12));
        } catch (Exception e) {
            return 0;
        }
    }

    public static int descontarSabadosDomingos(Context context, String codigo) {
        return ExampleExpandableDataProvider.descontarSabadosDomingos(context, codigo);
    }

    /** Dias que el cliente tiene para descontar (clientes.descontar_dias). */
    public static int descontarDias(Context context, String codigo) {
        String dias = columnaCliente(context, "codigo", codigo, 23);
        try {
            return Integer.parseInt(dias);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- numeros

    public static double agregarInteres(double capital, double porcentajeInteres) {
        return capital + capital * porcentajeInteres / 100;
    }

    /** La parte de capital de un valor que ya trae el interes del prestamo. */
    public static double verDineroCapital(double valor, double porcentajeInteres) {
        return valor * 100 / (100 + porcentajeInteres);
    }

    /** La parte de capital de un valor, con el interes que la caja tiene por defecto. */
    public static double verDineroCapital(Context context, double valor) {
        return verDineroCapital(valor, verPorcentajeInteres(context));
    }

    public static double dejarDosoMenosDecimales(double valor) {
        return BigDecimal.valueOf(valor).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    public static int dejarSinDecimal(double valor) {
        return (int) valor;
    }

    /** El numero escrito entero, sin notacion cientifica: 1.5E7 es "15000000". */
    public static String convertirNumeroCientificoAnormal(double valor) {
        return BigDecimal.valueOf(valor).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    public static String recortarTexto(String texto, int inicio, int fin) {
        if (texto == null) {
            return "";
        }
        int desde = Math.max(0, Math.min(inicio, texto.length()));
        return texto.substring(desde, Math.max(desde, Math.min(fin, texto.length())));
    }

    // ---------------------------------------------------------------- base local de claves

    /** Valor guardado bajo la clave; "no" cuando no hay ninguno. */
    public static String getdbLocal(Context context, String clave) {
        return preferencias(context).getString(clave, "no");
    }

    public static void setdbLocal(Context context, String clave, String valor) {
        preferencias(context).edit().putString(clave, valor).apply();
    }

    private static SharedPreferences preferencias(Context context) {
        return context.getApplicationContext().getSharedPreferences(DB_LOCAL, Context.MODE_PRIVATE);
    }

    public static String estiloLogo(Context context) {
        return getdbLocal(context, "logo");
    }

    /** El nombre de la empresa para imprimir: el relleno de puntos pasa a espacios. */
    public static String nombreEmpresaPuntos_espacio(Context context) {
        return getdbLocal(context, "nombreempresa").replace('.', ' ');
    }

    public static String telefonoEmpresaPuntos_espacio(Context context) {
        return getdbLocal(context, "telefonoempresa").replace('.', ' ');
    }

    // ---------------------------------------------------------------- caja

    /** Mueve la caja (fila codigo 1, columna entro): true suma el valor, false lo resta. */
    public static void registrarCaja(Context context, boolean sumar, double valor) {
        double nuevo = saldoCaja(context) + (sumar ? valor : -valor);
        baseDatos admin = new baseDatos(context, "admin", null, 1);
        SQLiteDatabase bd = admin.getWritableDatabase();
        ContentValues registro = new ContentValues();
        registro.put("entro", nuevo);
        registro.put("fecha", fechaActual());
        if (bd.update("caja", registro, "codigo=1", null) == 0) {
            registro.put("codigo", 1);
            registro.put("saldo", "0");
            registro.put("dato1", "0");
            registro.put("dato2", "0");
            registro.put("dato3", "0");
            bd.insert("caja", null, registro);
        }
        admin.close();
    }

    public static double saldoCaja(Context context) {
        return numero(columnaCaja(context, "entro"));
    }

    /** Interes del prestamo por defecto (caja, dato1). */
    public static double verPorcentajeInteres(Context context) {
        return numero(columnaCaja(context, "dato1"));
    }

    /** Interes de mora o de atraso (caja, dato2). */
    public static double verPorcentajeInteresMulta(Context context) {
        return numero(columnaCaja(context, "dato2"));
    }

    /** Tipo de interes por atraso (caja, saldo): 0 ninguno, 1 mora, 2 atraso, 3 ambos. */
    public static double verTipoInteresMulta(Context context) {
        return numero(columnaCaja(context, "saldo"));
    }

    /** Cuotas de atraso antes de cobrar interes de atraso (caja, dato3). */
    public static int verNumeroCotasCobrarAtraso(Context context) {
        return (int) numero(columnaCaja(context, "dato3"));
    }

    private static String columnaCaja(Context context, String columna) {
        baseDatos admin = new baseDatos(context, "admin", null, 1);
        SQLiteDatabase bd = admin.getWritableDatabase();
        String valor = null;
        try (Cursor fila = bd.rawQuery("select " + columna + " from caja where codigo=1", null)) {
            if (fila.moveToFirst()) {
                valor = fila.getString(0);
            }
        }
        admin.close();
        return valor;
    }

    private static double numero(String texto) {
        try {
            return Double.parseDouble(texto);
        } catch (Exception e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- resumen del dia

    /**
     * Agrega un movimiento al resumen del dia. La columna interes queda "interes/clave", y la
     * clave (el tiempo del movimiento) es la que el servidor usa para ese movimiento.
     */
    public static void resumenDiaMixto(Context context, String tiempo, String motivo, double valor, String nombre,
                                       double valor2, String texto, double interes) {
        baseDatos admin = new baseDatos(context, "admin", null, 1);
        SQLiteDatabase bd = admin.getWritableDatabase();
        ContentValues registro = new ContentValues();
        registro.put("fecha", tiempo);
        registro.put("motivo", motivo);
        registro.put("valor", valor);
        registro.put("nombre", nombre);
        registro.put("valor2", valor2);
        registro.put("texto", texto);
        registro.put("interes", interes + "/" + tiempo);
        bd.insert("resumen", null, registro);
        admin.close();
    }

    // ---------------------------------------------------------------- tablas de pagos

    public static void crearTablaPagos(Context context, String cedula) {
        basePagos pagos = new basePagos(context, "pagos", null, 1);
        SQLiteDatabase bd = pagos.getWritableDatabase();
        bd.execSQL("create table if not exists " + tablaPagos(cedula) + "(id integer primary key autoincrement,"
                + " fecha text, abono numeric, saldo numeric, hora text, identificador text, dato1 text, dato2 text,"
                + " dato3 text)");
        pagos.close();
    }

    /** Vacia la tabla de pagos del cliente; "ok" cuando se pudo. */
    public static String borrarTablaPagos(Context context, String cedula) {
        basePagos pagos = new basePagos(context, "pagos", null, 1);
        try {
            pagos.getWritableDatabase().delete(tablaPagos(cedula), null, null);
            return "ok";
        } catch (Exception e) {
            return e.toString();
        } finally {
            pagos.close();
        }
    }

    /** Nombre de la tabla de pagos del cliente: "a" mas la cedula, citado como identificador SQL. */
    public static String tablaPagos(String cedula) {
        return "\"a" + cedula.replace("\"", "\"\"") + "\"";
    }

    // ---------------------------------------------------------------- clientes

    /** Columna del cliente por posicion, buscado por una columna; "" si no esta. */
    private static String columnaCliente(Context context, String por, String valor, int columna) {
        baseDatos admin = new baseDatos(context, "admin", null, 1);
        SQLiteDatabase bd = admin.getWritableDatabase();
        String resultado = "";
        try (Cursor fila = bd.rawQuery("select * from clientes where " + por + "=?", new String[]{valor})) {
            if (fila.moveToFirst() && fila.getString(columna) != null) {
                resultado = fila.getString(columna);
            }
        }
        admin.close();
        return resultado;
    }

    public static String nombreCliente(Context context, String cedula) {
        String nombre = columnaCliente(context, "cedula", cedula, 1);
        return nombre.length() > 0 ? nombre : "ninguno";
    }

    public static String cedulaCliente(Context context, String codigo) {
        return columnaCliente(context, "codigo", codigo, 2);
    }

    public static String verCedula(Context context, String nombre) {
        return columnaCliente(context, "nombre", nombre, 2);
    }

    public static double verSaldo(Context context, String nombre) {
        return numero(columnaCliente(context, "nombre", nombre, 5));
    }

    public static double verCota(Context context, String cedula) {
        return numero(columnaCliente(context, "cedula", cedula, 4));
    }

    public static String verFechaPrestado(Context context, String cedula) {
        return columnaCliente(context, "cedula", cedula, 9);
    }

    public static int verPlazo(Context context, String cedula) {
        return (int) numero(columnaCliente(context, "cedula", cedula, 10));
    }

    public static String verModalidad(Context context, String cedula) {
        return columnaCliente(context, "cedula", cedula, 12);
    }

    /** Interes que el cliente debe (clientes.dato1). */
    public static double verInteresCliente(Context context, String codigo) {
        return numero(columnaCliente(context, "codigo", codigo, 17));
    }

    /** El cliente ya pago hoy: su ultimo pago es de hoy. */
    public static boolean yalePagoHoy(Context context, String codigo) {
        return columnaCliente(context, "codigo", codigo, 13).equals(fechaActual());
    }

    public static boolean clienteOcultado(Context context, String codigo) {
        return columnaCliente(context, "codigo", codigo, 13).equals("oculto");
    }

    /** La alarma del cliente es de hoy o ya paso. */
    public static boolean alarma(Context context, String codigo) {
        String alarma = columnaCliente(context, "codigo", codigo, 21);
        if (alarma.length() == 0 || alarma.equals("0")) {
            return false;
        }
        return alarma.equals(fechaActual()) || alarma.equals(fechaActualGuion()) || diasCorridos(alarma) > 0;
    }

    /** Lo que el cliente debe de su ultimo prestamo sin pagos: el capital con su interes, como se presto. */
    public static double totalPrestadoCliente(Context context, String cedula) {
        baseDatos admin = new baseDatos(context, "admin", null, 1);
        SQLiteDatabase bd = admin.getWritableDatabase();
        double total = 0;
        try (Cursor fila = bd.rawQuery("select p.saldo, c.porcentaje from prestamos p join clientes c on c.cedula = p.cedula"
                + " where p.cedula=? order by p.codigo desc limit 1", new String[]{cedula})) {
            if (fila.moveToFirst()) {
                total = agregarInteres(fila.getDouble(0), fila.getDouble(1));
            }
        }
        admin.close();
        return total;
    }

    /**
     * Cuotas de atraso del cliente segun la fecha del prestamo, la modalidad y los dias que no se
     * cobran; pasado el plazo, las cuotas que aun debe.
     */
    public static double coutasAtraso(Context context, String codigo) {
        double resultado = 0;
        baseDatos admin = new baseDatos(context, "admin", null, 1);
        SQLiteDatabase bd = admin.getWritableDatabase();
        try (Cursor fila = bd.rawQuery("select * from clientes where codigo=?", new String[]{codigo})) {
            if (fila.moveToFirst() && fila.getDouble(5) > 0) {
                double cuota = fila.getDouble(4);
                double saldo = fila.getDouble(5);
                int plazo = fila.getInt(10);
                String fecha = fila.getString(9);
                int periodo = diasPeriodo(fila.getString(12));
                int corridos = diasCorridos(fecha);
                int dc = (corridos - descontarSabadosDomingos(context, codigo) - descontarDias(context, codigo)) / periodo;
                int plazoPeriodos = plazo / periodo;
                resultado = saldo / cuota;
                double faltante = dc - (plazoPeriodos - resultado);
                if (resultado < faltante) {
                    faltante = periodo == 1 ? dc - plazo : corridos - plazoPeriodos * periodo;
                }
                if (dc <= plazo) {
                    resultado = faltante;
                }
            }
        } catch (Exception e) {
            errorPrestaCOP(context, "meTodo", "coutasAtraso", e.toString());
        }
        admin.close();
        return dejarDosoMenosDecimales(resultado);
    }

    private static int diasPeriodo(String modalidad) {
        switch (modalidad == null ? "" : modalidad) {
            case "Interdiario":
                return 2;
            case "Semanal":
                return 7;
            case "Quincenal":
                return 15;
            case "Mensual":
                return 30;
            default:
                return 1;
        }
    }

    public static int totalClientes(Context context) {
        return contar(context, "select count(*) from clientes");
    }

    public static int totalClientesOcultos(Context context) {
        return contar(context, "select count(*) from clientes where diapago='oculto'");
    }

    private static int contar(Context context, String consulta) {
        baseDatos admin = new baseDatos(context, "admin", null, 1);
        int total = 0;
        try (Cursor fila = admin.getWritableDatabase().rawQuery(consulta, null)) {
            if (fila.moveToFirst()) {
                total = fila.getInt(0);
            }
        } catch (Exception e) {
            total = 0;
        }
        admin.close();
        return total;
    }

    /** El dinero en la calle: la suma de los saldos de los clientes. */
    public static double sumarTotalCalle(Context context) {
        baseDatos admin = new baseDatos(context, "admin", null, 1);
        double total = 0;
        try (Cursor fila = admin.getWritableDatabase().rawQuery("select total(saldo) from clientes", null)) {
            if (fila.moveToFirst()) {
                total = fila.getDouble(0);
            }
        }
        admin.close();
        return total;
    }

    /** Color de la tarjeta del cliente segun su estado. */
    public static int mirarColorFondo(String color) {
        switch (color == null ? "" : color) {
            case "rojo":
                return Color.parseColor("#EF9A9A");
            case "naranja":
                return Color.parseColor("#FFCC80");
            case "rojooscuro":
                return Color.parseColor("#E57373");
            case "azul":
                return Color.parseColor("#90CAF9");
            case "verde":
                return Color.parseColor("#A5D6A7");
            case "pago":
                return Color.parseColor("#C5E1A5");
            case "gris":
                return Color.parseColor("#BDBDBD");
            default:
                return Color.WHITE;
        }
    }

    // ---------------------------------------------------------------- archivos

    public static void eliminarDBs(Context context) {
        context.deleteDatabase("admin");
        context.deleteDatabase("pagos");
    }

    /** Copia de las bases en PrestaCOP/admin.db y PrestaCOP/pagos.db del almacenamiento externo. */
    public static void exportarADMINDB(Context context) {
        File carpeta = new File(Environment.getExternalStorageDirectory(), "PrestaCOP");
        carpeta.mkdirs();
        copiar(context.getDatabasePath("admin"), new File(carpeta, "admin.db"));
        copiar(context.getDatabasePath("pagos"), new File(carpeta, "pagos.db"));
    }

    private static void copiar(File desde, File hasta) {
        if (!desde.exists()) {
            return;
        }
        try (InputStream in = new FileInputStream(desde); OutputStream out = new FileOutputStream(hasta)) {
            byte[] buffer = new byte[8192];
            int leidos;
            while ((leidos = in.read(buffer)) > 0) {
                out.write(buffer, 0, leidos);
            }
        } catch (IOException e) {
            ERRORlog("exportar " + desde.getName() + " " + e);
        }
    }

    public static void ERRORlog(String texto) {
        Log.e("PrestaCOP", texto);
    }

    /** Anota el error en files/errorprestacop.txt, que hoy exporta y exportarERRORES vuelve PDF. */
    public static void errorPrestaCOP(Context context, String clase, String metodo, String error) {
        ERRORlog(clase + "." + metodo + ": " + error);
        try (FileWriter archivo = new FileWriter(new File(context.getFilesDir(), ARCHIVO_ERRORES), true)) {
            archivo.write(tiempoActual() + " " + clase + "." + metodo + ": " + error + "\n");
        } catch (IOException e) {
            ERRORlog(e.toString());
        }
    }

    /** Si hubo errores, los deja en PrestaCOP/errorprestacop.pdf. */
    public static void exportarERRORES(Context context) {
        File errores = new File(context.getFilesDir(), ARCHIVO_ERRORES);
        if (!errores.exists() || errores.length() == 0) {
            return;
        }
        List<String> lineas = new ArrayList<>();
        lineas.add("Errores PrestaCOP " + fechaActual());
        try (BufferedReader lector = new BufferedReader(new FileReader(errores))) {
            String linea;
            while ((linea = lector.readLine()) != null) {
                lineas.add(linea);
            }
        } catch (IOException e) {
            ERRORlog(e.toString());
        }
        escribirPDF(context, new File(Environment.getExternalStorageDirectory(), "PrestaCOP/errorprestacop.pdf"), lineas);
    }

    /** Reporte de la liquidacion del dia en PrestaCOP/Liquidaciones/dd-MM-yyyy.pdf. */
    public static void generarPDFDia(Context context, String cobrado, String prestado, String gastos,
                                     String clientesCobrados) {
        List<String> lineas = new ArrayList<>();
        lineas.add(nombreEmpresaPuntos_espacio(context).trim());
        lineas.add("Liquidacion del dia " + fechaActual() + " " + horaActual());
        lineas.add("Ruta: " + getdbLocal(context, "ruta"));
        lineas.add("Cobrado: " + cobrado);
        lineas.add("Prestado: " + prestado);
        lineas.add("Gastos: " + gastos);
        lineas.add("Clientes que pagaron: " + clientesCobrados);
        lineas.add("Caja: " + convertirNumeroCientificoAnormal(saldoCaja(context)));
        lineas.add("Total en la calle: " + convertirNumeroCientificoAnormal(sumarTotalCalle(context)));
        escribirPDF(context, new File(Environment.getExternalStorageDirectory(),
                "PrestaCOP/Liquidaciones/" + fechaActualGuion() + ".pdf"), lineas);
    }

    /** Estado de todos los clientes en PrestaCOP/Liquidaciones/clientes dd-MM-yyyy.pdf. */
    public static void generarPDFestadoClientes(Context context) {
        List<String> lineas = new ArrayList<>();
        lineas.add("Estado de clientes " + fechaActual());
        lineas.add("Nombre | Cedula | Cuota | Saldo | Prestado | Ultimo pago");
        baseDatos admin = new baseDatos(context, "admin", null, 1);
        try (Cursor fila = admin.getWritableDatabase().rawQuery("select * from clientes order by posicion asc", null)) {
            while (fila.moveToNext()) {
                lineas.add(fila.getString(1) + " | " + fila.getString(2) + " | " + fila.getString(4) + " | "
                        + fila.getString(5) + " | " + fila.getString(9) + " | " + fila.getString(13));
            }
        }
        admin.close();
        escribirPDF(context, new File(Environment.getExternalStorageDirectory(),
                "PrestaCOP/Liquidaciones/clientes " + fechaActualGuion() + ".pdf"), lineas);
    }

    private static void escribirPDF(Context context, File archivo, List<String> lineas) {
        StringBuilder html = new StringBuilder();
        for (String linea : lineas) {
            html.append(TextUtils.htmlEncode(linea)).append("<br>");
        }
        PdfConverter.getInstance().convert(context, html.toString(), archivo);
    }

    // ---------------------------------------------------------------- dispositivo y mensajes

    /** El id de este telefono (ANDROID_ID), o su marca y modelo si no lo da. */
    public static String idTelefono(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : Build.MANUFACTURER + "-" + Build.MODEL;
    }

    /** La direccion IPv4 que el dispositivo tiene en su red; "0.0.0.0" sin red. */
    public static String ip() {
        try {
            for (NetworkInterface interfaz : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress direccion : Collections.list(interfaz.getInetAddresses())) {
                    if (!direccion.isLoopbackAddress() && direccion instanceof Inet4Address) {
                        return direccion.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            ERRORlog("ip " + e);
        }
        return "0.0.0.0";
    }

    public static boolean bluetoothEstado() {
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        return adaptador != null && adaptador.isEnabled();
    }

    public static void abrirEnlaceWeb(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            mensajeToast(context, "No hay aplicacion para abrir " + url);
        }
    }

    public static void cerrarTeclado(Context context, View campo) {
        InputMethodManager teclado = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (teclado != null && campo != null) {
            teclado.hideSoftInputFromWindow(campo.getWindowToken(), 0);
        }
    }

    /** Un aviso con boton OK; fuera de una pantalla, un toast. */
    public static void mensajeAlerta(Context context, String titulo, String mensaje) {
        if (!(context instanceof Activity)) {
            mensajeToast(context, titulo + ": " + mensaje);
            return;
        }
        new AlertDialog.Builder(context).setTitle(titulo).setMessage(mensaje)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Pone valor en cada etiqueta de plantilla (como @saldo) que sea palabra entera, de modo que la
     * etiqueta @saldo no toca el comienzo de @saldointeres; el valor queda tal cual aunque tenga
     * "$" o "\".
     */
    public static String reemplazarEtiqueta(String texto, String etiqueta, String valor) {
        return texto.replaceAll(etiqueta + "\\b", Matcher.quoteReplacement(valor));
    }

    /** El codigo de error de Firebase Auth, o el texto de cualquier otra excepcion (sin red, etc.). */
    public static String codigoError(Exception e) {
        return e instanceof FirebaseAuthException ? ((FirebaseAuthException) e).getErrorCode() : String.valueOf(e);
    }

    /** Un toast, tambien desde un hilo de fondo. */
    public static void mensajeToast(final Context context, final String mensaje) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
