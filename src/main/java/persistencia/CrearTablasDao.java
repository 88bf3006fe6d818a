/*
 * Creates the tables proveedores, parametros, certificado and imagenes when they do not exist, and
 * fills each with default rows only when it holds no id yet. crearTablasDao runs the four steps in
 * sequence. Each step opens its own ConexionDao, takes a Statement into the shared static field,
 * runs CREATE TABLE IF NOT EXISTS, reads max(id), inserts its defaults if needed, and then closes
 * the statement and the connection. SQL errors are printed and absorbed inside each step, so the
 * later steps still run, while SistemaOperativoNoSoportadoException propagates and ends the
 * sequence.
 */
package persistencia;

import exception.SistemaOperativoNoSoportadoException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class CrearTablasDao {

    /**
     * Reassigned to a fresh ConexionDao at the start of every step, so after a call it refers to
     * the connection of the last step that ran. The SistemaOperativoNoSoportadoException handlers
     * read its os field to build their message.
     */
    ConexionDao sqlconexion = null;
    /**
     * Static, so it is shared by every instance of this class. Each step overwrites it with a
     * Statement from its own connection.
     */
    private static Statement stat = null;

    /**
     * Constructor de la clase CrearTablasDao
     */
    public CrearTablasDao() {
    }

    

    /**
     * Runs the steps in a fixed order. A SistemaOperativoNoSoportadoException from any step skips
     * the steps after it, whereas an SQLException is handled inside its step and does not stop the
     * sequence.
     */
    public void crearTablasDao() throws SistemaOperativoNoSoportadoException {
        
        Proveedores();
        configuracion();
        certificado();
        Imagenes();
    }

    public void Proveedores() throws SistemaOperativoNoSoportadoException {
        try {
            sqlconexion = new ConexionDao();
            // The connection must be opened before conn is used on the next line; if opening fails
            // with the operating-system exception, the second handler below rethrows it.
            sqlconexion.abrirConexion();
            stat = sqlconexion.conn.createStatement();
            stat.executeUpdate("CREATE TABLE IF NOT EXISTS proveedores"
                    + "(id INTEGER,driver VARCHAR(30),"
                    + "nombre VARCHAR(30),ruta VARCHAR(100),"
                    + "showInfo VARCHAR(5));");
            

            // Over an empty table, max(id) yields one row whose value is NULL, so the check below
            // seeds only when no non-null id exists. For example, with ids 1 to 4 already present
            // it reads 4 and inserts nothing, which keeps repeated runs from duplicating rows.
            ResultSet rs = stat.executeQuery("select max(id) as id from proveedores");

            // Solo se cargan los valores iniciales si la tabla esta vacia
            if (rs.getString("id") == null) {
                // The comparison is exact and case-sensitive: only the value "Linux" selects the
                // .so paths, and every other os value gets the .dll paths under C:.
                if (sqlconexion.os.equals("Linux")) {
                    // Both branches insert ids 1 to 4 with the same nombre values and showInfo
                    // 'true', differing only in driver and ruta, so the mapping from id to nombre
                    // is the same on every platform.
                    stat.executeUpdate("INSERT INTO proveedores(id,driver,nombre,ruta,showInfo) VALUES('1','libcvP11.so','Modulo_Inteligensa','/usr/lib/libcvP11.so','true');");
                    stat.executeUpdate("INSERT INTO proveedores(id,driver,nombre,ruta,showInfo) VALUES('2','libgclib.so','Modulo_Gemalto','/usr/lib/ClassicClient/libgclib.so','true');");
                    stat.executeUpdate("INSERT INTO proveedores(id,driver,nombre,ruta,showInfo) VALUES('3','libepsng_p11.so','Modulo_ePass3000','/usr/lib/libepsng_p11.so','true');");
                    stat.executeUpdate("INSERT INTO proveedores(id,driver,nombre,ruta,showInfo) VALUES('4','libshuttle_p11v220.so.1.0.0','Modulo_ePass3003','/usr/lib/libshuttle_p11v220.so.1.0.0','true');");
                } else {
                    stat.executeUpdate("INSERT INTO proveedores(id,driver,nombre,ruta,showInfo) VALUES('1','cvP11.dll','Modulo_Inteligensa','C:/Windows/System32/cvP11.dll','true');");
                    stat.executeUpdate("INSERT INTO proveedores(id,driver,nombre,ruta,showInfo) VALUES('2','gclib.dll','Modulo_Gemalto','C:/Program Files/Gemalto/Classic Client/BIN/gclib.dll','true');");
                    stat.executeUpdate("INSERT INTO proveedores(id,driver,nombre,ruta,showInfo) VALUES('3','ngp11v211.dll','Modulo_ePass3000','C:/WINDOWS/system32/ngp11v211.dll','true');");
                    stat.executeUpdate("INSERT INTO proveedores(id,driver,nombre,ruta,showInfo) VALUES('4','ShuttleCsp11_3003.dll','Modulo_ePass3003','C:/WINDOWS/system32/ShuttleCsp11_3003.dll','true');");
                }
            }
            // Statement and connection are released here before returning, and the next step opens
            // a connection of its own.
            stat.close();
            sqlconexion.cerrarConexion();
        } catch (SQLException ex) {
            // SQL errors are only printed and the method returns normally, so crearTablasDao goes
            // on to configuracion.
            ex.printStackTrace();
        } catch (SistemaOperativoNoSoportadoException ex) {
            // Throws a new exception whose message appends sqlconexion.os; the caught exception is
            // not attached as its cause.
            throw new SistemaOperativoNoSoportadoException("Sistema operativo no soportado: " + sqlconexion.os);
        }
    }

    /**
     * Creates parametros and seeds nine rows, ids 1 to 9, where valor holds a short code and desc
     * describes what the codes of that id mean.
     */
    public void configuracion() throws SistemaOperativoNoSoportadoException {
        try {
            sqlconexion = new ConexionDao();
            sqlconexion.abrirConexion();
            stat = sqlconexion.conn.createStatement();
            stat.executeUpdate("CREATE TABLE IF NOT EXISTS parametros"
                    + "(id INTEGER,"
                    + "valor VARCHAR(2),"
                    + "desc VARCHAR(120));");

            ResultSet rs = stat.executeQuery("select max(id) as id from parametros");

            // Same emptiness rule as in Proveedores: rows are inserted only when max(id) comes
            // back NULL.
            if (rs.getString("id") == null) {
                // valor is VARCHAR(2), so codes are meant to fit in two characters. Id 1 starts at
                // 0, which by its desc selects P11 rather than P12.
                stat.executeUpdate("INSERT INTO parametros(id,valor,desc) VALUES('1','0','TIPO DE KEYSTORE (P11 = 0, P12 = 1)');");
                stat.executeUpdate("INSERT INTO parametros(id,valor,desc) VALUES('2','0','Reutilizar');");
                stat.executeUpdate("INSERT INTO parametros(id,valor,desc) VALUES('3','0','MOSTRAR IP (SI = 1, NO = 0)');");
                stat.executeUpdate("INSERT INTO parametros(id,valor,desc) VALUES('4','0','Reutilizar');");
                stat.executeUpdate("INSERT INTO parametros(id,valor,desc) VALUES('5','0','Reutilizar');");
                stat.executeUpdate("INSERT INTO parametros(id,valor,desc) VALUES('6','0','Reutilizar');");
                // Id 7 starts at 0, meaning Datos by its desc; the values 1 and 2 select Imagen
                // and Unidos.
                stat.executeUpdate("INSERT INTO parametros(id,valor,desc) VALUES('7','0','IMAGEN EN EL CERTIFICADO  (Datos = 0, Imagen = 1, Unidos = 2)');");
                // Id 8 is the only row seeded with valor 1; the other eight start at 0.
                stat.executeUpdate("INSERT INTO parametros(id,valor,desc) VALUES('8','1','Reutilizar');");
                stat.executeUpdate("INSERT INTO parametros(id,valor,desc) VALUES('9','0','Reutilizar');");
                
            }
            stat.close();
            sqlconexion.cerrarConexion();
        } catch (SQLException ex) {
            // SQL errors are printed and the method returns normally. With no handler for it here,
            // an operating-system exception from opening the connection propagates unchanged.
            ex.printStackTrace();
        }
    }

    /**
     * Creates certificado and seeds two rows. Each row holds a long encoded text in data, a
     * subject string, a serial, an expiry in fechacaduca, a nivel, and a cn that repeats the CN
     * entry of the subject.
     */
    public void certificado() throws SistemaOperativoNoSoportadoException {
        try {
            sqlconexion = new ConexionDao();
            sqlconexion.abrirConexion();
            stat = sqlconexion.conn.createStatement();

            stat.executeUpdate("CREATE TABLE IF NOT EXISTS certificado(id INTEGER,"
                    + " data TEXT,"
                    + " subject TEXT,"
                    + " serial VARCHAR(20),"
                    + " fechacaduca DATE,"
                    + " nivel INTEGER,"
                    + " cn TEXT"
                    + ");");
            
            ResultSet rs = stat.executeQuery("select max(id) as id from certificado");
            // max(id) returning NULL means the table is empty, so both rows are inserted together
            // or not at all.
            if (rs.getString("id") == null) {
                
                // Row 1 has serial '10' and nivel 2. The values are spliced into the SQL text by
                // string concatenation, so no part may contain a single quote.
                stat.executeUpdate("INSERT INTO certificado(id, data, subject, serial, fechacaduca, nivel, cn) VALUES('1','" + "MIIJmDCCB4CgAwIBAgIBCjANBgkqhkiG9w0BAQwFADCCAR4xPjA8BgNVBAMTNUF1dG9yaWRhZCBkZSBDZXJ0aWZpY2FjaW9uIFJhaXogZGVsIEVzdGFkbyBWZW5lem9sYW5vMQswCQYDVQQGEwJWRTEQMA4GA1UEBxMHQ2FyYWNhczEZMBcGA1UECBMQRGlzdHJpdG8gQ2FwaXRhbDE2MDQGA1UEChMtU2lzdGVtYSBOYWNpb25hbCBkZSBDZXJ0aWZpY2FjaW9uIEVsZWN0cm9uaWNhMUMwQQYDVQQLEzpTdXBlcmludGVuZGVuY2lhIGRlIFNlcnZpY2lvcyBkZSBDZXJ0aWZpY2FjaW9uIEVsZWN0cm9uaWNhMSUwIwYJKoZIhvcNAQkBFhZhY3JhaXpAc3VzY2VydGUuZ29iLnZlMB4XDTEwMTIyODE2NDEzNloXDTMwMTIyMzIzNTk1OVowggEeMT4wPAYDVQQDEzVBdXRvcmlkYWQgZGUgQ2VydGlmaWNhY2lvbiBSYWl6IGRlbCBFc3RhZG8gVmVuZXpvbGFubzELMAkGA1UEBhMCVkUxEDAOBgNVBAcTB0NhcmFjYXMxGTAXBgNVBAgTEERpc3RyaXRvIENhcGl0YWwxNjA0BgNVBAoTLVNpc3RlbWEgTmFjaW9uYWwgZGUgQ2VydGlmaWNhY2lvbiBFbGVjdHJvbmljYTFDMEEGA1UECxM6U3VwZXJpbnRlbmRlbmNpYSBkZSBTZXJ2aWNpb3MgZGUgQ2VydGlmaWNhY2lvbiBFbGVjdHJvbmljYTElMCMGCSqGSIb3DQEJARYWYWNyYWl6QHN1c2NlcnRlLmdvYi52ZTCCAiIwDQYJKoZIhvcNAQEBBQADggIPADCCAgoCggIBAME77xNS8ZlW47RsBeEaaRZhJoZ4rw785UAFCuPZOAVMqNS1wMYqzy95q6GkUO81ER/ugiQX/KMcq/4HBn83fwdYWxPZfwBfK7BP2p/JsFgzYeFP0BXOLmvoJIzlJb6FW+1MPwGBjuaZGFImWZsSmGUclb51mRYMZETh9/J5CLThR1exStxHQptwSzrazNFpkQY/zmj7+YZNA9yDoroVFv6sybYOZ7OxNDo7zkSLo45I7gMwtxqWZ8VkJZkC8+p0dX6mkhUT0QAV64Zc9HsZiH/oLhEkXjhrgZ28cF73MXIqLx1fyM4kPH1yOJi/R72nMwL7D+Sd6mZgI035TxuHXc2/uOwXfKrrTjaJDz8Jp6DdessOkxIgkKXRjP+FK3ze3n4NUIRGhGRtyvEjK95/2g02t6PeYiYVGur6ruS49n0RAaSS0/LJb6XzaAAe0mmO2evnEqxIKwy2mZRNPfAVW1l3wCnWiUwryBU6OsbFcFFrQm+00wOicXvOTHBMaiCVAVZTb9RSLyi+LJ1llzJZO3pq3IRiiBj38Nooo+2ZNbMEciSgmig7YXaUcmudSVQvLSL+Yw+SqawyezwZuASbp7d/0rutQ59d81zlbMt3J7yB567rT2IqIydQ8qBWk+fmXzghX+/FidYsh/aK+zZ7Wy68kKHuzEw1Vqkat5DGs+VzAgMBAAGjggLbMIIC1zASBgNVHRMBAf8ECDAGAQH/AgECMDcGA1UdEgQwMC6CD3N1c2NlcnRlLmdvYi52ZaAbBgVghl4CAqASDBBSSUYtRy0yMDAwNDAzNi0wMB0GA1UdDgQWBBStuyIdxuDSAaj9dlBSk+2YwU2u0zCCAVAGA1UdIwSCAUcwggFDgBStuyIdxuDSAaj9dlBSk+2YwU2u06GCASakggEiMIIBHjE+MDwGA1UEAxM1QXV0b3JpZGFkIGRlIENlcnRpZmljYWNpb24gUmFpeiBkZWwgRXN0YWRvIFZlbmV6b2xhbm8xCzAJBgNVBAYTAlZFMRAwDgYDVQQHEwdDYXJhY2FzMRkwFwYDVQQIExBEaXN0cml0byBDYXBpdGFsMTYwNAYDVQQKEy1TaXN0ZW1hIE5hY2lvbmFsIGRlIENlcnRpZmljYWNpb24gRWxlY3Ryb25pY2ExQzBBBgNVBAsTOlN1cGVyaW50ZW5kZW5jaWEgZGUgU2VydmljaW9zIGRlIENlcnRpZmljYWNpb24gRWxlY3Ryb25pY2ExJTAjBgkqhkiG9w0BCQEWFmFjcmFpekBzdXNjZXJ0ZS5nb2IudmWCAQowCwYDVR0PBAQDAgEGMDcGA1UdEQQwMC6CD3N1c2NlcnRlLmdvYi52ZaAbBgVghl4CAqASDBBSSUYtRy0yMDAwNDAzNi0wMFQGA1UdHwRNMEswJKAioCCGHmh0dHA6Ly93d3cuc3VzY2VydGUuZ29iLnZlL2xjcjAjoCGgH4YdbGRhcDovL2FjcmFpei5zdXNjZXJ0ZS5nb2IudmUwNwYIKwYBBQUHAQEEKzApMCcGCCsGAQUFBzABhhtodHRwOi8vb2NzcC5zdXNjZXJ0ZS5nb2IudmUwQAYDVR0gBDkwNzA1BgVghl4BAjAsMCoGCCsGAQUFBwIBFh5odHRwOi8vd3d3LnN1c2NlcnRlLmdvYi52ZS9kcGMwDQYJKoZIhvcNAQEMBQADggIBABxZEOVepFHBR7tlsgtV4i+poye84TyKx2wDVqOpKaKbipXYH/e2EmAWvnr0/QOBT/2BgapPgXAeLu/AkhJ7uw+FiMT5HUG1uiQqwygmE8r5APvXw1z5aOkbwRgiyaJsZMP4OcNOId3Wwt7ltizJXDjw3l5q5Cf0uDPEy2GSM1OozPydzVP7KAvv7X+wj3QitjVXgKiuBa4pCjuypP0949TBkPY/zrzkRP7RwX4oL/0AJDIgiMRvGHuRDkiQvJZiYIFtFAAaUbq1XWmNYUccLKxORSCpSEWjh0mjeJDdNkJ/2HZv/W2DAcb5f5ggf5YuImCroifAsDUk0Mm/M5kiUw5uH2JMJvwkM8rBA8ypF2FjMyTMaEDvr6LihcOIMNNFG+5W6lYKDwpHmzBZ2EnRMJAMJyomCChcMh8n160LSeUXUWPP5g07YFEavUMJUOaRtWPmZJeqC5cTAQaGXKUflb5Qjguy0mR/26tM5kPG5IWNav6N/ruUVR6RUycI07pnPTqhycHFFLr5Q1zFjiGMgqL9KjIl1RaMFVbAmPwuso4ZpBZxw0vdcf5x7CId8MGMmIGHtL8CuMQwMUfCwLCvezNjCt2sRZvBzICH9NmYXpyG/poE/2ZK/HthVL5XYwUHxqcBdVnkbjk7APSqnfOfiL/P0SUr339z7RaGqZBlD3Ap" + "','" + "EMAILADDRESS=acraiz@suscerte.gob.ve, OU=Superintendencia de Servicios de Certificacion Electronica, O=Sistema Nacional de Certificacion Electronica, ST=Distrito Capital, L=Caracas, C=VE, CN=Autoridad de Certificacion Raiz del Estado Venezolano" + "','" + "10" + "','2030-12-23','2','Autoridad de Certificacion Raiz del Estado Venezolano');");
                // Row 2 has serial '13' and nivel 1, one level below row 1.
                stat.executeUpdate("INSERT INTO certificado(id, data, subject, serial, fechaCaduca, nivel, cn) VALUES('2','" + "MIIJsjCCB5qgAwIBAgIBDTANBgkqhkiG9w0BAQsFADCCAR4xPjA8BgNVBAMTNUF1dG9yaWRhZCBkZSBDZXJ0aWZpY2FjaW9uIFJhaXogZGVsIEVzdGFkbyBWZW5lem9sYW5vMQswCQYDVQQGEwJWRTEQMA4GA1UEBxMHQ2FyYWNhczEZMBcGA1UECBMQRGlzdHJpdG8gQ2FwaXRhbDE2MDQGA1UEChMtU2lzdGVtYSBOYWNpb25hbCBkZSBDZXJ0aWZpY2FjaW9uIEVsZWN0cm9uaWNhMUMwQQYDVQQLEzpTdXBlcmludGVuZGVuY2lhIGRlIFNlcnZpY2lvcyBkZSBDZXJ0aWZpY2FjaW9uIEVsZWN0cm9uaWNhMSUwIwYJKoZIhvcNAQkBFhZhY3JhaXpAc3VzY2VydGUuZ29iLnZlMB4XDTExMDEyNTE2MTAwMFoXDTIxMDEyMjIzNTk1OVowgfUxCzAJBgNVBAYTAlZFMRAwDgYDVQQIEwdNaXJhbmRhMQ8wDQYDVQQHEwZCYXJ1dGExNjA0BgNVBAoTLVNpc3RlbWEgTmFjaW9uYWwgZGUgQ2VydGlmaWNhY2lvbiBFbGVjdHJvbmljYTEqMCgGA1UECxMhRnVuZGFjaW9uIEluc3RpdHV0byBkZSBJbmdlbmllcmlhMTowOAYDVQQDEzFQU0MgUHVibGljbyBkZWwgTXBwQ1RJSSBwYXJhIGVsIEVzdGFkbyBWZW5lem9sYW5vMSMwIQYJKoZIhvcNAQkBFhRhZG1pbi1wa2lAZmlpLmdvYi52ZTCCAiIwDQYJKoZIhvcNAQEBBQADggIPADCCAgoCggIBAKtOL+lSslgzLqw5kTyiJca44qM8oO3uWd11zJlsqs5yNlAXLj95B0mmWdKhK/gPUykrXo9NYSOChfhwWFw6MxXZPkFzzL3RDvJAr69tsx1ovmexai5pNFTWp495wZd8nEV93wEEoC9okiHa3Orps+ovEul566m6zXTcjBPMPCOSsq/IXpqcpEtTz2y2JRMCuMvoCgTWUZBibqJN/anWEQxWXxY8e74HzcXjkRTDiPuhxKq/KHWn05Wu/ukZDbyT+ejrcgq1HQod1JRenWrWrzAKm9LmIVIdXLm9iHsVNuc/aLO1GE1FYocCrCFv70ug7eGGrYDn8UPdAmghHpZYxv+Op5driqV5Wo60QDQ21ga0XVJmCVK5nx5RZUMPlXgUFUY8QbLyVUA2ZB4IBEjqKaaDLwN6SVEDB6zViUlOo95JPS5WkNYCVroOBy2NTeXtkqRCfHzDsg1oD6TNVRwUxURDNQIbAbuREZgKqen6gBBLa73w+JrXUwKYVmCvqWhvTRyLV0cnT6JEFh/6/rdG4KInxyuFb7p4q4E0XaYyC3hU/67eYfSDxXE2fnTRLbLE4DY/NaD3p8fHcOW/xJRVmGPoWZVctZiqz2A/ObH5wZaUaCGpUw0MN5OjG1bo998w6/UIHNgMCe9leJ7rnF02UbJYQ/owCiz53IK/bu2jCTinAgMBAAGjggMfMIIDGzASBgNVHRMBAf8ECDAGAQH/AgEBMDcGA1UdEgQwMC6CD3N1c2NlcnRlLmdvYi52ZaAbBgVghl4CAqASDBBSSUYtRy0yMDAwNDAzNi0wMB0GA1UdDgQWBBSqlJhbAcgXGFAotfbhX/v8iV5prjCCAVAGA1UdIwSCAUcwggFDgBStuyIdxuDSAaj9dlBSk+2YwU2u06GCASakggEiMIIBHjE+MDwGA1UEAxM1QXV0b3JpZGFkIGRlIENlcnRpZmljYWNpb24gUmFpeiBkZWwgRXN0YWRvIFZlbmV6b2xhbm8xCzAJBgNVBAYTAlZFMRAwDgYDVQQHEwdDYXJhY2FzMRkwFwYDVQQIExBEaXN0cml0byBDYXBpdGFsMTYwNAYDVQQKEy1TaXN0ZW1hIE5hY2lvbmFsIGRlIENlcnRpZmljYWNpb24gRWxlY3Ryb25pY2ExQzBBBgNVBAsTOlN1cGVyaW50ZW5kZW5jaWEgZGUgU2VydmljaW9zIGRlIENlcnRpZmljYWNpb24gRWxlY3Ryb25pY2ExJTAjBgkqhkiG9w0BCQEWFmFjcmFpekBzdXNjZXJ0ZS5nb2IudmWCAQowDgYDVR0PAQH/BAQDAgEGME4GA1UdEQRHMEWCDzE1MC4xODcuMTA4LjExMKAVBgVghl4CAaAMDApQU0MtMDAwMDAxoBsGBWCGXgICoBIMEFJJRi1HLTIwMDA0NjUwLTMwdgYDVR0fBG8wbTBGoESgQoZAaHR0cDovL3d3dy5zdXNjZXJ0ZS5nb2IudmUvbGNyL0NFUlRJRklDQURPLVJBSVotU0hBMzg0Q1JMREVSLmNybDAjoCGgH4YdbGRhcDovL2FjcmFpei5zdXNjZXJ0ZS5nb2IudmUwPgYIKwYBBQUHAQEEMjAwMC4GCCsGAQUFBzABhiJodHRwOi8vb2NzcC5hY3JhaXouc3VzY2VydGUuZ29iLnZlMEEGA1UdIAQ6MDgwNgYGYIZeAwECMCwwKgYIKwYBBQUHAgEWHmh0dHA6Ly93d3cuc3VzY2VydGUuZ29iLnZlL2RwYzANBgkqhkiG9w0BAQsFAAOCAgEAIZ0h22MVvdEOWG894RI6+GPcln+flrFPLYKbAhz+i+TZYDwr6JhAApDLUNFH9FBGG+BGHp2HX5SJMmmu4J/8DmDd62MOZ6v/uORoYJpMFM/TMnRrUvKeHQ9xoywwHW5rXdR3JvAuL3LbHHwe00conjN6s/aZSsS0wLkCs8ErM+nVHzhVhTsuCML41LthJEAnMUT1s6+vy0dIDkFQFcPWCcQsy0ZANngcW2vcbrgrMElTlIg/sgmuWIdQK8lbKEvBkrhRuJ+zOiCgZ7fiadRg0lNsO8gZtWF7aY6vBh4jskWal7S0au7YxehaE+w7mQ5AqDP7lNtgYXfVq1LG5HXZ8lKRRzEnxhPMZnzb4mVTwxaisN3uJtscwZL/iCteUUMNqPh/mjhBxIUUXR+1En16jwRdzIlQYtLOecHBvvdDThYFfODzeCj1g7nfkOkdNa+/iWOw6VlQ6RMsCmNhl5PLzU+2/EZGJiekbjAq+pqbwPnq3IWh4zYrVHCZvkSXmWw+whS9K9l6iBaMpKTQkSAykcBDOrjxEz7PSFbX6VAEJnPrlbToKBhQvuA8mlThIhiMwYcXg/iuCRFjX4E9mVqadJUQYBqd1zgumOBPSHsUBUiti3Yl7c09r05xx0a42Lt7MG7fnJ+4LBiQ3//wqFU2LaVCTU/N4nGMy836rOK2rs4=" + "','" + "EMAILADDRESS=admin-pki@fii.gob.ve, CN=PSC Publico del MppCTII para el Estado Venezolano, OU=Fundacion Instituto de Ingenieria, O=Sistema Nacional de Certificacion Electronica, L=Baruta, ST=Miranda, C=VE" + "','" + "13" + "','2021-01-22','1','PSC Publico del MppCTII para el Estado Venezolano');");
            }
            stat.close();
            sqlconexion.cerrarConexion();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }
    
    

    /**
     * Creates imagenes and seeds one row when it is empty. Unlike Proveedores, the seeded ruta
     * here does not depend on the os value.
     */
    public void Imagenes() throws SistemaOperativoNoSoportadoException {
        try {
            sqlconexion = new ConexionDao();
            sqlconexion.abrirConexion();
            stat = sqlconexion.conn.createStatement();
            stat.executeUpdate("CREATE TABLE IF NOT EXISTS imagenes"
                    + "(id INTEGER,"
                    + "ruta VARCHAR(100));");

            ResultSet rs = stat.executeQuery("select max(id) as id from imagenes");

            if (rs.getString("id") == null) {
                // Id 1 is the only row ever seeded here, with a fixed path string.
                stat.executeUpdate("INSERT INTO imagenes(id,ruta) VALUES('1','/usr/lib/libcvP11.so');");
            }
            stat.close();
            sqlconexion.cerrarConexion();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (SistemaOperativoNoSoportadoException ex) {
            // Same rethrow as in Proveedores, with the os of the connection created at the start
            // of this step.
            throw new SistemaOperativoNoSoportadoException("Sistema operativo no soportado: " + sqlconexion.os);
        }
    }
}
