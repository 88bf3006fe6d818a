package exception;

public class ProcesoCanceladoException extends Exception {

    /**
     * Serialization compares this per class, so sharing the number with other exceptions is
     * harmless.
     */
    public static final long serialVersionUID = 24362467L;
    
    /**
     * Constructor de la clase Exception Automaticamente ejecuta a la superclase
     */
    public ProcesoCanceladoException() {
    }

    /**
     * Constructor de la clase Exception
     * @param msg
     */
    public ProcesoCanceladoException(String msg) {
        super (msg);
    }
}
