package colombia.ancorp.prestacop.Tienda;

/**
 * Un paquete de la tienda: dias, mensaje, valor en USD, tipo ("normal" o "promo") y plan.
 */
public class Paquetes {
    String dias;
    String mensaje;
    String valor;
    String tipo;
    String plan;

    public Paquetes(String dias, String mensaje, String valor, String tipo, String plan) {
        this.dias = dias;
        this.mensaje = mensaje;
        this.valor = valor;
        this.tipo = tipo;
        this.plan = plan;
    }
}
