package model;

import java.util.Base64;

/**
 * Codificador y decodificador Base64 estandar (RFC 4648) usado para la firma
 * electronica y el certificado del firmante.
 */
public class Base64Coder {

    /**
     * Codifica un arreglo de bytes en Base64.
     * @param datos bytes a codificar
     * @return caracteres en Base64
     */
    public static char[] encode(byte[] datos) {
        return Base64.getEncoder().encodeToString(datos).toCharArray();
    }

    /**
     * Decodifica una cadena en Base64.
     * @param cadena texto en Base64
     * @return bytes decodificados
     */
    public static byte[] decode(String cadena) {
        return Base64.getDecoder().decode(cadena);
    }
}
