/*
 * Mutable holder with one getter and one setter per field. Each setter stores its argument as
 * given, with no checks or conversion, and each getter returns it unchanged. Nothing is computed
 * here, so every value is whatever the last setter call wrote. Fields never set keep the Java
 * defaults: null for the strings and the array, and 0 for the int fields. No call order is
 * required.
 */
package beans;

/**
 * Esta clase almacena los datos de la firma de PDF leidos del formulario:
 * el servidor SFTP, las rutas, los datos de la firma y la posicion de la imagen.
 */
public class ConfiguracionPdfBean {

    /**
     * Array reference shared with whoever called setArchivos: neither the setter nor the getter
     * copies it, so writes into the array by either side are visible to the other.
     */
    private String[] archivos;
    private String userFTP;
    private String passwordFTP;
    private String serverFTP;
    /**
     * Any int is accepted, including 0, negative values or values above 65535; a bean never given
     * a port reports 0.
     */
    private int puertoFTP;
    private String rutaOrigenFTP;
    private String rutaDestinoFTP;
    private String passwordPDF;
    private String razon;
    private String ubicacion;
    private String mailContacto;
    private String rutaImagen;
    /**
     * Stored without a check against any page count, so 0 or a negative number passes through
     * unchanged.
     */
    private int pagina;
    /**
     * Any int is accepted; this class defines no set of allowed values for it.
     */
    private int tipoFirma;
    /**
     * pX, pY, pW and pH are independent ints with no range check and no relation enforced between
     * them, so zero or negative values are kept as given.
     */
    private int pX;
    private int pY;
    private int pW;
    private int pH;

    public String[] getArchivos() {
        return archivos;
    }

    public void setArchivos(String[] archivos) {
        this.archivos = archivos;
    }

    public String getUserFTP() {
        return userFTP;
    }

    public void setUserFTP(String userFTP) {
        this.userFTP = userFTP;
    }

    public String getPasswordFTP() {
        return passwordFTP;
    }

    public void setPasswordFTP(String passwordFTP) {
        this.passwordFTP = passwordFTP;
    }

    public String getServerFTP() {
        return serverFTP;
    }

    public void setServerFTP(String serverFTP) {
        this.serverFTP = serverFTP;
    }

    public int getPuertoFTP() {
        return puertoFTP;
    }

    public void setPuertoFTP(int puertoFTP) {
        this.puertoFTP = puertoFTP;
    }

    public String getRutaOrigenFTP() {
        return rutaOrigenFTP;
    }

    public void setRutaOrigenFTP(String rutaOrigenFTP) {
        this.rutaOrigenFTP = rutaOrigenFTP;
    }

    public String getRutaDestinoFTP() {
        return rutaDestinoFTP;
    }

    public void setRutaDestinoFTP(String rutaDestinoFTP) {
        this.rutaDestinoFTP = rutaDestinoFTP;
    }

    public String getPasswordPDF() {
        return passwordPDF;
    }

    public void setPasswordPDF(String passwordPDF) {
        this.passwordPDF = passwordPDF;
    }

    public String getRazon() {
        return razon;
    }

    public void setRazon(String razon) {
        this.razon = razon;
    }

    public String getUbicacion() {
        return ubicacion;
    }

    public void setUbicacion(String ubicacion) {
        this.ubicacion = ubicacion;
    }

    public String getMailContacto() {
        return mailContacto;
    }

    public void setMailContacto(String mailContacto) {
        this.mailContacto = mailContacto;
    }

    public String getRutaImagen() {
        return rutaImagen;
    }

    public void setRutaImagen(String rutaImagen) {
        this.rutaImagen = rutaImagen;
    }

    public int getPagina() {
        return pagina;
    }

    public void setPagina(int pagina) {
        this.pagina = pagina;
    }

    public int getTipoFirma() {
        return tipoFirma;
    }

    public void setTipoFirma(int tipoFirma) {
        this.tipoFirma = tipoFirma;
    }

    public int getpX() {
        return pX;
    }

    public void setpX(int pX) {
        this.pX = pX;
    }

    public int getpY() {
        return pY;
    }

    public void setpY(int pY) {
        this.pY = pY;
    }

    public int getpW() {
        return pW;
    }

    public void setpW(int pW) {
        this.pW = pW;
    }

    public int getpH() {
        return pH;
    }

    public void setpH(int pH) {
        this.pH = pH;
    }
}
