package quarenex;

import com.sun.javafx.print.PrintHelper;
import com.sun.javafx.print.Units;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.Paper;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.scene.control.TextArea;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.scene.transform.Scale;
import javafx.stage.Stage;

import org.json.JSONObject;

public class ImprimirReciboController implements Initializable {

    @FXML
    private TextFlow printAreaRecibo;
    @FXML
    private TextArea printerTexto;
    @FXML
    private Text reciboCabesera;
    @FXML
    private Text reciboCuerpo;
    @FXML
    private Text reciboPie;

    private Stage stage;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        //Esto aqui debe estar vacio. para cargar el recibo se debe configurar en el metodo setStagePrincipal.
    }

    void setStagePrincipal(Stage ventana, String json) {
        stage = ventana;

        //Creo un Objeto json con el recibo Dentro en formato de texto.
        JSONObject obj = new JSONObject(json);
        //Muestro el recibo en la ventana.
        reciboCabesera.setText(obj.getString("reciboCabesera"));
        reciboCuerpo.setText(obj.getString("reciboCuerpo"));
        reciboPie.setText(obj.getString("reciboPie"));
    }

    public void imprimir() {
        PrinterJob printerJob = PrinterJob.createPrinterJob();

        if (printerJob != null) {
            Printer printer = Printer.getDefaultPrinter();
            //Papel de recibo de 72 x 200 mm.
            Paper paper = PrintHelper.createPaper("Recibo", 72, 200, Units.MM);

            //Los parametros adicionales del create PageLayout son los margenes
            //lo coloco 0 para q el margen sea el mas chico posible.
            PageLayout pageLayout = printer.createPageLayout(paper, PageOrientation.PORTRAIT, 0, 0, 0, 0);

            printAreaRecibo.setMaxWidth(pageLayout.getPrintableWidth());

            //Calculo el porcentaje que necesito com eescalar el area to print basados en el tamano de mi area, y el tamano de mi paper.
            double scaleX = pageLayout.getPrintableWidth() / printerTexto.getBoundsInParent().getWidth();
            double scaleY = pageLayout.getPrintableHeight() / printerTexto.getBoundsInParent().getHeight();
            printAreaRecibo.getTransforms().add(new Scale(scaleX, scaleY));

            // Print the node
            boolean success = printerJob.printPage(pageLayout, printAreaRecibo);

            if (success) {
                printerJob.endJob();
                cerrarVentana();
            } else {
                printerJob.cancelJob();
            }
        } else {
            System.out.println("Canceled");
        }
    }

    public void cerrarVentana() {
        stage.close();
    }
}
