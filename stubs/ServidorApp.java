// Sustituto (stand-in) sencillo de la aplicacion web http://app.example, que aqui no se alcanza.
// No es el servicio real: no comprueba ni concede nada; solo sirve las paginas que carga el programa,
// cada una hecha a partir de la peticion, y llama al puente window.AppJava como lo harian las reales.
// Uso: java stubs/ServidorApp.java PUERTO
// El programa llega aqui por el proxy HTTP de la JVM (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PUERTO),
// por eso la ruta se toma de la URI absoluta de la peticion (GET http://app.example/login?... HTTP/1.1).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ServidorApp {

    public static void main(String[] args) throws IOException {
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        servidor.createContext("/", ServidorApp::atender);
        servidor.start();
        System.out.println("ServidorApp escuchando en 127.0.0.1:" + servidor.getAddress().getPort());
    }

    static void atender(HttpExchange intercambio) throws IOException {
        String ruta = intercambio.getRequestURI().getPath();
        Map<String, String> parametros = leerParametros(intercambio.getRequestURI().getRawQuery());
        String cuerpo;
        switch (ruta) {
            case "/insertar-token":
                cuerpo = "<h1>Registrar esta PC</h1><p>Serial: " + html(parametros.get("serial")) + "</p>"
                        + "Token <input id='token'> Instalacion <input id='instalacion'>"
                        + "<button id='guardar' onclick=\"AppJava.guartarDatos(document.getElementById('token').value, "
                        + "'" + js(parametros.get("serial")) + "', document.getElementById('instalacion').value);"
                        + " document.getElementById('estado').textContent = 'Guardado'\">Guardar</button><p id='estado'></p>";
                break;
            case "/login":
                cuerpo = "<h1>Login</h1><p>token: <span id='token'>" + html(parametros.get("token"))
                        + "</span></p><p>serial: <span id='serial'>" + html(parametros.get("serial"))
                        + "</span></p><p>instalacion-id: <span id='instalacion'>" + html(parametros.get("instalacion-id")) + "</span></p>";
                break;
            case "/serial-invalido-con-instalacion":
                cuerpo = "<h1>Serial invalido</h1><p>El serial de esta PC no coincide con el de esta instalacion.</p>";
                break;
            case "/ventas":
                cuerpo = "<h1>Ventas</h1>Cabecera <input id='cabecera'> Cuerpo <input id='cuerpo'> Pie <input id='pie'>"
                        + "<button id='imprimir' onclick=\"AppJava.imprimirRecibo(JSON.stringify({"
                        + "reciboCabesera: document.getElementById('cabecera').value, "
                        + "reciboCuerpo: document.getElementById('cuerpo').value, "
                        + "reciboPie: document.getElementById('pie').value}))\">Imprimir recibo</button>";
                break;
            case "/configuraciones":
                cuerpo = "<h1>Configuraciones</h1>Token <input id='token'>"
                        + "<button id='guardar' onclick=\"AppJava.guartarToken(document.getElementById('token').value);"
                        + " document.getElementById('estado').textContent = 'Guardado'\">Guardar token</button><p id='estado'></p>";
                break;
            case "/reportes":
            case "/anuncios":
                cuerpo = "<h1>" + ruta + "</h1>";
                break;
            default:
                responder(intercambio, 404, "<h1>404 " + html(ruta) + "</h1>");
                return;
        }
        responder(intercambio, 200, cuerpo);
    }

    static void responder(HttpExchange intercambio, int codigo, String cuerpo) throws IOException {
        byte[] bytes = ("<!DOCTYPE html><html><head><meta charset='utf-8'></head><body>" + cuerpo + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
        intercambio.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        intercambio.sendResponseHeaders(codigo, bytes.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(bytes);
        }
    }

    static Map<String, String> leerParametros(String query) {
        Map<String, String> parametros = new HashMap<>();
        if (query != null) {
            for (String par : query.split("&")) {
                String[] claveValor = par.split("=", 2);
                parametros.put(URLDecoder.decode(claveValor[0], StandardCharsets.UTF_8),
                        claveValor.length > 1 ? URLDecoder.decode(claveValor[1], StandardCharsets.UTF_8) : "");
            }
        }
        return parametros;
    }

    static String html(String texto) {
        return texto == null ? "" : texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }

    static String js(String texto) {
        return html(texto == null ? "" : texto.replace("\\", "\\\\").replace("'", "\\'"));
    }
}
