package beans;

import java.util.Date;

/**
 * Esta clase almacena un registro de la tabla certificado: un certificado de
 * una autoridad de certificacion (raiz, nivel 2, o PSC, nivel 1) en Base64.
 */
public class ImportarCertificadoBean {

    private int id;
    private String data;
    private String subject;
    private String serial;
    private Date fechacaduca;
    private int nivel;
    private String cn;

    public void setId(int id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setFechacaduca(Date fechacaduca) {
        this.fechacaduca = fechacaduca;
    }

    public int getNivel() {
        return nivel;
    }

    public void setNivel(int nivel) {
        this.nivel = nivel;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }
}
