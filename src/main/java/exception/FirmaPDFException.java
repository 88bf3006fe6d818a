package exception;

import java.util.logging.Level;
import java.util.logging.Logger;

public class FirmaPDFException extends Exception {

    /**
     * Constructor de la clase Exception Automaticamente ejecuta a la superclase
     */
    public FirmaPDFException() {
    }

    /**
     * Constructor de la clase Exception
     * @param msj
     */
     public FirmaPDFException(String msj) {
        super(msj);
    }

    /**
     * Constructor de la clase Exception
     * 
     * @param e Exception : excepcion capturada
     */
    public FirmaPDFException(Exception e) {
        // The message keeps only the text of e; e is not attached as cause, so getCause returns
        // null.
        super("Error en la generaci\u00f3n de la firma: [" + e.getMessage() + "]");
        // Reads stack frames 0 to 3 of e, so e must be non-null and carry at least four frames,
        // otherwise this constructor throws instead of completing.
        log("Error en la generaci\u00f3n de la firma: " + e.getClass().getName() + " -> " + e.getLocalizedMessage() + "] -> [" + e.getStackTrace()[0] + "] -> " + e.getMessage());
        log("Error en la generaci\u00f3n de la firma: " + e.getClass().getName() + " -> " + e.getLocalizedMessage() + "] -> [" + e.getStackTrace()[1] + "] -> " + e.getMessage());
        log("Error en la generaci\u00f3n de la firma: " + e.getClass().getName() + " -> " + e.getLocalizedMessage() + "] -> [" + e.getStackTrace()[2] + "] -> " + e.getMessage());
        log("Error en la generaci\u00f3n de la firma: " + e.getClass().getName() + " -> " + e.getLocalizedMessage() + "] -> [" + e.getStackTrace()[3] + "] -> " + e.getMessage());
    }

    /**
     * Logea sobre el logger de la clase
     *
     * @param msj : mensaje a loguear
     */
    private void log(String msj) {
        // Logs at INFO under the SOFEServiceException logger name, so both classes share one
        // logger configuration.
        Logger.getLogger(SOFEServiceException.class.getName()).log(Level.INFO, msj);
    }

}
