package exception;

public class CertificadoDesconocidoException extends Exception{

    /**
     * Serialization compares this per class, so sharing the number with other exceptions is
     * harmless.
     */
    public static final long serialVersionUID = 24362452L;

    /**
     * Constructor de la clase Exception Automaticamente ejecuta a la superclase
     */
    public CertificadoDesconocidoException() {
    }

    /**
     * Constructor de la clase Exception
     * @param msg
     */
    public CertificadoDesconocidoException(String msg) {
        super (msg);
    }

}
