package quarenex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class SystemaSerial {

    //Devuelve el serial de la placa madre de esta pc, o "" si no se puede leer.
    public static String getSystemMotherBoard_SerialNumber() {
        try {
            if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
                //La salida de wmic trae el titulo "SerialNumber" y debajo el serial.
                Process proceso = new ProcessBuilder("wmic", "baseboard", "get", "serialnumber").start();
                try (InputStream salida = proceso.getInputStream()) {
                    String[] lineas = new String(salida.readAllBytes(), StandardCharsets.UTF_8).trim().split("\\s+", 2);
                    return lineas.length > 1 ? lineas[1].trim() : "";
                }
            }
            return Files.readString(Path.of("/sys/class/dmi/id/board_serial")).trim();
        } catch (IOException ex) {
            System.err.println(ex);
            return "";
        }
    }
}
