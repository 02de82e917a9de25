/*
 * Writes the three settings rows of the configuraciones table, each method replacing the valor
 * column of a fixed row id: 1 for the token, 2 for the PC serial, 3 for the installation id.
 * Failures are only printed to standard error, so callers cannot tell whether the value was saved.
 */
package quarenex;

import java.util.HashMap;
import java.util.Map;

public class ConfiguracionesManager {

    public void actulizarToken(String token) {
        Map<String, String> partido = new HashMap<>();
        partido.put("valor", token);
        // A new SqliteManager is needed on each call because its update closes the connection and
        // its update-text field builds correctly only once per instance.
        SqliteManager sqliteManager = new SqliteManager();
        boolean seActualizo = sqliteManager.actualizar("configuraciones", partido, "id", "1");
        if (seActualizo == false) {
            System.err.println("Error al Actualizar el Token.");
        }
    }

    public void actulizarSerialPc(String serialPc) {
        Map<String, String> partido = new HashMap<>();
        partido.put("valor", serialPc);
        SqliteManager sqliteManager = new SqliteManager();
        boolean seActualizo = sqliteManager.actualizar("configuraciones", partido, "id", "2");
        if (seActualizo == false) {
            System.err.println("Error al Actualizar el Serial Pc.");
        }
    }

    public void actulizarInstalacionId(String instalacionId) {
        Map<String, String> partido = new HashMap<>();
        partido.put("valor", instalacionId);
        SqliteManager sqliteManager = new SqliteManager();
        boolean seActualizo = sqliteManager.actualizar("configuraciones", partido, "id", "3");
        if (seActualizo == false) {
            System.err.println("Error al Actualizar el Instalacion Id.");
        }
    }
}
