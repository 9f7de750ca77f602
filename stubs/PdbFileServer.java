/*
 * A stand-in for the PDB download server, for runs and tests on this machine only.
 *
 * Serves the files of one folder over HTTP on 127.0.0.1: GET /NAME returns the file NAME of the
 * folder (the name matched regardless of case, as the PDB server does: /1ABC.pdb finds 1abc.pdb)
 * or 404 when there is none. Prints "listening on PORT" once it is ready; port 0 takes a free port.
 *
 *   java stubs/PdbFileServer.java <dir> <port>
 */
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

public class PdbFileServer {

    public static void main(String[] args) throws IOException {
        File dir = new File(args[0]);
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[1])), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            File found = null;
            File[] files = dir.listFiles();
            if (files != null)
                for (File f : files)
                    if (f.isFile() && f.getName().equalsIgnoreCase(name))
                        found = f;
            System.out.println(exchange.getRequestMethod() + " /" + name + (found == null ? " 404" : " 200"));
            if (found == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(found.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        System.out.println("listening on " + server.getAddress().getPort());
    }
}
