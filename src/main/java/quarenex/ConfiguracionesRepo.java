/*
 * Reads the three settings rows of the configuraciones table by fixed id (1 token, 2 PC serial, 3
 * installation id) and returns each row's third column as text. Each getter opens its own
 * SqliteManager, walks the result set and closes the connection before returning. If the row is
 * missing or reading fails, the empty string is returned.
 */
package quarenex;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ConfiguracionesRepo {

    public String getToken() {
        String token = "";
        SqliteManager sqliteManager = new SqliteManager();
        ResultSet resultadoQuery = sqliteManager.seleccionarConWhere("configuraciones", "id", "1");
        try {
            // An unmatched id leaves the empty default; if several rows matched, the last one
            // would win.
            while (resultadoQuery.next()) {
                Object[] fila = new Object[3];
                // Only the first three columns are read, and the value comes from the third, so
                // the table must keep it in that position.
                for (int i = 0; i < 3; i++) {
                    fila[i] = resultadoQuery.getObject(i + 1);
                }
                token = fila[2].toString();
            }
        } catch (SQLException | NumberFormatException ex) {
            System.err.println(ex);
        }
        // Closing the connection also releases the result set, so it must not be read after this.
        sqliteManager.cerrarConexion();
        return token;
    }

    public String getSerialPc(){
       String serialPc="";
        SqliteManager sqliteManager = new SqliteManager();
        ResultSet resultadoQuery = sqliteManager.seleccionarConWhere("configuraciones", "id", "2");
        try {
            while (resultadoQuery.next()) {
                Object[] fila = new Object[3];
                for (int i = 0; i < 3; i++) {
                    fila[i] = resultadoQuery.getObject(i + 1);
                }
                serialPc = fila[2].toString();
            }
        } catch (SQLException | NumberFormatException ex) {
            System.err.println(ex);
        }
        sqliteManager.cerrarConexion();
        return serialPc;
    }
    
    public String getInstalacionId(){
        
       String instalacionId="";
        SqliteManager sqliteManager = new SqliteManager();
        ResultSet resultadoQuery = sqliteManager.seleccionarConWhere("configuraciones", "id", "3");
        try {
            while (resultadoQuery.next()) {
                Object[] fila = new Object[3];
                for (int i = 0; i < 3; i++) {
                    fila[i] = resultadoQuery.getObject(i + 1);
                }
                instalacionId = fila[2].toString();
            }
        } catch (SQLException | NumberFormatException ex) {
            System.err.println(ex);
        }
        sqliteManager.cerrarConexion();
        return instalacionId;
    }
}
