package exception;

public class CadenaException extends Exception {

    /**
     * Serialization checks this value per class; changing it stops older serialized instances from
     * being read.
     */
    public static final long serialVersionUID = 24362467L;

    /**
     * Constructor de la clase Exception Automaticamente ejecuta a la superclase
     */
    public CadenaException() {
    }

    /**
     * Constructor de la clase Exception
     * @param msg
     */
    public CadenaException(String msg) {
        super (msg);
    }
}
