package exception;

/**
 * Declares no serialVersionUID, so serialization derives one from the class structure.
 */
public class ClavePublicaException extends Exception{

    /**
     * Constructor de la clase Exception Automaticamente ejecuta a la superclase
     */
    public ClavePublicaException() {
    }

    /**
     * Constructor de la clase Exception
     * @param msg
     */
    public ClavePublicaException(String msg) {
        super (msg);
    }
}
