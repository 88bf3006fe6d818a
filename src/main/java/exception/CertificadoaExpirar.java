package exception;

public class CertificadoaExpirar extends Exception{

    /**
     * Checked per class during deserialization; changing it rejects instances written with the old
     * value.
     */
    public static final long serialVersionUID = 24362452L;

    /**
     * Constructor de la clase Exception Automaticamente ejecuta a la superclase
     */
    public CertificadoaExpirar() {
    }

    /**
     * Constructor de la clase Exception
     * @param msg
     */
    public CertificadoaExpirar(String msg) {
        super (msg);
    }

}
