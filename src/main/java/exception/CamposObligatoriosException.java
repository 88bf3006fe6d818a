package exception;

public class CamposObligatoriosException extends Exception{
    /**
     * Serialization compares this per class, so sharing the number with other exceptions is
     * harmless.
     */
    public static final long serialVersionUID = 24362461L;

    /**
     * Constructor de la clase Exception
     */
    public CamposObligatoriosException() {
    }

    /**
     * Constructor de la clase Exception
     * @param msg : Mensaje personalizado por el desarrollador
     */
    public CamposObligatoriosException(String msg){
        super(msg);
    }
}
