package beans;

/**
 * Esta clase almacena la clave publica y la firma como texto. Los metodos get
 * retornan el valor NO_DISPONIBLE cuando el atributo no ha sido asignado.
 */

public class ClavePublicaFirma {

    /**
     * Este campo es el cual almacena la clave publica 
     */
    private String clavePublica;
    /**
     * Este campo almacena la firma
     */
    private String firma;

    /**
     * Valor retornado por los metodos get cuando el atributo no esta asignado.
     */
    private String NO_DISPONIBLE = "No Disponible";

    /**
     * Crea el objeto con la firma y la clave publica recibidas.
     * @param firma
     * @param clavePublica
     */
    public ClavePublicaFirma(String firma, String clavePublica) {
        //Clave publica
        this.clavePublica = clavePublica;

        //Firma
        this.firma = firma;
    }

/**
 * 
 * Esta función retorna la clave publica.
 * @return clavePublica
 */

    public String getClavePublica() {
        // A null key reads as NO_DISPONIBLE, so callers cannot tell an unset key from one whose
        // text is literally "No Disponible".
        return clavePublica == null ? NO_DISPONIBLE : clavePublica;
    }


   /**
    * Esta función se encarga de realizar la asignación de la clave publica.
    *
    * @param clavePublica
    */

    public void setClavePublica(String clavePublica) {
        // The constructor takes firma first and clavePublica second. Both are String, so swapped
        // arguments there go unnoticed.
        this.clavePublica = clavePublica;
    }


    /**
     * Esta función retorna la firma.
     * @return la firma que se ingreso al sistema
     */

    public String getFirma() {
        return firma == null ? NO_DISPONIBLE : firma;
    }

/**
 * Esta función se encarga de realizar la asignación de la firma.
 *
 * @param firma
 */

    public void setFirma(String firma) {
        // Passing null is accepted, and getFirma then reports NO_DISPONIBLE.
        this.firma = firma;
    }
}
