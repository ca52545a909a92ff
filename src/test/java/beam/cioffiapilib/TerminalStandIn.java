package beam.cioffiapilib;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Test helper: starts the terminal stand-in (stubs/terminal/terminal.py) once for the test JVM,
 * on the port that the app uses, and sends commands to its standard input. Robolectric loads this
 * class once per sandbox, so the running stand-in is kept in the JVM's system properties.
 */
public class TerminalStandIn {
    public static final int PORT = 51234;
    private static final String KEY = "terminal.standin.commands";

    public static synchronized void start() throws IOException {
        if (System.getProperties().get(KEY) != null)
            return;
        // The stand-in of the test JVM before this one may still be stopping
        for (int i = 0; portTaken(); i++) {
            if (i == 50)
                throw new IllegalStateException("port " + PORT + " is taken: stop the other stand-in");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        Process process = new ProcessBuilder("python3", new File("stubs/terminal/terminal.py").getAbsolutePath(), "--port", String.valueOf(PORT))
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line = out.readLine();
        if (line == null || !line.startsWith("listening on"))
            throw new IOException("terminal stand-in did not start: " + line);
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) { }
            } catch (IOException ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        System.getProperties().put(KEY, new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8));
    }

    private static boolean portTaken() {
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (IOException free) {
            return false;
        }
    }

    /** Sends one line to the stand-in, for example "notify {...}". */
    public static synchronized void command(String line) throws IOException {
        Writer commands = (Writer) System.getProperties().get(KEY);
        commands.write(line + "\n");
        commands.flush();
    }
}
