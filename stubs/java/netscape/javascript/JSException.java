/*
 * SUSTITUTO del navegador (LiveConnect): no es el paquete real de Netscape/Oracle.
 * Excepcion de JavaScript con solo los miembros que usan los applets de SOFE.
 */
package netscape.javascript;

public class JSException extends RuntimeException {

    public JSException(String mensaje) {
        super(mensaje);
    }
}
