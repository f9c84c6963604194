/*
 * Holds one client of the search list as four final strings, set once in the constructor and read
 * back only through getters.
 */
package colombia.ancorp.prestacop.HacerPagos;

/**
 * Un cliente en la lista de busqueda: nombre, direccion, posicion y codigo.
 */
public class clienteDireccion {
    private final String nombre;
    private final String direccion;
    /**
     * position and id are kept as text, so ordering by position compares strings unless parsed;
     * for example, "10" sorts before "9".
     */
    private final String position;
    private final String id;

    public clienteDireccion(String nombre, String direccion, String position, String id) {
        this.nombre = nombre;
        this.direccion = direccion;
        this.position = position;
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getDireccion() {
        return direccion;
    }

    public String getPosition() {
        return position;
    }

    public String getId() {
        return id;
    }
}
