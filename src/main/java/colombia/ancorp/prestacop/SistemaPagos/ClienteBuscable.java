package colombia.ancorp.prestacop.SistemaPagos;

/**
 * Un cliente en la busqueda por nombre: codigo, nombre y direccion.
 */
public class ClienteBuscable {
    private final String id;
    private final String nombre;
    private final String direccion;

    public ClienteBuscable(String id, String nombre, String direccion) {
        this.id = id;
        this.nombre = nombre;
        this.direccion = direccion;
    }

    public String getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getDireccion() {
        return direccion;
    }
}
