package quarenex;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

public class QuareNex extends Application{

    //--------------Variables de vistas------------------------------
    public Stage stagePrincipal; //Stage principal
    private AnchorPane rootPane; //Panel raiz

    @Override
    public void start(Stage stage) throws Exception {
        stagePrincipal = stage;
        // An image path without a scheme is looked up on the classpath.
        stagePrincipal.getIcons().add(new Image("Recursos/iso-con-borde-blanco.png")); //----Icono de la ventana
        mostrarVentanaPrincipal();
    }
    
    /**
     * The FXML file is resolved relative to the package of FXMLDocumentController.
     */
    public void mostrarVentanaPrincipal(){
        //Cargar el archivo FXML que contiene la GUI
        FXMLLoader miViewLoader = new FXMLLoader (FXMLDocumentController.class.getResource("FXMLDocument.fxml"));
        //Cargar el documento FXMLDocument.fxml
        try {
            rootPane = miViewLoader.load();
        } catch (IOException ex) {
            Logger.getLogger(QuareNex.class.getName()).log(Level.SEVERE, null, ex);
        }
        Scene scene = new Scene(rootPane); //Se crea la escena
        stagePrincipal.setTitle("Ventana Principal");
        stagePrincipal.setScene(scene);
        // The controller exists only after load() has run, so this lookup must stay after it.
        FXMLDocumentController controller = miViewLoader.getController();
        // Hands the controller a reference back to this application.
        controller.setProgramaPrincipal(this);
        // Shown only once scene and title are set, so the window opens with its content.
        stagePrincipal.show(); //Mostrar el escenario
    } 
    
    public static void main(String[] args) {
        launch(args);
    }
    
}
