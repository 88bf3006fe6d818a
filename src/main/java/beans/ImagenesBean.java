package beans;

/**
 * Esta clase almacena un registro de la tabla imagenes: la ruta de la imagen
 * de la firma de los PDF.
 */
public class ImagenesBean {

    private int id;
    private String ruta;

    public void setId(int id) {
        this.id = id;
    }

    public void setruta(String ruta) {
        this.ruta = ruta;
    }
}
