/*
 * Stores certificate records in the certificado table: raw data, subject, serial, expiry date,
 * nivel and cn. Two readers return every row as ImportarCertificadoBean lists sorted by nivel, one
 * ascending and one descending. Rows are deleted by cn, and the insert method updates an existing
 * row with the same trimmed subject or else adds one with the next id. Every method opens a new
 * ConexionDao, uses the class-wide static stat field, and closes the connection when done.
 */
package persistencia;

import beans.ImportarCertificadoBean;

import exception.SistemaOperativoNoSoportadoException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class ImportarCertificadoDao {
    // sentencia sql
    ConexionDao sqlconexion = null;
    /**
     * Static, so all instances share it; each method overwrites it with its own statement before
     * closing it.
     */
    private static Statement stat = null;
    
    /**
     * Columns are mapped by position 1 to 7 as id, data, subject, serial, expiry date, nivel and
     * cn, so changing the table's column order would put values into the wrong fields.
     */
    public ArrayList getImportarCertificadoDao() throws Exception{
        ResultSet rs=null;
        ArrayList lst_conf = new ArrayList();
        try {
            this.sqlconexion = new ConexionDao();
            this.sqlconexion.abrirConexion();
            stat = this.sqlconexion.conn.createStatement();    
            rs = stat.executeQuery("select * from certificado ORDER BY nivel ASC");
            while(rs.next()){
                ImportarCertificadoBean conf_bean= new ImportarCertificadoBean(); //creea objeto de bean
                conf_bean.setId(rs.getInt(1));                
                conf_bean.setData(rs.getString(2));
                conf_bean.setSubject(rs.getString(3));                
                conf_bean.setSerial(rs.getString(4));              
                conf_bean.setFechacaduca(rs.getDate(5));
                conf_bean.setNivel(rs.getInt(6));
                conf_bean.setCn(rs.getString(7));
                lst_conf.add(conf_bean);
            }
        } catch (final Exception ex){throw ex;}
        finally{                
                try {
                        if(rs!=null) rs.close();
                        if(stat!=null) stat.close();
                        this.sqlconexion.cerrarConexion();                                                 
                }
                catch (final SQLException esql) {throw esql;}
        }
        return lst_conf;
    }
    
    
    /**
     * Same mapping as getImportarCertificadoDao, differing only in sorting by nivel descending;
     * rows with equal nivel come back in an order the query does not fix.
     */
    public ArrayList getImportarCertificadoDaoDESC() throws Exception{
        ResultSet rs=null;
        ArrayList lst_conf = new ArrayList();
        try {
            this.sqlconexion = new ConexionDao();
            this.sqlconexion.abrirConexion();
            stat = this.sqlconexion.conn.createStatement();    
            rs = stat.executeQuery("select * from certificado ORDER BY nivel DESC");
            while(rs.next()){
                ImportarCertificadoBean conf_bean= new ImportarCertificadoBean(); //crea objeto de bean
                conf_bean.setId(rs.getInt(1));                
                conf_bean.setData(rs.getString(2));
                conf_bean.setSubject(rs.getString(3));                
                conf_bean.setSerial(rs.getString(4));              
                conf_bean.setFechacaduca(rs.getDate(5));
                conf_bean.setNivel(rs.getInt(6));
                conf_bean.setCn(rs.getString(7));
                lst_conf.add(conf_bean);
            }
        } catch (final Exception ex){throw ex;}
        finally{                
                try {
                        if(rs!=null) rs.close();
                        if(stat!=null) stat.close();
                        this.sqlconexion.cerrarConexion();                                                 
                }
                catch (final SQLException esql) {throw esql;}
        }
        return lst_conf;
    }
    
    
    /**
     * Deletes every row whose cn matches exactly; when none match, nothing happens and no error is
     * raised.
     */
    public void deleteImportarCertificadoDao(String cn) throws Exception{
        try {
            this.sqlconexion = new ConexionDao();
            this.sqlconexion.abrirConexion();            
            PreparedStatement psDelete = this.sqlconexion.conn.prepareStatement("delete from certificado where cn = ?");
            // Kept in stat only so that the finally block closes it.
            stat = psDelete;
            psDelete.setString(1, cn);
            psDelete.execute();
        } catch (final Exception ex){throw ex;}
        finally{                
            try {                    
                if(stat!=null) stat.close();
                this.sqlconexion.cerrarConexion();                                                 
            }
            catch (final SQLException esql) {throw esql;}
        }        
    }
    
    
    /**
     * Works as an upsert keyed on subject: the lookup and the update match on subject.trim(), so a
     * null subject throws NullPointerException before anything is written.
     */
    public void insertarImportarCertificadoDao(String data, String subject, String serial, Date fechaCaduca, int nivel, String cn) throws SistemaOperativoNoSoportadoException, SQLException {
        int id = 0;
        ResultSet rs = null;
            
        this.sqlconexion = new ConexionDao();
        this.sqlconexion.abrirConexion();
        
        // This plain statement serves only the max(id) query in the insert branch, but it is
        // created on both paths and closed at the end.
        stat = this.sqlconexion.conn.createStatement();
        
        PreparedStatement psSubject = this.sqlconexion.conn.prepareStatement("select * from certificado where subject = ?");
        psSubject.setString(1, subject.trim());
        rs = psSubject.executeQuery();
        
        //si el registro existe se actualiza el valor
        if(rs.next()){
            // For an existing subject, every column except id and subject is overwritten; date and
            // nivel are bound as text through String.valueOf, so nivel 3 is sent as "3" and the
            // date in java.sql.Date's yyyy-mm-dd form.
            PreparedStatement psUpdate = this.sqlconexion.conn.prepareStatement("UPDATE certificado SET data=?, serial=?, fechaCaduca=?, nivel=? , cn=? where subject=?");
            psUpdate.setString(1, data);
            psUpdate.setString(2, serial);
            psUpdate.setString(3, String.valueOf(fechaCaduca));
            psUpdate.setString(4, String.valueOf(nivel));
            psUpdate.setString(5, cn);
            psUpdate.setString(6, subject.trim());
            psUpdate.executeUpdate();
            psUpdate.close();
        }
        else{
            //crea la entrada a la tabla certificado
            ResultSet rsId = stat.executeQuery("select max(id) as id from certificado");            
            if(rsId.getString("id") == null){
                id = 1;
            }
            else{
                // The new id is one past the current maximum: with a largest id of 7, the new row
                // gets 8.
                id  = Integer.parseInt(rsId.getString("id")) + 1;                                
            }
            // The insert binds subject as passed, without trimming, while the lookup above
            // compares the trimmed form.
            PreparedStatement psInsert = this.sqlconexion.conn.prepareStatement("INSERT INTO certificado(id, data, subject, serial, fechaCaduca, nivel, cn) VALUES(?,?,?,?,?,?,?);");
            psInsert.setString(1, String.valueOf(id));
            psInsert.setString(2, data);
            psInsert.setString(3, subject);
            psInsert.setString(4, serial);
            psInsert.setString(5, String.valueOf(fechaCaduca));
            psInsert.setString(6, String.valueOf(nivel));
            psInsert.setString(7, cn);
            psInsert.executeUpdate();
            psInsert.close();
        }
        // Closing happens only after both branches finish without an exception, first the lookup,
        // then the plain statement, then the connection.
        psSubject.close();
        stat.close();
        this.sqlconexion.cerrarConexion();        
    }
}
