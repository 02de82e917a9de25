/*
 * Tests the SqliteManager insert, select, update and delete helpers, and the Hash round trip,
 * against a copy of the project database. Values with single quotes check that quoting survives
 * each round trip. copiarBaseDeDatos is shared with QuareNexTest, so both suites start from the
 * same data.
 */
package quarenex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.ResultSet;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class SqliteManagerTest {

    //Las pruebas corren en target/ con una copia de Recursos/appDB.db, asi la base del proyecto no cambia.
    static void copiarBaseDeDatos() throws Exception {
        // "Recursos" is relative, so it resolves against the working directory, while the source
        // comes from the basedir property, which must point at the project root.
        Files.createDirectories(Path.of("Recursos"));
        Files.copy(Path.of(System.getProperty("basedir"), "Recursos", "appDB.db"), Path.of("Recursos", "appDB.db"),
                StandardCopyOption.REPLACE_EXISTING);
    }

    @BeforeEach
    void prepararBase() throws Exception {
        copiarBaseDeDatos();
    }

    //Lee la columna de la primera fila y cierra el resultado, como el que llama debe hacerlo.
    static String leer(ResultSet resultado, String columna) throws Exception {
        // try-with-resources closes the ResultSet even when next() throws; no row gives null.
        try (resultado) {
            return resultado.next() ? resultado.getString(columna) : null;
        }
    }

    @Test
    void insertarSeleccionarActualizarYBorrar() throws Exception {
        // The fresh copy holds ids 1 to 3, so these two inserts get ids 4 and 5, and a descending
        // sort by id puts 5 first.
        assertTrue(new SqliteManager().insertar("configuraciones", "nombre", "l'impresora"));
        assertTrue(new SqliteManager().insertar("configuraciones", Map.of("nombre", "mon'eda", "valor", "US$")));

        assertEquals("5", leer(new SqliteManager().seleccionarTodoDe("configuraciones", "DESC", "id"), "id"));
        assertEquals("l'impresora", leer(new SqliteManager().seleccionarUno("configuraciones", "id", "4"), "nombre"));
        assertEquals("US$", leer(new SqliteManager().seleccionarConDosWere("configuraciones", "nombre", "mon'eda", "id", "5"), "valor"));
        // No row has nombre mon'eda with id 4, so no row comes back and leer gives null.
        assertNull(leer(new SqliteManager().seleccionarUnoConDosWere("configuraciones", "nombre", "mon'eda", "id", "4"), "valor"));

        assertTrue(new SqliteManager().actualizar("configuraciones", "valor", "HP 'termica'", "id", "4"));
        assertEquals("HP 'termica'", leer(new SqliteManager().seleccionarConWhere("configuraciones", "id", "4"), "valor"));
        assertTrue(new SqliteManager().actualizarConDosWhere("configuraciones", Map.of("valor", "EUR"), "nombre", "mon'eda", "id", "5"));
        assertEquals("EUR", leer(new SqliteManager().seleccionarUnoConTresWere("configuraciones", "nombre", "mon'eda", "id", "5", "valor", "EUR"), "valor"));

        // Once both rows are deleted, the highest id is back to 3 and the first row in default
        // order is "token" again.
        assertTrue(new SqliteManager().borrar("configuraciones", "nombre", "l'impresora"));
        assertTrue(new SqliteManager().borrar("configuraciones", "nombre", "mon'eda", "id", "5"));
        assertEquals("3", leer(new SqliteManager().seleccionarTodoDe("configuraciones", "DESC", "id"), "id"));
        assertEquals("token", leer(new SqliteManager().seleccionarTodoDe("configuraciones"), "nombre"));
        //Un error de SQL no rompe al que llama: devuelve false.
        assertFalse(new SqliteManager().borrar("no_existe", "id", "1"));
    }

    //Con "mvn javafx:run" la primera entrada del class path (target/classes) puede tener menos de 32 caracteres.
    @Test
    void abreLaBaseConUnClassPathCorto() throws Exception {
        String classPath = System.getProperty("java.class.path");
        // A short class path is set while the database opens, and finally restores the real one so
        // later tests are not affected.
        System.setProperty("java.class.path", "/corto/classes");
        try {
            assertEquals("token", leer(new SqliteManager().seleccionarConWhere("configuraciones", "id", "1"), "nombre"));
        } finally {
            System.setProperty("java.class.path", classPath);
        }
    }

    @Test
    void hashEncriptaYDecripta() {
        // The encrypted text must differ from the input and decrypt back to it exactly, spaces
        // included.
        String encriptado = Hash.encriptar("token 123");
        assertNotEquals("token 123", encriptado);
        assertEquals("token 123", Hash.decriptar(encriptado));
    }
}
