package exception;

public class CorreoElectronicoException extends Exception{
    /**
     * Serialization compares this per class, so sharing the number with other exceptions is
     * harmless.
     */
    public static final long serialVersionUID = 24362461L;

    /**
     * Constructor de la clase Exception
     */
    public CorreoElectronicoException() {
    }

    /**
     * Constructor de la clase Exception
     * @param msg : mensaje personalizado definido por el desarrollador
     */
    public CorreoElectronicoException(String msg){
        super(msg);
    }
}
