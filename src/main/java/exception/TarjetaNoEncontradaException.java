package exception;

public class TarjetaNoEncontradaException extends Exception{
    
    /**
     * Serialization compares this value per class, so sharing the number with other exceptions is
     * harmless.
     */
    public static final long serialVersionUID = 24362467L;

    /**
     * Constructor de la clase Exception
     */
    public TarjetaNoEncontradaException() {
    }

    /**
     * Constructor de la clase Exception
     * @param msg : mensaje personalizado definido por el desarrollador
     */
    public TarjetaNoEncontradaException(String msg){
        super(msg);
    }
}
