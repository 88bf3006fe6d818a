package exception;

public class CertificadoRevocadoException extends Exception{

    /**
     * Serialization compares this per class, so sharing the number with other exceptions is
     * harmless.
     */
    public static final long serialVersionUID = 24362452L;

    /**
     * Constructor de la clase Exception Automaticamente ejecuta a la superclase
     */
    public CertificadoRevocadoException() {
    }

    /**
     * Constructor de la clase Exception
     * @param msg
     */
    public CertificadoRevocadoException(String msg) {
        super (msg);
    }

}
