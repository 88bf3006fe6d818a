package exception;

public class CamposVaciosException extends Exception{
    /**
     * Checked per class during deserialization; changing it rejects instances written with the old
     * value.
     */
    public static final long serialVersionUID = 24362461L;

    /**
     * Constructor de la clase Exception
     */
    public CamposVaciosException() {
    }

    /**
     * Constructor de la clase Exception
     * @param msg : mensaje personalizado definido por el desarrollador
     */
    public CamposVaciosException(String msg){
        super(msg);
    }
}
