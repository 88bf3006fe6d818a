package exception;

public class CertificadoExpiradoException extends Exception{

    /**
     * Checked per class during deserialization; changing it rejects instances written with the old
     * value.
     */
    public static final long serialVersionUID = 24362452L;

    /**
     * Constructor de la clase Exception Automaticamente ejecuta a la superclase
     */
    public CertificadoExpiradoException() {
    }

    /**
     * Constructor de la clase Exception
     * @param msg
     */
    public CertificadoExpiradoException(String msg) {
        super (msg);
    }

}
