package exception;

public class DispositivoNoEncontradoException extends Exception{
    /**
     * Serialization compares this value per class, so sharing the number with other exceptions is
     * harmless.
     */
    public static final long serialVersionUID = 24362461L;

    /**
     * Constructor de la clase Exception
     */
    public DispositivoNoEncontradoException() {
    }

    /**
     * Constructor de la clase Exception
     * @param msg : mensaje personalizado definido por el desarrollador
     */
    public DispositivoNoEncontradoException(String msg){
        super(msg);
    }
}
