package beans;

/**
 * Esta clase almacena un registro de la tabla proveedores: el driver PKCS#11
 * de un dispositivo, el nombre del modulo y la ruta de la libreria.
 */
public class ProveedorBean {

    private int id;
    private String driver;
    private String nombre;
    private String ruta;
    private String showInfo;

    public void setId(int id) {
        this.id = id;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getRuta() {
        return ruta;
    }

    public void setRuta(String ruta) {
        this.ruta = ruta;
    }

    public String getShowInfo() {
        return showInfo;
    }

    public void setShowInfo(String showInfo) {
        this.showInfo = showInfo;
    }
}
