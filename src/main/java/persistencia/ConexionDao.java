/*
 * Opens a SQLite database file named .sofe.db in the user's home directory, picking the path
 * separator from the first five characters of the os.name property. The connection is kept in a
 * static field shared by every instance, so callers such as ConfiguracionDao call abrirConexion,
 * then use ConexionDao.conn directly, and finish with cerrarConexion.
 */
package persistencia;

import exception.SistemaOperativoNoSoportadoException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class ConexionDao {

    public String os = null;
    public static Connection conn = null;
    private String nombreDB = ".sofe.db";
    private String ruta = System.getProperty("user.home");
    private String rutaDB = null;

    public ConexionDao() {

        // Keeps five characters, so "Linux" stays "Linux" and "Windows 10" becomes "Windo"; a name
        // shorter than five characters makes substring throw.
        os = System.getProperty("os.name").substring(0, 5);
    }

    public Connection abrirConexion() throws SistemaOperativoNoSoportadoException {

        try {

            // Loads the SQLite driver class so DriverManager can resolve the jdbc:sqlite: URL.
            Class.forName("org.sqlite.JDBC");

            if (os.equals("Linux")) {

                rutaDB = ruta + "/" + nombreDB;

                conn = DriverManager.getConnection("jdbc:sqlite:" + rutaDB);

            } else if (os.equals("Windo")) {

                rutaDB = ruta + "\\" + nombreDB;

                conn = DriverManager.getConnection("jdbc:sqlite:" + rutaDB);

            } else {

                System.out.println("Sistema operativo no soportado");

                // Neither catch below handles this exception, so it reaches the caller.
                throw new SistemaOperativoNoSoportadoException("Sistema operativo no soportado: " + os);
            }

        } 
        catch (ClassNotFoundException ex) {

            ex.printStackTrace();

        } 
        catch (SQLException ex) {

            ex.printStackTrace();
        }

        // After a driver or SQL failure this returns whatever conn already held, null if nothing
        // was ever opened.
        return conn;
    }

    public void cerrarConexion() {

        if (conn != null) {

            try {
                conn.close();

            } 
            catch (SQLException ex) {

                ex.printStackTrace();
            }
        }
    }
}
