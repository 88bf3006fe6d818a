/*
 * Answers a program's modal Swing dialogs from a test thread, the way a user would. Each public
 * method first calls esperar, which polls every showing window on the event thread until it finds
 * a JOptionPane or JFileChooser, or a window with a given title, that it has not returned before.
 * The method then fills in and accepts that dialog on the event thread. The atendidos set is
 * shared by all calls, so each dialog is answered only once.
 */
package prueba;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Responde desde la prueba, como lo haria el usuario, los mensajes modales
 * (JOptionPane y JFileChooser) que muestra el programa.
 */
public class Dialogos {

    /**
     * Holds every window and component that esperar has already returned, compared by identity
     * rather than equals. Entries are never removed, so a dialog that is still closing is not
     * picked up a second time.
     */
    private static final Set<Object> atendidos = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

    /**
     * Espera el siguiente JOptionPane visible, escribe los textos en sus campos
     * de texto (en orden) y presiona el boton de opcion numero indiceBoton.
     * @return el texto del mensaje
     */
    public static String responder(final int indiceBoton, final String... textos) throws Exception {
        // Blocks until a JOptionPane appears that no earlier call has taken.
        final JOptionPane pane = (JOptionPane) esperar(JOptionPane.class);
        final AtomicReference<String> mensaje = new AtomicReference<String>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The message is read before any button is clicked, so the text is captured while
                // the pane is still intact.
                mensaje.set(texto(pane.getMessage()));
                // Fields are matched to textos in depth-first order. Passing more texts than there
                // are fields makes get fail, and invokeAndWait rethrows that failure wrapped.
                List<JTextComponent> campos = buscar(pane, JTextComponent.class);
                for (int i = 0; i < textos.length; i++) {
                    campos.get(i).setText(textos[i]);
                }
                for (Container area : buscar(pane, Container.class)) {
                    // The option buttons are found by the name the pane's UI gives their panel.
                    // indiceBoton counts those buttons in container order, and aceptar passes 0.
                    if ("OptionPane.buttonArea".equals(area.getName())) {
                        buscar(area, JButton.class).get(indiceBoton).doClick();
                    }
                }
            }
        });
        // invokeAndWait has already returned, so the message was set on the event thread before
        // this read.
        return mensaje.get();
    }

    /** Acepta el siguiente mensaje y devuelve su texto */
    public static String aceptar() throws Exception {
        return responder(0);
    }

    /** Elige la opcion numero indice de la lista del siguiente JOptionPane y la acepta */
    public static void elegir(final int indice) throws Exception {
        final JOptionPane pane = (JOptionPane) esperar(JOptionPane.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // This only works for a pane that was shown with a list of choices. The input
                // value is set before the value, so it is already in place when the OK value ends
                // the dialog.
                pane.setInputValue(pane.getSelectionValues()[indice]);
                pane.setValue(JOptionPane.OK_OPTION);
            }
        });
    }

    /** Elige el archivo en el siguiente JFileChooser visible */
    public static void elegirArchivo(final File archivo) throws Exception {
        final JFileChooser selector = (JFileChooser) esperar(JFileChooser.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // approveSelection closes the chooser as if the user had pressed its approve
                // button.
                selector.setSelectedFile(archivo);
                selector.approveSelection();
            }
        });
    }

    /** Espera una ventana visible con el titulo dado */
    public static Window esperarVentana(final String titulo) throws Exception {
        // A title only matches a Frame or a Dialog, so the result can always be cast to Window.
        return (Window) esperar(titulo);
    }

    /**
     * buscado is either a window title (String) or a component Class. With a 60000 ms limit and a
     * 100 ms pause between passes, there are roughly 600 scans before it fails.
     */
    private static Object esperar(final Object buscado) throws Exception {
        long limite = System.currentTimeMillis() + 60000;
        final AtomicReference<Object> encontrado = new AtomicReference<Object>();
        while (System.currentTimeMillis() < limite) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    for (Window w : Window.getWindows()) {
                        if (!w.isShowing()) {
                            continue;
                        }
                        if (buscado instanceof String) {
                            // Every new window with this title is marked as taken during the pass,
                            // and the last one found is returned.
                            if (buscado.equals(titulo(w)) && !atendidos.contains(w)) {
                                atendidos.add(w);
                                encontrado.set(w);
                            }
                            continue;
                        }
                        // Takes the first untaken match in depth-first order. The return ends the
                        // whole pass, so later windows are not marked.
                        for (Object c : buscar(w, (Class<?>) buscado)) {
                            if (!atendidos.contains(c)) {
                                atendidos.add(c);
                                encontrado.set(c);
                                return;
                            }
                        }
                    }
                }
            });
            if (encontrado.get() != null) {
                return encontrado.get();
            }
            Thread.sleep(100);
        }
        // Ends the test with the title or class that never showed up.
        throw new AssertionError("No aparecio " + buscado);
    }

    /**
     * Any other kind of window gets null, and a null title never matches.
     */
    private static String titulo(Window w) {
        if (w instanceof java.awt.Frame) {
            return ((java.awt.Frame) w).getTitle();
        }
        return w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle() : null;
    }

    /** Textos de los JLabel de un contenedor */
    public static String textos(Container contenedor) {
        // Produces one line per label, in depth-first order, and each line ends with a newline.
        StringBuilder sb = new StringBuilder();
        for (JLabel etiqueta : buscar(contenedor, JLabel.class)) {
            sb.append(etiqueta.getText()).append('\n');
        }
        return sb.toString();
    }

    private static String texto(Object mensaje) {
        // An array message is flattened recursively, one element per line. A JLabel gives its
        // text, and anything else gives String.valueOf, so null becomes "null".
        if (mensaje instanceof Object[]) {
            StringBuilder sb = new StringBuilder();
            for (Object o : (Object[]) mensaje) {
                sb.append(texto(o)).append('\n');
            }
            return sb.toString();
        }
        return mensaje instanceof JLabel ? ((JLabel) mensaje).getText() : String.valueOf(mensaje);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> buscar(Component raiz, Class<T> tipo) {
        List<T> lista = new ArrayList<T>();
        // The root is included when it matches. For example, searching a JOptionPane for Container
        // returns the pane itself first, then its descendants in pre-order.
        if (tipo.isInstance(raiz)) {
            lista.add((T) raiz);
        }
        if (raiz instanceof Container) {
            for (Component hijo : ((Container) raiz).getComponents()) {
                lista.addAll(buscar(hijo, tipo));
            }
        }
        return lista;
    }
}
