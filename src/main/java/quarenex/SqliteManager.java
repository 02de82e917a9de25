package quarenex;

import java.awt.HeadlessException;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SqliteManager {

    Connection conexion = null;
    Statement stmt = null;

    private String columnas = null;
    private String valores = null;
    private String camposAtualizar = null;

    public SqliteManager() {
        String[] elems = System.getProperty("java.class.path").split(File.pathSeparator);
        String pathEjecutable = elems[0];

        //Me trae en la direccion el nombre del archivo ejecutable con su extension(.exe, o otor) y le quito 32 caracteres para que me queden solo el path de la carpeta donde exista el archivo (sin pasar de 0 si la direccion es mas corta).
        pathEjecutable = pathEjecutable.substring(0, Math.max(0, pathEjecutable.length() - 32));

        try {
            Class.forName("org.sqlite.JDBC");
            conexion = DriverManager.getConnection("jdbc:sqlite:Recursos/appDB.db");
            stmt = conexion.createStatement();
        } catch (ClassNotFoundException | SQLException | HeadlessException e) {
            Logger.getLogger(SqliteManager.class.getName()).log(Level.SEVERE, null, e);
        }
    }

    public void cerrarConexion() {
        try {
            conexion.close();
        } catch (SQLException ex) {
            Logger.getLogger(SqliteManager.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    //Duplica las comillas simples para que el valor no rompa la instruccion sql.
    private static String escapar(String valor) {
        return valor == null ? null : valor.replace("'", "''");
    }

    //Prepara la instruccion sql con los valores como parametros, para que una comilla no la rompa.
    private PreparedStatement preparar(String sql, String... valores) throws SQLException {
        PreparedStatement consulta = conexion.prepareStatement(sql);
        for (int i = 0; i < valores.length; i++) {
            consulta.setString(i + 1, valores[i]);
        }
        return consulta;
    }

    //Inserta una nueva fila, colocando el nombre de la tabla donde lo vas a guardar, nombre de la columna y el valor.
    public Boolean insertar(String tabla, String columna, String informacion) {
        //Instruccion sql para guardar
        try {
            String sql = "INSERT INTO " + tabla + " (" + columna + ") "
                    + "VALUES ('" + escapar(informacion) + "')";
            stmt.executeUpdate(sql);

            //cerrar conecciones
            stmt.close();
            cerrarConexion();
            return true;

        } catch (SQLException e) {
            Logger.getLogger(SqliteManager.class.getName()).log(Level.SEVERE, null, e);
            cerrarConexion();
        }
        return false;
    }

    //Insertar mediante un Map de columnas y valores.
    public Boolean insertar(String tabla, Map<String, String> columnasValoresArray) {

        //Separo las columnas y los valores para poder crar la instruccio sqlite.
        columnasValoresToString(columnasValoresArray);

        try {
            String sql = "INSERT INTO " + tabla + " (" + this.columnas + ") "
                    + "VALUES (" + this.valores + ")";
            stmt.executeUpdate(sql);

            //cerrar conecciones
            stmt.close();
            cerrarConexion();
            return true;

        } catch (SQLException e) {
            Logger.getLogger(SqliteManager.class.getName()).log(Level.SEVERE, null, e);
            cerrarConexion();
        }
        return false;
    }

    private void columnasValoresToString(Map<String, String> columnasValoresArray) {
        //Este codigo es para ordenar el map alfabeticamente.
        Map<String, String> sortedMap = new TreeMap<>(columnasValoresArray);

        sortedMap.keySet().stream().forEach(element -> {
            columnas += element + ",";
            valores += "'" + escapar(columnasValoresArray.get(element)) + "',";
        });

        //Borro los caracteres (null) que trae por defecto.
        //Elimino los 4 caracteres de la izquierda (null) y la coma final.
        columnas = columnas.substring(4, (columnas.length() - 1));
        valores = valores.substring(4, (valores.length() - 1));
    }

    //Seleccionar la tabla
    public ResultSet seleccionarTodoDe(String tabla) {
        ResultSet resultadoQuery = null;
        try {
            resultadoQuery = stmt.executeQuery("SELECT * FROM " + tabla + ";");
        } catch (SQLException ex) {
            Logger.getLogger(SqliteManager.class.getName()).log(Level.SEVERE, null, ex);
            cerrarConexion();
        }
        return resultadoQuery;
    }

    //Seleccionar todas las columnas de la tabla ordenadas por ID o el campo que envie por el ultimo parametro.
    public ResultSet seleccionarTodoDe(String tabla, String ordenTipo, String columna) {
        ResultSet resultadoQuery = null;
        try {
            resultadoQuery = stmt.executeQuery("SELECT * FROM " + tabla + " ORDER BY " + columna + " " + ordenTipo + ";");
        } catch (SQLException ex) {
            Logger.getLogger(SqliteManager.class.getName()).log(Level.SEVERE, null, ex);
            cerrarConexion();
        }
        return resultadoQuery;
    }

    //Seleccionar todos los datos con el where
    public ResultSet seleccionarConWhere(String tabla, String columna, String valor) {
        ResultSet resultadoQuery = null;

        try {
            resultadoQuery = stmt.executeQuery("SELECT * FROM " + tabla + " WHERE " + columna + "=" + valor + ";");
        } catch (SQLException ex) {
            Logger.getLogger(SqliteManager.class.getName()).log(Level.SEVERE, null, ex);
            cerrarConexion();
        }
        return resultadoQuery;
    }

    //Seleccionar solo un resultado optimiza la instruccion adicionando un limit 1
    public ResultSet seleccionarUno(String tabla, String columna, String valor) {
        ResultSet resultadoQuery = null;
        try {
            resultadoQuery = stmt.executeQuery("SELECT * FROM " + tabla + " WHERE " + columna + "=" + valor + " LIMIT 1;");
        } catch (SQLException ex) {
            Logger.getLogger(SqliteManager.class.getName()).log(Level.SEVERE, null, ex);
            cerrarConexion();
        }
        return resultadoQuery;
    }

    public ResultSet seleccionarUnoConDosWere(String tabla, String where, String id, String where2, String id2) {
        ResultSet resultadoQuery = null;
        try {
            resultadoQuery = preparar("SELECT * FROM " + tabla + " WHERE " + where + "=? AND " + where2 + "=? LIMIT 1;", id, id2).executeQuery();
        } catch (SQLException ex) {
            Logger.getLogger(SqliteManager.class.getName()).log(Level.SEVERE, null, ex);
            cerrarConexion();
        }
        return resultadoQuery;
    }

    public ResultSet seleccionarUnoConTresWere(String tabla, String where, String id, String where2, String id2, String where3, String id3
    ) {
        ResultSet resultadoQuery = null;
        try {
            resultadoQuery = preparar("SELECT * FROM " + tabla + " WHERE " + where + "=? AND " + where2 + "=? AND " + where3 + "=? LIMIT 1;", id, id2, id3).executeQuery();
        } catch (SQLException ex) {
            Logger.getLogger(SqliteManager.class.getName()).log(Level.SEVERE, null, ex);
            cerrarConexion();
        }
        return resultadoQuery;
    }

    public ResultSet seleccionarConDosWere(String tabla, String where, String id, String where2, String id2) {
        ResultSet resultadoQuery = null;
        try {
            resultadoQuery = preparar("SELECT * FROM " + tabla + " WHERE " + where + "=? AND " + where2 + "=?;", id, id2).executeQuery();
        } catch (SQLException ex) {
            Logger.getLogger(SqliteManager.class.getName()).log(Level.SEVERE, null, ex);
            cerrarConexion();
        }
        return resultadoQuery;
    }

    /*
     ACTUALIZACIONES
     */
    //solo actualizar un campo
    public boolean actualizar(String tabla, String columna, String informacion, String where, String id) {

        try {
            //Actulizo los datos
            stmt.executeUpdate("UPDATE " + tabla + " set " + columna + " ='" + escapar(informacion) + "' where " + where + "=" + id + ";");
            cerrarConexion();
            return true;
        } catch (SQLException ex) {
            Logger.getLogger(SqliteManager.class.getName()).log(Level.SEVERE, null, ex);
            cerrarConexion();
        }
        return false;
    }

    //Esto actualizar muchos valores eviando la informacion mediante Map<String, String>
    public boolean actualizar(String tabla, Map<String, String> columnasValoresArray, String where, String id) {

        //Esto es para poder actualizar los campos
        columnasValoresToStringParaActualizar(columnasValoresArray);

        try {
            //Actulizo los datos
            stmt.executeUpdate("UPDATE " + tabla + " set " + camposAtualizar + " where " + where + "=" + id + ";");
            cerrarConexion();
            return true;
        } catch (SQLException ex) {
            Logger.getLogger(SqliteManager.class.getName()).log(Level.SEVERE, null, ex);
            cerrarConexion();
        }
        return false;
    }

    private void columnasValoresToStringParaActualizar(Map<String, String> columnasValoresArray) {
        //Este codigo es para ordenar el map alfabeticamente.
        Map<String, String> sortedMap = new TreeMap<>(columnasValoresArray);

        sortedMap.keySet().stream().forEach(element -> {
            camposAtualizar += element + "='" + escapar(columnasValoresArray.get(element)) + "',";
        });

        //Borro los caracteres (null) que trae por defecto.
        //Elimino los 4 caracteres de la izquierda (null) y la coma final.
        camposAtualizar = camposAtualizar.substring(4, (camposAtualizar.length() - 1));
    }

    public boolean actualizarConDosWhere(String tabla, Map<String, String> columnasValoresArray, String where, String id, String where2, String id2) {

        //Esto es para poder actualizar los campos
        columnasValoresToStringParaActualizar(columnasValoresArray);

        try {
            //Actulizo los datos
            preparar("UPDATE " + tabla + " set " + camposAtualizar + " WHERE " + where + "=? AND " + where2 + "=?;", id, id2).executeUpdate();
            cerrarConexion();
            return true;
        } catch (SQLException ex) {
            Logger.getLogger(SqliteManager.class.getName()).log(Level.SEVERE, null, ex);
            cerrarConexion();
        }
        return false;
    }

    /*
     BORRAR
     */
    public boolean borrar(String tabla, String where, String id) {
        try {
            preparar("DELETE from " + tabla + " where " + where + "=?;", id).executeUpdate();
            cerrarConexion();
            return true;
        } catch (SQLException ex) {
            Logger.getLogger(SqliteManager.class.getName()).log(Level.SEVERE, null, ex);
            cerrarConexion();
        }
        return false;
    }

    public boolean borrar(String tabla, String where, String id, String where2, String id2) {
        try {
            preparar("DELETE from " + tabla + " where " + where + "=? AND " + where2 + "=?;", id, id2).executeUpdate();
            cerrarConexion();
            return true;
        } catch (SQLException ex) {
            Logger.getLogger(SqliteManager.class.getName()).log(Level.SEVERE, null, ex);
            cerrarConexion();
        }
        return false;
    }

}
