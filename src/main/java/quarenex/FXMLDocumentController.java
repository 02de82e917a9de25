package quarenex;

import java.io.IOException;
import java.net.URL;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextArea;
import javafx.scene.layout.AnchorPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import netscape.javascript.JSObject;

public class FXMLDocumentController implements Initializable {

    @FXML
    private WebView webView;
    @FXML
    private WebView webView2;
    @FXML
    private TextArea printerTexto;

    //Instancia del programa Principal.
    QuareNex ProgramaPrincipal;

    private WebEngine engine;
    private String serialPcLocal;
    private String token;
    private String serialPc;
    private String instalacionId;
    
    private final String urlApp = "http://app.example";
    //La vista web solo guarda una referencia debil al puente, por eso se guarda aqui.
    private final Bridge bridge = new Bridge();

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        serialPcLocal = SystemaSerial.getSystemMotherBoard_SerialNumber();
        ConfiguracionesRepo configuraciones = new ConfiguracionesRepo();

        token = getTokenDecriptado(configuraciones.getToken());
        serialPc = configuraciones.getSerialPc();
        instalacionId = configuraciones.getInstalacionId();
        
        String subUrl = getSubUrl();

        //Esto es lo que carga la web del navegador
        Platform.runLater(() -> {
            engine = webView.getEngine();
            engine.setJavaScriptEnabled(true);
            engine.getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {
                @Override
                public void changed(ObservableValue ov, Worker.State oldState, Worker.State newState) {
                    if (newState == Worker.State.SUCCEEDED) {
                        JSObject window = (JSObject) engine.executeScript("window");
                        window.setMember("AppJava", bridge);
                    }
                }
            });
            
            engine.load(urlApp + subUrl);
        });

        new Thread(() -> {
            try {
                //Esperamos 2 segundos antes de cargar los anuncios, fuera del hilo de la vista para no congelarla.
                Thread.sleep(2000);
            } catch (InterruptedException ignored) {
            }

            Platform.runLater(() -> {
                WebEngine engineAnuncios = webView2.getEngine();
                engineAnuncios.load(urlApp + "/anuncios");
            });
        }).start();
    }

    //Guarda la instancia del programa principal para mostrar las demas vistas.
    public void setProgramaPrincipal(QuareNex ProgramaPrincipal) {
        this.ProgramaPrincipal = ProgramaPrincipal;
    }

    //Abre la ventana del recibo.
    public void mostrarImprimirRecibo(String reciboJson) {
        try {
            //Cargar la ventana para el recibo
            FXMLLoader loader = new FXMLLoader(ImprimirReciboController.class.getResource("ImprimirRecibo.fxml"));
            AnchorPane ventanaDos = loader.load();
            //Creo un nuevo escenario para la ventana
            Stage ventana = new Stage();
            ventana.initOwner(ProgramaPrincipal.stagePrincipal);
            Scene scene = new Scene(ventanaDos);
            ventana.setScene(scene);

            //Envio el objeto ventana(Stage) y el recibo en formato json al controlador de la ventana nueva.
            ImprimirReciboController controller = loader.getController();
            controller.setStagePrincipal(ventana, reciboJson);

            //Esto evita que la ventana se pueda redimensionar
            ventana.setResizable(false);
            ventana.show();
        } catch (IOException ex) {
            Logger.getLogger(FXMLDocumentController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public String getTokenDecriptado(String tokenEncriptado) {
        String tokenDecriptado;

        if ("null".equals(tokenEncriptado)) {
            tokenDecriptado = tokenEncriptado;
        } else {
            tokenDecriptado = Hash.decriptar(tokenEncriptado);
        }

        return tokenDecriptado;
    }

    public String getSubUrl() {
        String subUrl;

        //CASO 1.
        //Si el token guardado es el texto "null" todavia no hay token registrado.
        if ("null".equals(token)) {
            subUrl = "/insertar-token?serial=" + serialPcLocal;
        } else if (!serialPc.equals(serialPcLocal)) {
            //CASO 2.
            //Si el serial de la pc no es el mismo a la que fue ligado
            //es por que se instalo en otra pc el sistema
            subUrl = "/serial-invalido-con-instalacion";

        } else {
            //CASO 3.
            //todo esta valido entonces llamar la url del login con le token valido.
            subUrl = "/login?token=" + token + "&serial=" + serialPc + "&instalacion-id=" + instalacionId;
        }

        return subUrl;
    }

    public void cargarUrl(String url) {
        engine.load(urlApp + url);
        System.err.println("url:" + urlApp + url);
    }

    public void verVentas() {
        cargarUrl("/ventas");
    }

    public void verReportes() {
        cargarUrl("/reportes");
    }

    public void verNotificaciones() {
        cargarUrl("/reportes");
    }

    public void verProductos() {
        cargarUrl("/reportes");
    }

    public void verAjustes() {
        cargarUrl("/configuraciones");
    }

    public void verSoporte() {
        cargarUrl("/reportes");
    }

    public void salirDeLaApp() {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("Confirmación");
        alert.setHeaderText("Seguro que quiere cerrar la aplicación?");
        Optional<ButtonType> result = alert.showAndWait();
        if (result.get() == ButtonType.OK) {
            System.exit(0);
        }
    }

    //Clase para poder interactuar con la vista web desde java.
    public class Bridge {

        public void imprimirRecibo(String reciboJson) {
            mostrarImprimirRecibo(reciboJson);
        }
        
        public void guartarDatos(String token, String serial, String instalacionId) {
            ConfiguracionesManager configuracionesManager = new ConfiguracionesManager();
            configuracionesManager.actulizarToken(Hash.encriptar(token));
            configuracionesManager.actulizarSerialPc(serial);
            configuracionesManager.actulizarInstalacionId(instalacionId);
        }
        
        public void guartarToken(String token) {
            ConfiguracionesManager configuracionesManager = new ConfiguracionesManager();
            configuracionesManager.actulizarToken(Hash.encriptar(token));
        }
    }
}
