// Stand-in for the scoring server, which is not part of this project: a small working server that
// speaks the protocol as the app's classes read and write it, for tests and for trying the app.
// It answers the app's discovery broadcast (UDP), registers referees and records their events
// (TCP, one writeUTF string per request and reply), and serves the referee screen configuration
// from referee-screen.json and a few small pages over HTTP on port 8000. The operator's actions
// are methods that tests call, and lines on the console when it runs on its own:
//   java stubs/scoringserver/ScoringServer.java [name] [code]
package scoringserver;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScoringServer {

    public static final int PORT = 12357;
    public static final int HTTP_PORT = 8000;
    public static final int PROTOCOL = 1;
    public static final String HEADER = "SCORING_SERVER_CONNECTION_CODE";

    /** One scoring event as received: who sent it, for which side, which event. */
    public static final class Event {
        public final String referee;
        public final int side;
        public final int event;

        Event(String referee, int side, int event) {
            this.referee = referee;
            this.side = side;
            this.event = event;
        }

        @Override
        public String toString() {
            return "referee " + referee + ", side " + side + ", event " + event;
        }
    }

    public final String name;
    public final String code;
    public final InetAddress bindAddress;
    public final Path screenFile;

    public volatile boolean paused;
    public volatile boolean registrationMode = true;
    public volatile int minClientMajor = 1;
    public volatile int configVersion = 1;

    /** Registered referees: id to name. */
    public final Map<String, String> referees = new ConcurrentHashMap<>();
    public final Set<String> disabled = ConcurrentHashMap.newKeySet();
    public final Set<String> dropped = ConcurrentHashMap.newKeySet();
    public final List<Event> events = new CopyOnWriteArrayList<>();

    private DatagramSocket discovery;
    private ServerSocket server;
    private HttpServer http;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();

    public ScoringServer(String name, String code, InetAddress bindAddress, Path screenFile) {
        this.name = name;
        this.code = code;
        this.bindAddress = bindAddress;
        this.screenFile = screenFile;
    }

    public void start() throws IOException {
        discovery = new DatagramSocket(null);
        discovery.setReuseAddress(true);
        // broadcasts reach only a socket bound to the wildcard address
        discovery.bind(new InetSocketAddress(PORT));
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(bindAddress, PORT));
        http = HttpServer.create(new InetSocketAddress(bindAddress, HTTP_PORT), 0);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            String type = "text/html";
            if (path.equals("/get")) {
                body = Files.readAllBytes(screenFile);
                type = "application/json";
            } else if (path.equals("/help")) {
                body = page("Help", "Register by picking this server, typing its address or scanning its connection code.");
            } else if (path.equals("/forms") || path.equals("/forms/index.html")) {
                body = page("Forms", "Referee forms of session " + exchange.getRequestURI().getQuery());
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        daemon(this::answerDiscovery);
        daemon(this::acceptClients);
    }

    public void stop() {
        discovery.close();
        try {
            server.close();
            for (Socket client : clients) {
                client.close();
            }
        } catch (IOException e) {
            System.err.println("stand-in server: " + e);
        }
        http.stop(0);
    }

    static byte[] page(String title, String text) {
        return ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text
                + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    static void daemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    void answerDiscovery() {
        byte[] buffer = new byte[512];
        while (!discovery.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                discovery.receive(request);
                if (new String(request.getData(), 0, request.getLength(), StandardCharsets.UTF_8).equals("SCORING_SERVER?")) {
                    byte[] reply = (name + "|1|0|" + PORT + "|" + code + "|2").getBytes(StandardCharsets.UTF_8);
                    discovery.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    void acceptClients() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                clients.add(client);
                daemon(() -> serve(client));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    void serve(Socket client) {
        try (DataInputStream in = new DataInputStream(client.getInputStream());
             DataOutputStream out = new DataOutputStream(client.getOutputStream())) {
            while (true) {
                out.writeUTF(reply(in.readUTF()));
                out.flush();
            }
        } catch (IOException e) {
            // the app closed the connection
        } finally {
            clients.remove(client);
        }
    }

    /** The reply to one request of the app. */
    public String reply(String request) {
        String[] f = request.split(",", -1);
        try {
            if (f[0].equals("2")) {
                return register(f[2], new String(Base64.getMimeDecoder().decode(f[3]), StandardCharsets.UTF_8),
                        Integer.parseInt(f[4]), f[7]);
            }
            if (f[0].equals("3")) {
                return event(f[2], Integer.parseInt(f[1]), Integer.parseInt(f[3].split(":")[0]));
            }
        } catch (RuntimeException e) {
            System.err.println("stand-in server: bad request " + request + ": " + e);
        }
        return "12|" + configVersion + "|";
    }

    /** Registration: "protocol|code name|...|configuration version", Base64-encoded. */
    String register(String referee, String refereeName, int clientMajor, String serverCode) {
        String reply;
        if (!code.equals(serverCode)) {
            reply = "WRONG_SERVER_CODE|" + configVersion;
        } else if (clientMajor < minClientMajor) {
            reply = "CLIENT_VERSION_NOT_SUPPORTED|" + configVersion;
        } else if (disabled.contains(referee)) {
            reply = "REFEREE_NOT_ALLOWED|false|" + configVersion;
        } else if (!registrationMode && !referees.containsKey(referee)) {
            reply = "NOT_IN_REGISTRATION_MODE|" + configVersion;
        } else {
            referees.put(referee, refereeName);
            dropped.remove(referee);
            reply = "REGISTERED|" + referee + "|true|" + configVersion;
        }
        System.out.println("stand-in server: registration of " + refereeName + " (" + referee + "): " + reply);
        return Base64.getEncoder().encodeToString((PROTOCOL + "|" + reply).getBytes(StandardCharsets.UTF_8));
    }

    /** An event: "reply number|configuration version|". */
    String event(String referee, int event, int side) {
        int reply;
        if (dropped.remove(referee)) {
            referees.remove(referee);
            reply = 11;
        } else if (!referees.containsKey(referee)) {
            reply = 4;
        } else if (disabled.contains(referee)) {
            reply = 7;
        } else if (paused) {
            reply = 1;
        } else {
            events.add(new Event(referee, side, event));
            System.out.println("stand-in server: " + events.get(events.size() - 1));
            reply = 0;
        }
        return reply + "|" + configVersion + "|";
    }

    /** The text of the QR connection code. */
    public String connectionCode() throws IOException {
        List<InetAddress> addresses = new ArrayList<>();
        if (bindAddress.isAnyLocalAddress()) {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (a instanceof Inet4Address && ni.isUp()) {
                        addresses.add(a);
                    }
                }
            }
        } else {
            addresses.add(bindAddress);
        }
        StringBuilder text = new StringBuilder(HEADER + "\nNAME:" + name + "\nORG:Stand-in\nTOKEN:" + code + "\n");
        for (int i = 0; i < addresses.size(); i++) {
            text.append("HOST_ADDRESS_").append(i + 1).append(':').append(addresses.get(i).getHostAddress()).append('\n');
        }
        return text.append("HOST_PORT:").append(PORT).append('\n').toString();
    }

    /** One operator line from the console; false for quit. */
    public boolean operate(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "pause": paused = true; break;
            case "resume": paused = false; break;
            case "registration": registrationMode = words[1].equals("on"); break;
            case "disable": disabled.add(words[1]); break;
            case "enable": disabled.remove(words[1]); break;
            case "drop": dropped.add(words[1]); break;
            case "version": configVersion++; break;
            case "quit": return false;
            default:
                System.out.println("pause | resume | registration on|off | disable|enable|drop <referee id> | version | quit");
        }
        System.out.println("stand-in server: paused " + paused + ", registration " + registrationMode
                + ", configuration version " + configVersion + ", referees " + referees);
        return true;
    }

    public static void main(String[] args) throws IOException {
        ScoringServer stub = new ScoringServer(args.length > 0 ? args[0] : "Stand-in", args.length > 1 ? args[1] : "1234",
                new InetSocketAddress(0).getAddress(), Paths.get("stubs/scoringserver/referee-screen.json"));
        stub.start();
        System.out.println("stand-in server '" + stub.name + "' on TCP/UDP " + PORT + " and HTTP " + HTTP_PORT
                + ", server code " + stub.code + "\nconnection code:\n" + stub.connectionCode());
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null && stub.operate(line); ) {
            // each line is one operator action
        }
        stub.stop();
    }
}
