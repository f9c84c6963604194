package colombia.ancorp.prestacop.Adaptadores;

/**
 * Un pago del cliente en la lista de editar pagos: id de la fila en la tabla de pagos, cedula,
 * el pago como "fecha--abono--saldo..." y el codigo del cliente.
 */
public class pagosItem {
    String id;
    String cedula;
    String pago;
    String codigoCliente;

    public pagosItem(String id, String cedula, String pago, String codigoCliente) {
        this.id = id;
        this.cedula = cedula;
        this.pago = pago;
        this.codigoCliente = codigoCliente;
    }

    public String getId() {
        return id;
    }

    public String getCedula() {
        return cedula;
    }

    public String getPago() {
        return pago;
    }

    public String getCodigoCliente() {
        return codigoCliente;
    }
}
