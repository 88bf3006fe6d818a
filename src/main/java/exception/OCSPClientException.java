package exception;

public class OCSPClientException extends Exception {

    /**
     * Estatus revocado del certificado
     */
    public static final int ESTATUS_REVOCADO = 1;
    /**
     * Estatus desconocido del certificado
     */
    public static final int ESTATUS_DESCONOCIDO = 2;
    /**
     * Estatus no reconocido del certificado
     */
    public static final int ESTATUS_NO_RECONOCIDO = 3;
    /**
     * Error extrayendo url de OCSP
     */
    public static final int ERROR_EXTRAYENDO_URLOCSP = 4;
    /**
     * Error intentando conectarse a la OCSP
     */
    public static final int ERROR_DE_CONECCION = 5;
    /**
     * Error por parte del cliente OCSP
     */
    public static final int ERROR_EN_OCSPDRIVER = 6;
    /**
     * Mensaje descriptor del error capturado
     */
    private String MENSAJE;
    /**
     * Razon del error capturado
     */
    private int RAZON;

    /**
     * Constructor para una excepcion personalizada para la extension OCSPClient.
     * Lanzada cuando se intenta verificar el estatus de un certificado y se
     * obtiene un error.
     * @param razon Uno de los campos estaticos que representa la
     * razón del error.
     */
    public OCSPClientException(int razon) {
        // RAZON is stored whatever its value; codes outside 1 to 6 match no case and leave MENSAJE
        // null.
        this.RAZON = razon;
        // The superclass message is never set on this path; the text lives only in MENSAJE and
        // reaches callers through the getMessage override.
        switch (razon) {
            case ESTATUS_REVOCADO:
                MENSAJE = "El certificado esta revocado";
                break;
            case ESTATUS_DESCONOCIDO:
                MENSAJE = "El estatus del certificado es desconocido";
                break;
            case ESTATUS_NO_RECONOCIDO:
                MENSAJE = "El estatus del certificado no se reconoce";
                break;
            case ERROR_EXTRAYENDO_URLOCSP:
                MENSAJE = "Ha ocurrido un error al intentar recuperar la Url del OCSP para comprobar el certificado";
                break;
            case ERROR_DE_CONECCION:
                MENSAJE = "Ha ocurrido un error al intentar realizar la conexion con el OCSP";
                break;
            case ERROR_EN_OCSPDRIVER:
                MENSAJE = "Ha ocurrido un error con el driver OCSP";
                break;
        }
    }

    private OCSPClientException(String mensaje) {
        super(mensaje);
    }

    /**
     * Retorna el codigo del error
     * @return Entero con el valor que identifica al error.
     */
    public int getRazon() {
        // Compare the result against the ESTATUS_ and ERROR_ constants; any int passed to the
        // constructor comes back unchanged.
        return this.RAZON;
    }

    /**
     * Retorna el mensaje descriptor del error
     * @return Cadena con la descripcion del error.
     */
    public @Override
    String getMessage() {
        // Returns MENSAJE rather than the superclass message, so it is null for an unrecognised
        // code.
        return this.MENSAJE;
    }
}
