/*
 * Holds one client's data entirely as strings for AdaptadorPagos, which parses several fields
 * itself. It reads id as a long for stable ids and inside getItemViewType, plazo and cota as
 * doubles, plazo, progreosdinero and progresodias as ints, and saldo as a double when renumbering,
 * so those fields must hold numeric text or binding throws.
 */
package colombia.ancorp.prestacop.HacerPagos;

public class Clientes {

    /**
     * Numeric text that serves as the SQLite codigo and the item id; the adapter places it
     * directly in SQL where clauses.
     */
    String id;
    String nombre;
    /**
     * Installment amount, multiplied by the installment count to set the money bar's maximum.
     */
    String cota;
    String saldo;
    /**
     * Length in days; the adapter divides it by 7, 15 or 30 depending on modalidad.
     */
    String plazo;
    String letrasatraso;
    String atrasado;
    String direccion;
    String pagadohace;
    /**
     * Only "Semanal", "Quincenal" and "Mensual" change that division; it is compared with equals,
     * so it must not be null.
     */
    String modalidad;
    /**
     * Integer text used as the money bar's progress.
     */
    String progreosdinero;
    /**
     * Integer text used as the day bar's progress, against plazo as its maximum.
     */
    String progresodias;
    String estado;
    /**
     * Key passed to meTodo.mirarColorFondo for the card background.
     */
    String color;

    /**
     * Arguments are stored in declaration order with no parsing or checks, so bad numeric text
     * only fails later, when the adapter binds or renumbers.
     */
    public Clientes(String id, String nombre, String cota, String saldo, String plazo,
                    String letrasatraso, String atrasado, String direccion, String pagadohace, String modalidad,
                    String progreosdinero, String progresodias, String estado, String color) {
        this.id = id;
        this.nombre = nombre;
        this.cota = cota;
        this.saldo = saldo;
        this.plazo = plazo;
        this.letrasatraso = letrasatraso;
        this.atrasado = atrasado;
        this.direccion = direccion;
        this.pagadohace = pagadohace;
        this.modalidad = modalidad;
        this.progreosdinero = progreosdinero;
        this.progresodias = progresodias;
        this.estado = estado;
        this.color = color;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getCota() {
        return cota;
    }

    public void setCota(String cota) {
        this.cota = cota;
    }

    public String getSaldo() {
        return saldo;
    }

    public void setSaldo(String saldo) {
        this.saldo = saldo;
    }

    public String getPlazo() {
        return plazo;
    }

    public void setPlazo(String plazo) {
        this.plazo = plazo;
    }

    public String getLetrasatraso() {
        return letrasatraso;
    }

    public void setLetrasatraso(String letrasatraso) {
        this.letrasatraso = letrasatraso;
    }

    public String getAtrasado() {
        return atrasado;
    }

    public void setAtrasado(String atrasado) {
        this.atrasado = atrasado;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getPagadohace() {
        return pagadohace;
    }

    public void setPagadohace(String pagadohace) {
        this.pagadohace = pagadohace;
    }

    public void setModalidad(String modalidad) {
        this.modalidad = modalidad;
    }

    public String getModalidad() {
        return modalidad;
    }

    public String getProgreosdinero() {
        return progreosdinero;
    }

    public void setProgreosdinero(String progreosdinero) {
        this.progreosdinero = progreosdinero;
    }

    public String getProgresodias() {
        return progresodias;
    }

    public void setProgresodias(String progresodias) {
        this.progresodias = progresodias;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
