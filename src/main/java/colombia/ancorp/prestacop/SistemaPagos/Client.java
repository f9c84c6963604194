package colombia.ancorp.prestacop.SistemaPagos;

/**
 * A client of the grouped list: the clientes row fields the data provider places in its group.
 */
public class Client {
    String codigo;
    String nombre;
    String direccion;
    String grupo;
    String color;

    public Client(String codigo, String nombre, String direccion, String grupo, String color) {
        this.codigo = codigo;
        this.nombre = nombre;
        this.direccion = direccion;
        this.grupo = grupo;
        this.color = color;
    }
}
