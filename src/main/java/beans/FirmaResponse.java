package beans;

import java.security.KeyStore;

/**
 * Esta clase contiene la respuesta de la carga del keystore: el estatus del
 * proceso, el mensaje para el usuario y el keystore cargado.
 */
public class FirmaResponse {

    /**
     * Estatus: el keystore fue cargado correctamente.
     */
    public static final int VALIDO = 0;

    /**
     * Estatus: ocurrio un error, el mensaje indica la razon.
     */
    public static final int ERROR = 1;

    /**
     * Estatus: el proceso fue cancelado por el usuario.
     */
    public static final int CANCELAR = 2;

    private int status;
    private String mensaje;
    private KeyStore keystore;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public void setKeystore(KeyStore keystore) {
        this.keystore = keystore;
    }
}
