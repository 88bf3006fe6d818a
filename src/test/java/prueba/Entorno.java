package prueba;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;

import model.CertPathService;

import org.bouncycastle.util.encoders.Base64;

import persistencia.CrearTablasDao;
import persistencia.ImportarCertificadoDao;

/**
 * Entorno real de las pruebas: una base de datos nueva en su propio user.home
 * y la PKI de demostracion de stubs/pki.sh con su OCSP y su CRL en localhost.
 */
public class Entorno {

    public static final String CLAVE_P12 = "sofe1234";

    private static final File BASE = new File("target/entorno").getAbsoluteFile();
    private static final Set<String> creadas = new HashSet<String>();
    private static String iniciada;
    private static int homes;

    static {
        // Stops the OCSP and CRL servers still running from the last pki() call when the JVM
        // exits, even after a failed test.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                detenerPki();
            }
        });
    }

    /** Crea un user.home nuevo con las tablas de SOFE y lo deja en uso */
    public static File nuevoHome() throws Exception {
        // The home folder is numbered per call (home1, home2, ...) and emptied first, so each test
        // starts with new tables.
        File home = new File(BASE, "home" + (++homes));
        borrar(home);
        home.mkdirs();
        // Set before the tables are created so that they are created under the new home.
        System.setProperty("user.home", home.getPath());
        new CrearTablasDao().crearTablasDao();
        return home;
    }

    /** El keystore de la configuracion (parametros id 1): P11 = 0, P12 = 1 */
    public static void tipoKeystore(String valor) {
        new model.SofeBo().setConfiguracion(1, valor, "TIPO DE KEYSTORE (P11 = 0, P12 = 1)");
    }

    /**
     * Devuelve la PKI de ese nombre (la crea la primera vez) con su OCSP y su
     * CRL iniciados; la PKI "revocada" tiene el firmante revocado.
     */
    public static synchronized File pki(String nombre) throws Exception {
        File dir = new File(BASE, "pki-" + nombre);
        // add() gives false for a name already built in this JVM, so each PKI is created (and
        // revoked) only once and then reused.
        if (creadas.add(nombre)) {
            borrar(dir);
            script("pki.sh", "crear", dir.getPath(), CLAVE_P12);
            if (nombre.equals("revocada")) {
                script("pki.sh", "revocar", dir.getPath());
            }
        }
        // Only one PKI has its OCSP and CRL running at a time. Asking for the running one does
        // nothing; asking for another stops the running one first.
        if (!nombre.equals(iniciada)) {
            detenerPki();
            script("pki.sh", "iniciar", dir.getPath());
            // Recorded only after the start script succeeds, so a failed start leaves nothing
            // recorded as running.
            iniciada = nombre;
        }
        return dir;
    }

    /** Detiene el OCSP y la CRL de la PKI iniciada */
    public static synchronized void detenerPki() {
        if (iniciada != null) {
            try {
                script("pki.sh", "detener", new File(BASE, "pki-" + iniciada).getPath());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Cleared even when the stop script fails, so a later pki() call starts the servers
            // again.
            iniciada = null;
        }
    }

    /** Importa a la base de datos la raiz y el PSC de la PKI, como lo hace el Administrador De Certificados */
    public static void importarCA(File pki) throws Exception {
        for (String archivo : new String[] { "raiz.cer", "psc.cer" }) {
            importar(new CertPathService().obtenerRoot(new File(pki, archivo).getPath()));
        }
    }

    /** Importa a la base de datos un certificado de CA */
    public static void importar(X509Certificate c) throws Exception {
        // Keeps the CN value, e.g. "CN=Raiz,O=Demo" gives "Raiz"; a name with no CN is kept whole.
        String cn = c.getSubjectX500Principal().getName().replaceAll(".*CN=([^,]*).*", "$1");
        new ImportarCertificadoDao().insertarImportarCertificadoDao(new String(Base64.encode(c.getEncoded())),
                c.getSubjectDN().toString(), c.getSerialNumber().toString(),
                new java.sql.Date(c.getNotAfter().getTime()), c.getBasicConstraints(), cn);
    }

    /** Ejecuta un script de stubs/ y falla si no termina bien */
    public static String script(String nombre, String... args) throws Exception {
        String[] comando = new String[args.length + 2];
        comando[0] = "bash";
        comando[1] = new File("stubs", nombre).getAbsolutePath();
        System.arraycopy(args, 0, comando, 2, args.length);
        Process p = new ProcessBuilder(comando).redirectErrorStream(true).start();
        // Reads all output before waiting, so the script cannot block on a full pipe; stderr is
        // merged in so a failure message shows both.
        String salida = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) {
            throw new IOException(nombre + " " + String.join(" ", args) + " fallo:\n" + salida);
        }
        return salida;
    }

    public static void borrar(File f) throws IOException {
        if (f.isDirectory()) {
            for (File hijo : f.listFiles()) {
                borrar(hijo);
            }
        }
        Files.deleteIfExists(f.toPath());
    }
}
