package exception;

public class DatosNoCorrespondenException extends Exception{
    /**
     * Checked per class during deserialization; changing it rejects instances written with the old
     * value.
     */
    public static final long serialVersionUID = 24362461L;

    /**
     * Constructor de la clase Exception
     */
    public DatosNoCorrespondenException() {
    }

    /**
     * Constructor de la clase Exception
     * @param msg : mensaje personalizado definido por el desarrollador
     */
    public DatosNoCorrespondenException(String msg){
        super(msg);
    }
}
