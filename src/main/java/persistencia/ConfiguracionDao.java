/*
 * Reads and updates rows of the parametros table through the static SQLite connection held by
 * ConexionDao. Each method creates a new ConexionDao, opens it, reads ConexionDao.conn, and closes
 * the statement and connection before returning. The statement sits in a static field shared by
 * all instances. The list reader returns beans ordered by id, the single reader looks up one value
 * by id, and the two writers set valor by id, the bulk one mapping list positions to ids 1, 2, 3
 * and so on.
 */
package persistencia;

import beans.ConfiguracionBean;

import exception.SistemaOperativoNoSoportadoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class ConfiguracionDao {

    /**
     * Replaced on each call; its cerrarConexion closes the shared static connection.
     */
    ConexionDao sqlconexion = null;
    private static Statement stat = null;

    /**
     * Fills one ConfiguracionBean per row, reading columns by position: 1 is id, 2 is valor, 3 is
     * the description.
     */
    public ArrayList getconfiguracionDao() throws Exception {

        ResultSet rs = null;
        ArrayList<ConfiguracionBean> lst_conf = new ArrayList<ConfiguracionBean>();

        try {
            sqlconexion = new ConexionDao();
            sqlconexion.abrirConexion();
            // Valid only because abrirConexion has just set the static connection.
            stat = ConexionDao.conn.createStatement();
            String Query = "SELECT * FROM parametros ORDER BY id ASC";
            rs = stat.executeQuery(Query);

            while (rs.next()) {
                ConfiguracionBean conf_bean = new ConfiguracionBean();
                conf_bean.setId(rs.getInt(1));
                conf_bean.setValor(rs.getString(2));
                conf_bean.setDesc(rs.getString(3));
                lst_conf.add(conf_bean);
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            // Closes the result set, statement and connection in that order; a SQLException raised
            // while closing replaces any exception from the try block.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stat != null) {
                    stat.close();
                }
                sqlconexion.cerrarConexion();
            } catch (SQLException esql) {
                throw esql;
            }
        }
        return lst_conf;
    }

    /**
     * Returns the valor column for the given id, or null when that column is null.
     */
    public String getconfiguracionDao(int id) throws Exception {
        ResultSet rs = null;
        String valor = null;
        try {
            sqlconexion = new ConexionDao();
            sqlconexion.abrirConexion();
            stat = ConexionDao.conn.createStatement();
            String query = "select valor from parametros where id = '" + id + "'";
            rs = stat.executeQuery(query);
            if (rs.getString("valor") != null) {
                valor = rs.getString(1);
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stat != null) {
                    stat.close();
                }
                sqlconexion.cerrarConexion();
            } catch (SQLException esql) {
                throw esql;
            }
        }
        return valor;
    }

    /**
     * Binds the id as a string and updates only valor for the row with that id.
     */
    public void setconfiguracionDao(int id, String valor, String desc) throws Exception {
        ResultSet rs = null;
        try {
            sqlconexion = new ConexionDao();
            sqlconexion.abrirConexion();
            String query = "UPDATE parametros SET valor=? where id=?";
            PreparedStatement ps = ConexionDao.conn.prepareStatement(query);
            // Stored in the shared field so the finally block closes it like the other methods.
            stat = ps;
            ps.setString(1, valor);
            ps.setString(2, String.valueOf(id));
            ps.executeUpdate();
        } catch (Exception ex) {
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stat != null) {
                    stat.close();
                }
                sqlconexion.cerrarConexion();
            } catch (SQLException esql) {
                throw esql;
            }
        }
    }
    
    /**
     * Writes each element's toString as valor for id position plus one; for example [a, b] sets id
     * 1 to a and id 2 to b, and rows with higher ids stay unchanged.
     */
    public void updateConfiguracion(ArrayList lst_conf) throws SistemaOperativoNoSoportadoException {

        int cont = 1;
        try {
            sqlconexion = new ConexionDao();
            sqlconexion.abrirConexion();

            PreparedStatement ps = ConexionDao.conn.prepareStatement("UPDATE parametros SET valor=? where id=?");
            stat = ps;

            // With an empty list no update runs, but the statement and connection are still
            // closed.
            if (lst_conf.size() > 0) {

                // ids are assigned in list order, starting at 1
                for (int i = 0; i < lst_conf.size(); i++) {

                    ps.setString(1, lst_conf.get(i).toString());
                    ps.setString(2, String.valueOf(cont));

                    ps.executeUpdate();

                    cont++;
                }
            }

            stat.close();
            sqlconexion.cerrarConexion();

        } 
        catch (SQLException ex) {
            
            // A SQLException is printed and not rethrown, so callers see no failure;
            // SistemaOperativoNoSoportadoException from abrirConexion still propagates.
            ex.printStackTrace();
        }
    }
}
