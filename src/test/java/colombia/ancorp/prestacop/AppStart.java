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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start (README): runs the launcher screen, inicioSecion, in Robolectric with the
 * stand-ins of stubs/, and prints what the screen shows. -Dacciones="paso; paso; ..." drives it,
 * each step one of: escribir ID TEXTO | tocar ID-or-TEXT | atras. After each step the screen in
 * front (a newly started one, or a dialog) is printed again.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private Activity pantalla;

    @Test
    public void app() {
        pantalla = Robolectric.buildActivity(inicioSecion.class).setup().get();
        Servidor.esperar();
        imprimir("inicio de la app");
        for (String paso : System.getProperty("acciones", "").split(";")) {
            if (!paso.trim().isEmpty()) {
                hacer(paso.trim());
                imprimir(paso.trim());
            }
        }
    }

    private void hacer(String paso) {
        String[] partes = paso.split(" ", 3);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        if (partes[0].equals("escribir")) {
            ((EditText) buscar(pantalla.getWindow().getDecorView(), partes[1])).setText(partes.length > 2 ? partes[2] : "");
        } else if (partes[0].equals("tocar")) {
            String cual = paso.substring("tocar ".length());
            View vista = dialogo != null && dialogo.isShowing() ? buscar(dialogo.getWindow().getDecorView(), cual) : null;
            if (vista == null) vista = buscar(pantalla.getWindow().getDecorView(), cual);
            if (vista == null) throw new IllegalArgumentException("No hay en pantalla: " + cual);
            vista.performClick();
        } else if (partes[0].equals("atras")) {
            pantalla.onBackPressed();
        } else {
            throw new IllegalArgumentException("Paso desconocido: " + paso);
        }
        Servidor.esperar();
        Intent siguiente = Servidor.siguiente(pantalla);
        if (siguiente != null) {
            try {
                pantalla = Robolectric.buildActivity(Class.forName(siguiente.getComponent().getClassName())
                        .asSubclass(Activity.class), siguiente).setup().get();
                Servidor.esperar();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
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
