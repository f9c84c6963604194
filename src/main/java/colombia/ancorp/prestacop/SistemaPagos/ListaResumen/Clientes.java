package colombia.ancorp.prestacop.SistemaPagos.ListaResumen;

/**
 * Una fila de las listas del resumen: el cliente (codigo, nombre, direccion y modalidad o
 * dias) o, con codigo "0" y nombre vacio, el titulo de un grupo de filas.
 */
public class Clientes {
    private final String codigo;
    private final String nombre;
    private final String direccion;
    private final String modalidad;

    public Clientes(String codigo, String nombre, String direccion, String modalidad) {
        this.codigo = codigo;
        this.nombre = nombre;
        this.direccion = direccion;
        this.modalidad = modalidad;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getNombre() {
        return nombre;
    }

    public String getDireccion() {
        return direccion;
    }

    public String getModalidad() {
        return modalidad;
    }
}
