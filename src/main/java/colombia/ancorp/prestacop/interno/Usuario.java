/*
 * Holds one account row of the control panel without changing it. The constructor takes thirteen
 * strings in a fixed order, and each getter returns one of them unchanged.
 */
package colombia.ancorp.prestacop.interno;

/**
 * One account of the control panel's list, as controlInterno reads it from usuarios/<uid>.
 */
public class Usuario {
    /**
     * All fields are final and set once by the constructor. Every value, including diasrestantes,
     * is kept as text, and none is parsed or checked here.
     */
    private final String i, nombre, correo, pass, id, empresa, pais, creadohace, telefono, ultimaconexion, estado,
            licencia, diasrestantes;

    /**
     * The arguments are positional and all of the same type, so swapping two of them still
     * compiles. Callers must pass them in the declared order.
     */
    public Usuario(String i, String nombre, String correo, String pass, String id, String empresa, String pais,
                   String creadohace, String telefono, String ultimaconexion, String estado, String licencia,
                   String diasrestantes) {
        this.i = i;
        this.nombre = nombre;
        this.correo = correo;
        this.pass = pass;
        this.id = id;
        this.empresa = empresa;
        this.pais = pais;
        this.creadohace = creadohace;
        this.telefono = telefono;
        this.ultimaconexion = ultimaconexion;
        this.estado = estado;
        this.licencia = licencia;
        this.diasrestantes = diasrestantes;
    }

    public String getI() { return i; }

    public String getNombre() { return nombre; }

    public String getCorreo() { return correo; }

    public String getPass() { return pass; }

    public String getId() { return id; }

    public String getEmpresa() { return empresa; }

    public String getPais() { return pais; }

    public String getCreadohace() { return creadohace; }

    public String getTelefono() { return telefono; }

    public String getUltimaconexion() { return ultimaconexion; }

    public String getEstado() { return estado; }

    public String getLicencia() { return licencia; }

    public String getDiasrestantes() { return diasrestantes; }
}
