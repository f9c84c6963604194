package colombia.ancorp.prestacop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start (README): runs the launcher screen, inicioSecion, in Robolectric with the
 * stand-ins of stubs/, and prints what the screen shows. -Dacciones="paso; paso; ..." drives it,
 * each step one of: escribir ID TEXTO | tocar ID-or-TEXT | elegir ID TEXTO (a spinner's entry) |
 * ruta RUTA CAMPO VALOR (a collector's phone writes CAMPO of its route on the server) | menu ID (an options menu item) | atras | panel (the operator's control panel) |
 * activar CORREO LICENCIA DIAS (the operator activates a registered account on the server). After each step the screen in
 * front (a newly started one, or a dialog) is printed again.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private Activity pantalla;
    /** The screens under the one in front, paused and stopped, which back returns to. */
    private final java.util.Deque<Activity> debajo = new java.util.ArrayDeque<>();
    /** Each open screen's controller, which moves it through its lifecycle as the phone does. */
    private final java.util.Map<Activity, ActivityController<? extends Activity>> controladores = new java.util.IdentityHashMap<>();

    @Test
    public void app() {
        abrir(Robolectric.buildActivity(inicioSecion.class));
        Servidor.esperar();
        imprimir("inicio de la app");
        for (String paso : System.getProperty("acciones", "").split(";")) {
            if (!paso.trim().isEmpty()) {
                hacer(paso.trim());
                dibujar();
                imprimir(paso.trim());
            }
        }
    }

    private void hacer(String paso) {
        String[] partes = paso.split(" ", 3);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        if (partes[0].equals("escribir")) {
            View campo = dialogo != null && dialogo.isShowing() && deEstaPantalla(dialogo) ? buscar(dialogo.getWindow().getDecorView(), partes[1]) : null;
            if (campo == null) campo = buscar(pantalla.getWindow().getDecorView(), partes[1]);
            ((EditText) campo).setText(partes.length > 2 ? partes[2] : "");
        } else if (partes[0].equals("tocar")) {
            String cual = paso.substring("tocar ".length());
            View vista = dialogo != null && dialogo.isShowing() && deEstaPantalla(dialogo) ? buscar(dialogo.getWindow().getDecorView(), cual) : null;
            if (vista == null) vista = buscar(pantalla.getWindow().getDecorView(), cual);
            if (vista == null) throw new IllegalArgumentException("No hay en pantalla: " + cual);
            // a row's text: the row takes the tap
            while (!vista.isClickable() && vista.getParent() instanceof View) vista = (View) vista.getParent();
            vista.performClick();
        } else if (partes[0].equals("elegir")) {
            // a spinner's entry: the item that shows that text is selected
            android.widget.Spinner lista = (android.widget.Spinner) buscar(pantalla.getWindow().getDecorView(), partes[1]);
            for (int i = 0; i < lista.getCount(); i++) if (String.valueOf(lista.getItemAtPosition(i)).equalsIgnoreCase(partes[2])) lista.setSelection(i);
        } else if (partes[0].equals("ruta")) {
            // what a collector's phone writes under its route on the server, for the account logged in
            String[] dato = paso.split(" ", 4);
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id)
                    .child("rutas").child(dato[1]).child(dato[2]).setValue(dato[3]);
        } else if (partes[0].equals("panel")) {
            // the operator's build: inicioSecion opens the internal control panel instead of the login
            inicioSecion.ELIMINANDO = true;
            cubrir();
            abrir(Robolectric.buildActivity(inicioSecion.class));
            inicioSecion.ELIMINANDO = false;
        } else if (partes[0].equals("menu")) {
            shadowOf(pantalla).clickMenuItem(pantalla.getResources().getIdentifier(partes[1], "id", pantalla.getPackageName()));
        } else if (partes[0].equals("activar")) {
            // the operator activates a registered account: what the panel's send writes under saldo
            String[] datos = paso.split(" ");
            activar(datos[1], datos[2], datos[3]);
        } else if (partes[0].equals("atras")) {
            pantalla.onBackPressed();
        } else {
            throw new IllegalArgumentException("Paso desconocido: " + paso);
        }
        esperarHilos(3); // a screen that a background thread starts
        boolean cambio = true;
        while (cambio) {
            cambio = false;
            Intent siguiente;
            while ((siguiente = Servidor.siguiente(pantalla)) != null) {
                try {
                    cubrir();
                    abrir(Robolectric.buildActivity(Class.forName(siguiente.getComponent().getClassName())
                            .asSubclass(Activity.class), siguiente));
                    Servidor.esperar();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            if (pantalla.isFinishing() && !debajo.isEmpty()) {
                // the front screen finished (back, or by itself): destroyed, and the one under it comes back
                controladores.remove(pantalla).pause().stop().destroy();
                pantalla = debajo.pop();
                controladores.get(pantalla).restart().resume();
                Servidor.esperar();
                cambio = true;
            }
        }
    }

    private void abrir(ActivityController<? extends Activity> controlador) {
        pantalla = controlador.setup().get();
        controladores.put(pantalla, controlador);
    }

    /** A new screen covers the front one: paused and stopped, or destroyed if it finished itself. */
    private void cubrir() {
        controladores.get(pantalla).pause().stop();
        if (pantalla.isFinishing()) {
            controladores.remove(pantalla).destroy();
        } else {
            debajo.push(pantalla);
        }
    }

    /** The view with that id name, or else the visible one showing that text. */
    private View buscar(View raiz, String cual) {
        if (raiz.getId() != View.NO_ID && nombre(raiz).equals(cual)) return raiz;
        if (raiz instanceof TextView && raiz.isShown() && ((TextView) raiz).getText().toString().equalsIgnoreCase(cual)) return raiz;
        if (raiz instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
                View encontrada = buscar(((ViewGroup) raiz).getChildAt(i), cual);
                if (encontrada != null) return encontrada;
            }
        }
        return null;
    }

    private String nombre(View vista) {
        return vista.getId() >>> 24 == 0x7f ? vista.getResources().getResourceEntryName(vista.getId()) : "";
    }

    private void imprimir(String titulo) {
        StringBuilder texto = new StringBuilder("\n=== " + titulo + " -> " + pantalla.getClass().getSimpleName() + "\n");
        escribir(pantalla.getWindow().getDecorView(), texto);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        if (dialogo != null && !deEstaPantalla(dialogo)) dialogo = null;
        if (dialogo instanceof AlertDialog && dialogo.isShowing()) {
            texto.append("[aviso] ").append(shadowOf((AlertDialog) dialogo).getTitle()).append(": ")
                    .append(shadowOf((AlertDialog) dialogo).getMessage()).append("\n");
        } else if (dialogo != null && dialogo.isShowing()) {
            texto.append("[dialogo]\n");
            escribir(dialogo.getWindow().getDecorView(), texto);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            texto.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append("\n");
        }
        System.out.println(texto);
    }

    private void activar(String correo, String licencia, String dias) {
        Object[] cuenta = new Object[1];
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("usuarios")
                .addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot usuarios) {
                        for (com.google.firebase.database.DataSnapshot usuario : usuarios.getChildren()) {
                            if (correo.equals(usuario.child("datos").child("correo").getValue())) cuenta[0] = usuario.getKey();
                        }
                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError error) {
                    }
                });
        Servidor.esperar();
        java.util.Map<String, Object> saldo = new java.util.HashMap<>();
        saldo.put("fecha", meTodo.fechaActual());
        saldo.put("licencia", licencia);
        saldo.put("diaspagos", dias);
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("usuarios").child(String.valueOf(cuenta[0]))
                .child("saldo").updateChildren(saldo);
    }

    /** Lets background loads (and a returning screen's delayed refresh) finish, then lays the screen out on a phone-sized window, so lists show their rows. */
    private void dibujar() {
        esperarHilos(10);
        View raiz = pantalla.getWindow().getDecorView();
        raiz.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        raiz.layout(0, 0, 1080, 1920);
        Servidor.esperar();
    }

    /** Gives background threads that many slices of 60 ms, running the main looper after each. */
    private static void esperarHilos(int veces) {
        for (int i = 0; i < veces; i++) {
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            Servidor.esperar();
        }
    }

    private boolean deEstaPantalla(Dialog dialogo) {
        android.content.Context contexto = dialogo.getContext();
        while (!(contexto instanceof Activity) && contexto instanceof android.content.ContextWrapper) {
            contexto = ((android.content.ContextWrapper) contexto).getBaseContext();
        }
        return contexto == pantalla;
    }

    private void escribir(View vista, StringBuilder texto) {
        if (!vista.isShown()) return;
        if (vista instanceof TextView) {
            TextView campo = (TextView) vista;
            String clase = vista instanceof EditText ? "campo" : vista instanceof Button ? "boton" : "texto";
            String valor = campo.getText().length() > 0 || !(vista instanceof EditText) ? campo.getText().toString()
                    : "(" + campo.getHint() + ")";
            if (valor.length() > 0) texto.append("  ").append(clase).append(" ").append(nombre(vista)).append(": ").append(valor).append("\n");
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) escribir(((ViewGroup) vista).getChildAt(i), texto);
        }
    }
}
