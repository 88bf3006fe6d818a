package beans;

import java.security.cert.X509Certificate;

/**
 * Esta clase almacena la informacion del sujeto de un certificado X.509.
 * Los metodos get retornan el valor NO_DISPONIBLE cuando el atributo
 * correspondiente no ha sido asignado.
 */
public final class Certificado {
    /**
     * Nombre comun identificador el cliente asociado al certificado.
     */
    private String nombreComun;

    /**
     * Organización Operativa
     */
    private String organizacion;


    /*
    * Unidad organizacional asociada al certificado.
    */
    private String unidadOrganizativa;


    /**
     * Fecha de emision del certificado.
     */
    private String emitido;

    /**
     * Fecha de caducidad para el certificado.
     */
    private String expira;

    /**
     * Número serial único del certificado.
     */
    private String numeroSerial;


    /**
     * Casilla de correo electrónico del cliente.
     */
    private String correoElectronico;

    /**
     * Ubicación de la institución
     */
    private String localizacion;


    /**
     * País donde se alberga.
     */
    private String pais;

    /**
     * Valor retornado por los metodos get cuando el atributo no esta asignado.
     */
    private String NO_DISPONIBLE = "No Disponible";


    /**
     * Constructor que recibe como parametro un certificado X.509 y separa el
     * nombre del sujeto (getSubjectDN) en sus atributos (CN, OU, O, entre otros),
     * almacenando cada valor reconocido en este objeto.
     * 
     * @param certificadoX509 
     */
    public Certificado(X509Certificate certificadoX509) {
        //Se almacena la información del certificado
        String subject = certificadoX509.getSubjectDN().getName();
        System.out.println("subject= " + subject);

        //Se procede a separar la información y almacenarla en un vector
        String[] tokens = subject.split(",");


        //Se procede con un ciclo for a realizar la busqueda en ese vector
        for (int i = 0; i < tokens.length; i++) {

            //Se separa el atributo de su valor usando el simbolo =
            String[] tokensInternos = tokens[i].split("=");

            //Fragmentos sin "=" (por ejemplo, una coma dentro de un valor) se ignoran
            if (tokensInternos.length < 2) {
                // An empty value such as "CN=" also lands here, because split drops trailing empty
                // strings and leaves a single element.
                continue;
            }

            //En el primer caso se refiere al nombre del atributo
            String atributo = tokensInternos[0].trim();
            //En el segundo caso se refiere a la información ya en si misma, el contenido.
            String valor = tokensInternos[1].trim();

            //Para realizar el switch llamamos a atributo, el cual es el parametro de la info.
            switch (atributo) {
            // Attribute names match exactly and case-sensitively after trim. For example,
            // "CN=Prueba, OU=Sistemas, C=EC" sets nombreComun "Prueba", unidadOrganizativa
            // "Sistemas" and pais "EC". Only the text between the first and second "=" is kept, so
            // "CN=a=b" gives "a".
            case "C":
                setPais(valor);
                break;
            case "O":
                setOrganizacion(valor);
                break;
            case "OU":
                setUnidadOrganizativa(valor);
                break;
            case "CN":
                setNombreComun(valor);
                break;
            case "L":
                setLocalizacion(valor);
                break;
            // E and EMAILADDRESS fill the same field. When a subject repeats an attribute, the
            // last occurrence overwrites the earlier ones.
            case "E":
                setCorreoElectronico(valor);
                break;
            case "EMAILADDRESS":
                setCorreoElectronico(valor);
                break;
            case "SERIALNUMBER":
                setNumeroSerial(valor);
                break;
            // Attributes not listed, such as ST, are dropped silently.
            default:
                break;
            }
        }

    }


    /**
     * @return la informacion del CN
     */
    public String getNombreComun() {
        // Only null maps to NO_DISPONIBLE. An empty string that was set is returned as is.
        return nombreComun == null ? NO_DISPONIBLE : nombreComun;
    }

    public void setNombreComun(String nombreComun) {
        this.nombreComun = nombreComun;
    }


    /**
     * @return la informacion de la Organización Operativa (O)
     */
    public String getOrganizacion() {
        return organizacion == null ? NO_DISPONIBLE : organizacion;
    }

    public void setOrganizacion(String organizacion) {
        this.organizacion = organizacion;
    }

    
    /**
     * @return la informacion de la Organización unidad organizativa (OU)
     */
    public String getUnidadOrganizativa() {
        return unidadOrganizativa == null ? NO_DISPONIBLE : unidadOrganizativa;
    }

    public void setUnidadOrganizativa(String unidadOrganizativa) {
        this.unidadOrganizativa = unidadOrganizativa;
    }

    
    /**
     * @return la informacion de la Fecha de emision del certificado (emitido)
     */
    public String getEmitido() {
        // The constructor never fills emitido or expira, so they read as NO_DISPONIBLE until their
        // setters are called.
        return emitido == null ? NO_DISPONIBLE : emitido;
    }

    public void setEmitido(String emitido) {
        this.emitido = emitido;
    }

    
    /**
     * @return la informacion de la Fecha de caducidad para el certificado (vencerá).
     */
    public String getExpira() {
        return expira == null ? NO_DISPONIBLE : expira;
    }

    public void setExpira(String expira) {
        this.expira = expira;
    }

    
    /**
     * @return la informacion correspondiente al Número serial unico del certificado.
     */
    public String getNumeroSerial() {
        return numeroSerial == null ? NO_DISPONIBLE : numeroSerial;
    }

    public void setNumeroSerial(String numeroSerial) {
        this.numeroSerial = numeroSerial;
    }

    
    /**
     * @return la informacion del correo electronico del cliente.
     */
    public String getCorreoElectronico() {
        return correoElectronico == null ? NO_DISPONIBLE : correoElectronico;
    }

    public void setCorreoElectronico(String correoElectronico) {
        this.correoElectronico = correoElectronico;
    }

    
    /**
     * @return la informacion de la Ubicación de la institución (L)
     */
    public String getLocalizacion() {
        return localizacion == null ? NO_DISPONIBLE : localizacion;
    }

    public void setLocalizacion(String localizacion) {
        this.localizacion = localizacion;
    }


    /**
     * @return la informacion del Pais donde se encuentra la institución (C)
     */
    public String getPais() {
        return pais == null ? NO_DISPONIBLE : pais;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }
}
