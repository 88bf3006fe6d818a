/*
 * SUSTITUTO del navegador (LiveConnect): no es el paquete real de Netscape/Oracle.
 * Representa la ventana de la pagina, sus formularios y sus campos, tal como los
 * lee navegador.Navegador de un archivo HTML. Solo tiene los miembros que usan
 * los applets de SOFE: getWindow, eval, getMember y setMember.
 */
package netscape.javascript;

import java.applet.Applet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JSObject {

    /** Ventana de la pagina de cada applet abierto por el navegador sustituto */
    private static final Map<Applet, JSObject> ventanas = new HashMap<Applet, JSObject>();

    private static final Pattern FORMULARIO = Pattern.compile("\\s*document\\.forms\\[(\\d+)\\]\\s*");

    /** Nombre del objeto: el del campo, o "window" / "form" */
    private final String nombre;
    /** Ventana a la que pertenece el objeto */
    private final JSObject ventana;
    /** Formularios de la ventana (solo en la ventana) */
    private final List<JSObject> formularios = new ArrayList<JSObject>();
    /** Miembros: campos de un formulario, o "value" de un campo */
    private final Map<String, Object> miembros = new LinkedHashMap<String, Object>();

    private JSObject(String nombre, JSObject ventana) {
        this.nombre = nombre;
        this.ventana = ventana == null ? this : ventana;
    }

    /** Crea la ventana de una pagina */
    public static JSObject crearVentana() {
        return new JSObject("window", null);
    }

    /** Agrega un formulario vacio a la ventana */
    public JSObject agregarFormulario() {
        JSObject formulario = new JSObject("form", ventana);
        ventana.formularios.add(formulario);
        return formulario;
    }

    /** Agrega un campo con su valor al formulario */
    public void agregarCampo(String nombreCampo, String valor) {
        JSObject campo = new JSObject(nombreCampo, ventana);
        campo.miembros.put("value", valor);
        miembros.put(nombreCampo, campo);
    }

    /** Asocia la ventana de la pagina con su applet */
    public static void registrarVentana(Applet applet, JSObject ventana) {
        ventanas.put(applet, ventana);
    }

    public static JSObject getWindow(Applet applet) throws JSException {
        JSObject ventana = ventanas.get(applet);
        if (ventana == null) {
            throw new JSException("El applet no esta en una pagina");
        }
        return ventana;
    }

    /** Como LiveConnect: un miembro que la pagina no tiene es "undefined" */
    public Object getMember(String nombreMiembro) throws JSException {
        Object valor = miembros.get(nombreMiembro);
        return valor == null ? "undefined" : valor;
    }

    /** Cambia un miembro; el valor que el applet escribe en un campo se imprime como nombre=valor */
    public void setMember(String nombreMiembro, Object valor) throws JSException {
        miembros.put(nombreMiembro, valor);
        if ("value".equals(nombreMiembro)) {
            // A browser's JSObject only changes the page. Printing name=value is done only by this
            // stub.
            System.out.println(nombre + "=" + valor);
        }
    }

    /** Solo resuelve document.forms[i]; cualquier otro script se imprime, no se ejecuta */
    public Object eval(String script) throws JSException {
        // A browser runs any script here. This stub only resolves document.forms[i]; any other
        // script is printed and gives null.
        Matcher m = FORMULARIO.matcher(script);
        if (m.matches()) {
            int indice = Integer.parseInt(m.group(1));
            return indice < ventana.formularios.size() ? ventana.formularios.get(indice) : null;
        }
        System.out.println("eval: " + script);
        return null;
    }

    @Override
    public String toString() {
        return "[object " + nombre + "]";
    }
}
