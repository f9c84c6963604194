package colombia.ancorp.prestacop.SistemaPagos;

import android.view.View;

import colombia.ancorp.prestacop.HacerPagos.hacerPagosCliente;

/**
 * El cobro de un cliente desde el sistema de grupos: la misma pantalla que hacerPagosCliente,
 * con su propia vista de "conectando impresora".
 */
public class pagosCliente extends hacerPagosCliente {

    public static View animacionConectando;

    @Override
    protected void mostrarConectando(View vista) {
        animacionConectando = vista;
    }
}
