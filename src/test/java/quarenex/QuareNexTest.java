/*
 * Tests that drive the QuareNex JavaFX program as a user and the web application would. Each test
 * opens the program on a new Stage and waits for its WebView to reach a page under APP. It then
 * calls the AppJava bridge with executeScript or fires buttons, and checks the stored
 * configuration, the next page loaded, the exit dialog or the receipt window. All JavaFX work goes
 * through enFx, which queues it on the FX thread and blocks the test thread until it finishes, and
 * esperar polls FX state through it. Before each test the database copy is reset, and after each
 * test every window is hidden.
 */
package quarenex;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.text.Text;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class QuareNexTest {

    /**
     * Base of every page location the tests wait for: the path and query after it are what the
     * program asked for, while the local server answers every such request with the same blank
     * page.
     */
    static final String APP = "http://app.example";

    //La aplicacion web no se alcanza aqui: el proxy HTTP de la JVM la lleva a una pagina en blanco local.
    @BeforeAll
    static void iniciar() throws Exception {
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The single "/" context catches every path and query, and answers 200, so each load can
        // reach SUCCEEDED and the tests compare only locations.
        servidor.createContext("/", intercambio -> {
            byte[] pagina = "<html><body></body></html>".getBytes(StandardCharsets.UTF_8);
            intercambio.getResponseHeaders().set("Content-Type", "text/html");
            intercambio.sendResponseHeaders(200, pagina.length);
            intercambio.getResponseBody().write(pagina);
            intercambio.close();
        });
        servidor.start();
        // Set once, before the platform starts and before any test opens the program, so every
        // later HTTP load to APP reaches this server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(servidor.getAddress().getPort()));
        // Platform.startup may run only once per JVM; turning implicit exit off keeps the toolkit
        // alive after cerrarVentanas hides every window, or later runLater tasks would never run.
        Platform.startup(() -> Platform.setImplicitExit(false));
    }

    @BeforeEach
    void prepararBase() throws Exception {
        // Every test starts from a fresh copy of the database, so a registration made by one test
        // is not seen by the next.
        SqliteManagerTest.copiarBaseDeDatos();
    }

    @AfterEach
    void cerrarVentanas() throws Exception {
        enFx(() -> {
            // The list is copied first because hiding a window removes it from
            // Window.getWindows(), which would change the list while forEach walks it.
            List.copyOf(Window.getWindows()).forEach(Window::hide);
            return null;
        });
    }

    /**
     * Must not be called from the FX thread: the task would be queued behind the caller itself and
     * the wait would end only at the 60 second timeout. An exception in accion comes out wrapped
     * in ExecutionException.
     */
    static <T> T enFx(Callable<T> accion) throws Exception {
        FutureTask<T> tarea = new FutureTask<>(accion);
        Platform.runLater(tarea);
        return tarea.get(60, TimeUnit.SECONDS);
    }

    static void esperar(BooleanSupplier condicion) throws Exception {
        // Checks up to 300 times, 100 ms apart (about 30 s plus the checks themselves), each time
        // on the FX thread because the condition reads FX state; a last check then asserts the
        // result.
        for (int i = 0; i < 300 && !enFx(condicion::getAsBoolean); i++) {
            Thread.sleep(100);
        }
        assertTrue(enFx(condicion::getAsBoolean));
    }

    static QuareNex abrirPrograma() throws Exception {
        // Each call builds a new program on a new Stage; the registration tests open a second one
        // to see where a fresh start goes with the data already stored.
        QuareNex programa = new QuareNex();
        enFx(() -> {
            programa.start(new Stage());
            return null;
        });
        return programa;
    }

    static WebEngine motor(QuareNex programa, String id) throws Exception {
        return enFx(() -> ((WebView) programa.stagePrincipal.getScene().lookup(id)).getEngine());
    }

    static void esperarPagina(WebEngine motor, String url) throws Exception {
        // Needs both the exact URL and a finished load, so a page that has been requested but has
        // not finished loading does not count.
        esperar(() -> url.equals(motor.getLocation()) && motor.getLoadWorker().getState() == Worker.State.SUCCEEDED);
    }

    //El motor de la vista de arriba, una vez cargada la primera pagina de esta PC sin registrar.
    static WebEngine esperarInsertarToken(QuareNex programa) throws Exception {
        WebEngine motor = motor(programa, "#webView");
        // The expected query carries the serial read the same way the program reads it, so where
        // it cannot be read the URL ends in "serial=".
        esperarPagina(motor, APP + "/insertar-token?serial=" + SystemaSerial.getSystemMotherBoard_SerialNumber());
        return motor;
    }

    static void pulsar(Stage ventana, String id) throws Exception {
        enFx(() -> {
            ((Button) ventana.getScene().lookup(id)).fire();
            return null;
        });
    }

    //Registra esta PC desde la pagina con el serial que envio el programa; el puente debe seguir vivo tras un GC.
    static String registrar(WebEngine motor, String token, String instalacionId) throws Exception {
        // The serial comes from the page's own URL, after the first "serial=":
        // ".../insertar-token?serial=ABC123" gives "ABC123", matching exactly what the program
        // sent.
        String serial = enFx(motor::getLocation).split("serial=", 2)[1];
        System.gc();
        // Arguments are spliced into single-quoted JavaScript strings, so the token and id passed
        // here must hold no quote or backslash.
        enFx(() -> motor.executeScript("AppJava.guartarDatos('" + token + "', '" + serial + "', '" + instalacionId + "')"));
        return serial;
    }

    static Stage ventanaDelRecibo() throws Exception {
        // The receipt window is found by its #reciboCabesera node; null comes back when no open
        // window has one.
        return enFx(() -> Window.getWindows().stream().filter(v -> v.getScene().lookup("#reciboCabesera") != null)
                .map(v -> (Stage) v).findFirst().orElse(null));
    }

    static String texto(Stage ventana, String id) throws Exception {
        return enFx(() -> ((Text) ventana.getScene().lookup(id)).getText());
    }

    @Test
    void abreLaVentanaPrincipalEnInsertarToken() throws Exception {
        QuareNex programa = abrirPrograma();
        assertEquals("Ventana Principal", programa.stagePrincipal.getTitle());
        // isError stays false only if the window icon image loaded.
        assertFalse(programa.stagePrincipal.getIcons().get(0).isError());
        esperarInsertarToken(programa);
        // The second view loads the anuncios page next to the main one.
        esperarPagina(motor(programa, "#webView2"), APP + "/anuncios");
    }

    @Test
    void registrarDesdeLaPaginaGuardaLosDatosYLlevaAlLogin() throws Exception {
        WebEngine motor = esperarInsertarToken(abrirPrograma());
        String serial = registrar(motor, "tok-1", "inst-1");

        ConfiguracionesRepo configuraciones = new ConfiguracionesRepo();
        // The token is kept encrypted: the stored value differs from "tok-1" yet decrypts back to
        // it.
        assertNotEquals("tok-1", configuraciones.getToken());
        assertEquals("tok-1", Hash.decriptar(configuraciones.getToken()));
        assertEquals(serial, configuraciones.getSerialPc());
        assertEquals("inst-1", configuraciones.getInstalacionId());

        // A fresh start with the saved data goes to login with all three values in the query, e.g.
        // login?token=tok-1&serial=ABC123&instalacion-id=inst-1.
        esperarPagina(motor(abrirPrograma(), "#webView"), APP + "/login?token=tok-1&serial=" + serial + "&instalacion-id=inst-1");
    }

    @Test
    void serialGuardadoDeOtraPcLlevaASerialInvalido() throws Exception {
        WebEngine motor = esperarInsertarToken(abrirPrograma());
        registrar(motor, "tok-1", "inst-1");
        // The stored serial no longer matches this machine, so the next start must take the
        // invalid-serial page.
        new ConfiguracionesManager().actulizarSerialPc("serial-de-otra-pc");

        esperarPagina(motor(abrirPrograma(), "#webView"), APP + "/serial-invalido-con-instalacion");
    }

    @Test
    void guartarTokenCambiaSoloElToken() throws Exception {
        WebEngine motor = esperarInsertarToken(abrirPrograma());
        String serial = registrar(motor, "tok-1", "inst-1");
        enFx(() -> motor.executeScript("AppJava.guartarToken('tok-2')"));

        ConfiguracionesRepo configuraciones = new ConfiguracionesRepo();
        assertEquals("tok-2", Hash.decriptar(configuraciones.getToken()));
        assertEquals(serial, configuraciones.getSerialPc());
        assertEquals("inst-1", configuraciones.getInstalacionId());
    }

    @Test
    void botonVentasCargaVentas() throws Exception {
        QuareNex programa = abrirPrograma();
        WebEngine motor = esperarInsertarToken(programa);
        pulsar(programa.stagePrincipal, "#botonVentas");
        esperarPagina(motor, APP + "/ventas");
    }

    @Test
    void salirPideConfirmacionYCancelarSigueAbierto() throws Exception {
        QuareNex programa = abrirPrograma();
        // Fired without enFx so the test thread is not held if the click handler waits on the
        // dialog; the dialog is found by polling instead.
        Platform.runLater(() -> ((Button) programa.stagePrincipal.getScene().lookup("#botonSalir")).fire());
        esperar(() -> Window.getWindows().stream().anyMatch(v -> v.getScene().getRoot() instanceof DialogPane));
        DialogPane dialogo = enFx(() -> (DialogPane) Window.getWindows().stream().map(v -> v.getScene().getRoot())
                .filter(r -> r instanceof DialogPane).findFirst().get());
        assertEquals("Seguro que quiere cerrar la aplicación?", dialogo.getHeaderText());
        enFx(() -> {
            ((Button) dialogo.lookupButton(ButtonType.CANCEL)).fire();
            return null;
        });
        // After cancelling, only the main stage is left open.
        esperar(() -> Window.getWindows().size() == 1);
        assertTrue(programa.stagePrincipal.isShowing());
    }

    //Abre la ventana del recibo desde la pagina, como lo hace la aplicacion web.
    static Stage abrirRecibo(QuareNex programa) throws Exception {
        WebEngine motor = esperarInsertarToken(programa);
        System.gc();
        // Each JSON key matches the id of a Text node that the receipt window shows.
        enFx(() -> motor.executeScript("AppJava.imprimirRecibo(JSON.stringify({reciboCabesera: 'Tienda', "
                + "reciboCuerpo: '1 x Pan 2.00', reciboPie: 'Gracias'}))"));
        return ventanaDelRecibo();
    }

    @Test
    void imprimirReciboAbreLaVentanaYCerrarLaCierra() throws Exception {
        QuareNex programa = abrirPrograma();
        Stage recibo = abrirRecibo(programa);
        assertTrue(recibo.isShowing());
        assertSame(programa.stagePrincipal, recibo.getOwner());
        assertFalse(recibo.isResizable());
        assertEquals("Tienda", texto(recibo, "#reciboCabesera"));
        assertEquals("1 x Pan 2.00", texto(recibo, "#reciboCuerpo"));
        assertEquals("Gracias", texto(recibo, "#reciboPie"));

        pulsar(recibo, "#botonCerrar");
        // Checked with no wait, since fire() runs the handler before enFx returns.
        assertFalse(recibo.isShowing());
    }

    //Necesita cups-pdf como impresora por defecto (ver README): cada impresion deja un PDF en ~/PDF.
    @Test
    void imprimirSacaUnaPaginaDe72x200mmYCierraLaVentana() throws Exception {
        Stage recibo = abrirRecibo(abrirPrograma());
        Path carpetaPdf = Path.of(System.getProperty("user.home"), "PDF");
        // One second is taken off the start so a PDF whose modification time is rounded down still
        // passes the filter.
        long inicio = System.currentTimeMillis() - 1000;

        pulsar(recibo, "#botonImprimir");
        assertFalse(recibo.isShowing());

        String contenido = "";
        // Rereads for up to about 30 s until the text holds the PDF end marker %%EOF, so a file
        // still being written is read again on the next round.
        for (int i = 0; i < 300 && !contenido.contains("%%EOF"); i++) {
            Thread.sleep(100);
            if (Files.isDirectory(carpetaPdf)) {
                try (var archivos = Files.list(carpetaPdf)) {
                    // If several recent files are listed, the last one read wins; the Iterable
                    // cast lets for-each walk the stream.
                    for (Path pdf : (Iterable<Path>) archivos.filter(a -> a.toFile().lastModified() >= inicio)::iterator) {
                        // ISO-8859-1 maps each byte to one char, so binary PDF bytes survive
                        // intact for the regex checks.
                        contenido = new String(Files.readAllBytes(pdf), StandardCharsets.ISO_8859_1);
                    }
                }
            }
        }
        //Una sola pagina de 72 x 200 mm (204 x 567 puntos).
        assertEquals(1, contenido.split("/Type\\s*/Page\\b", -1).length - 1);
        // 72 mm × 72 / 25.4 ≈ 204.1 points and 200 mm ≈ 566.9 points; the pattern accepts 204 and
        // 567 with or without decimals. The count above uses \b so "/Type /Pages" is not taken for
        // a page.
        assertTrue(contenido.matches("(?s).*/MediaBox\\s*\\[0 0 204(\\.\\d*)? 567(\\.\\d*)?\\].*"));
    }
}
