package exception;

public class SistemaOperativoNoSoportadoException extends Exception {
    /**
     * Serialization compares this value per class, so sharing the number with other exceptions is
     * harmless.
     */
    public static final long serialVersionUID = 24362467L;
    
    /**
     * Constructor de la clase Exception
     */
    public SistemaOperativoNoSoportadoException() {
    }

    /**
     * Constructor de la clase Exception
     * @param msg : mensaje personalizado definido por el desarrollador
     */
    public SistemaOperativoNoSoportadoException(String msg){
        super(msg);
    }
}
