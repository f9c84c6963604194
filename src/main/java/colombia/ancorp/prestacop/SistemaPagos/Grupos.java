package colombia.ancorp.prestacop.SistemaPagos;

/**
 * Un grupo de clientes en la lista de grupos: id, nombre, color, posicion y cuantos clientes tiene.
 */
public class Grupos {
    private final String id;
    private final String nombre;
    private final String color;
    private final int clientes;

    public Grupos(String id, String nombre, String color, String posicion, int clientes) {
        this.id = id;
        this.nombre = nombre;
        this.color = color;
        this.clientes = clientes;
    }

    public String getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getColor() {
        return color;
    }

    public int getClientes() {
        return clientes;
    }
}
