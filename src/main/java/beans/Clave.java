package beans;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

/**
 * Esta clase es el contenedor de las Claves: almacena la clave privada, la clave
 * publica, el alias y el certificado asociados, con sus metodos get y set.
 */
public class Clave {

    /**
     * Clave privada que pertenece al cliente del certificado.
     */
    private PrivateKey privada;

    /**
     * Clave publica contenida en el certificado.
     */
    private PublicKey publica;


    /**
     * De identificador para el almacén donde se guarda la clave.
     */
    private String alias;

    /**
     * Certificado contenido en la clave.
     */
    private X509Certificate certificado;


    /**
     * Metodo Set de la clave privada.
     * @param privada
     */
    public void setPrivada(PrivateKey privada) {
        // Any value is accepted, including null. Nothing here checks that the private key, public
        // key and certificate belong together.
        this.privada = privada;
    }

    /**
     *  Metodo Get de la clave privada.
     * @return PrivateKey
     */
    public PrivateKey getPrivada() {
        return privada;
    }


    /**
     * Metodo Set de la clave publica que pertenece al cliente del certificado.
     * @param publica
     */
    public void setPublica(PublicKey publica) {
        this.publica = publica;
    }


    /**
     * Metodo Get de la clave publica que pertenece al cliente del certificado.
     * @return PublicKey
     */
    public PublicKey getPublica() {
        // Returns null when the key was never set. Unlike the other beans, there is no
        // NO_DISPONIBLE fallback.
        return publica;
    }

    /**
     * Metodo Set que realiza la asignación del alias que hara de identificador para el almacén donde se guarda la clave.
     * @param alias
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Metodo Get de el alias que hara de identificador para el almacén donde se guarda la clave.
     * @return
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Metodo Get el cual obtiene el certificado en formato X.509.
     * @return
     */
    public X509Certificate getCertificado() {
        // Returns null if setCertificado was never called.
        return certificado;
    }

    /**
     * Metodo Set el cual realiza la asignacion del certificado en formato X.509.
     * @param certificado
     */
    public void setCertificado(X509Certificate certificado) {
        this.certificado = certificado;
    }
}
