/*
 * Holds one route's nombre and cobrador as plain mutable strings, the two values each
 * AdaptadorRutas row displays.
 */
package colombia.ancorp.prestacop.Adaptadores;

public class Rutas {
    String nombre;
    String cobrador;

    public Rutas(String nombre, String cobrador) {
        this.nombre = nombre;
        this.cobrador = cobrador;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getCobrador() {
        return cobrador;
    }

    public void setCobrador(String cobrador) {
        this.cobrador = cobrador;
    }
}
