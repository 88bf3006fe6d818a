package beans;

/**
 * Esta clase almacena un registro de la tabla parametros.
 */
public class ConfiguracionBean {

    private int id;
    private String valor;
    private String desc;

    public void setId(int id) {
        this.id = id;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
