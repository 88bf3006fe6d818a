/*
 * SUSTITUTO del navegador web: ningun navegador actual ejecuta applets.
 * Abre una pagina HTML, crea el applet de su etiqueta <applet code width height>
 * con sus <param name value>, arma los <form> con sus <input name value> para
 * netscape.javascript.JSObject, y muestra el applet en una ventana (init y start).
 * Los campos que el applet escribe se imprimen en la salida estandar (nombre=valor).
 */
package navegador;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;

public class Navegador {

    private static final Pattern ETIQUETA = Pattern.compile("<(applet|param|form|/form|input)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATRIBUTO = Pattern.compile("(\\w+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    /**
     * Abre la pagina y devuelve su applet ya iniciado y visible.
     * @param pagina archivo HTML
     */
    public static Applet abrir(File pagina) throws Exception {
        String html = new String(Files.readAllBytes(pagina.toPath()), StandardCharsets.UTF_8);
        final Map<String, String> parametros = new HashMap<String, String>();
        Map<String, String> applet = null;
        JSObject ventana = JSObject.crearVentana();
        JSObject formulario = null;

        Matcher m = ETIQUETA.matcher(html);
        while (m.find()) {
            String etiqueta = m.group(1).toLowerCase();
            Map<String, String> atributos = leerAtributos(m.group(2));
            if (etiqueta.equals("applet")) {
                applet = atributos;
            } else if (etiqueta.equals("param")) {
                parametros.put(atributos.get("name"), atributos.get("value"));
            } else if (etiqueta.equals("form")) {
                formulario = ventana.agregarFormulario();
            } else if (etiqueta.equals("/form")) {
                formulario = null;
            } else if (formulario != null && atributos.containsKey("name")) {
                String valor = atributos.get("value");
                formulario.agregarCampo(atributos.get("name"), valor == null ? "" : valor);
            }
        }
        if (applet == null) {
            throw new IllegalArgumentException("La pagina no tiene <applet>: " + pagina);
        }

        String clase = applet.get("code").replaceAll("\\.class$", "");
        final Applet instancia = (Applet) Class.forName(clase).getDeclaredConstructor().newInstance();
        final URL base = pagina.getAbsoluteFile().getParentFile().toURI().toURL();
        instancia.setStub(new AppletStub() {
            // Always true in this stub. A browser's stub reports false before start and after
            // stop, and this stub never calls stop or destroy.
            public boolean isActive() {
                return true;
            }
            public URL getDocumentBase() {
                return base;
            }
            // Same URL as the document base, the page's folder; a browser takes the code base from
            // the applet tag's codebase attribute when present.
            public URL getCodeBase() {
                return base;
            }
            public String getParameter(String nombre) {
                return parametros.get(nombre);
            }
            // Null in this stub, so Applet.getAppletContext gives null, unlike a browser, which
            // supplies a context for showDocument, getApplet and showStatus.
            public AppletContext getAppletContext() {
                return null;
            }
            public void appletResize(int ancho, int alto) {
                instancia.setSize(ancho, alto);
            }
        });
        JSObject.registrarVentana(instancia, ventana);
        instancia.setSize(Integer.parseInt(applet.get("width")), Integer.parseInt(applet.get("height")));

        final String titulo = pagina.getName();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JFrame marco = new JFrame(titulo);
                marco.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                marco.getContentPane().setLayout(null);
                marco.getContentPane().add(instancia);
                marco.getContentPane().setPreferredSize(instancia.getSize());
                instancia.init();
                instancia.start();
                marco.pack();
                marco.setVisible(true);
            }
        });
        return instancia;
    }

    private static Map<String, String> leerAtributos(String texto) {
        Map<String, String> atributos = new HashMap<String, String>();
        Matcher m = ATRIBUTO.matcher(texto);
        while (m.find()) {
            String valor = m.group(3) != null ? m.group(3) : m.group(4) != null ? m.group(4) : m.group(5);
            atributos.put(m.group(1).toLowerCase(), valor.replace("&quot;", "\"").replace("&lt;", "<")
                    .replace("&gt;", ">").replace("&amp;", "&"));
        }
        return atributos;
    }

    public static void main(String[] args) throws Exception {
        abrir(new File(args[0]));
    }
}
