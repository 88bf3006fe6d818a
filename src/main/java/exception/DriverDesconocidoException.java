package exception;

public class DriverDesconocidoException extends Exception{
    /**
     * Checked per class during deserialization; changing it rejects instances written with the old
     * value.
     */
    public static final long serialVersionUID = 24362461L;

    /**
     * Constructor de la clase Exception
     */
    public DriverDesconocidoException() {
    }

    /**
     * Constructor de la clase Exception
     * @param msg : mensaje personalizado definido por el desarrollador
     */
    public DriverDesconocidoException(String msg){
        super(msg);
    }
}
