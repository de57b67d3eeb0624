// Stand-in for the app's backend (a PHP site that can't be had here) and for the route look-ups
// of RetrofitMaps: a small HTTP server that keeps its data in memory, from the seed below. On its
// port it is also the app's proxy: a CONNECT is tunnelled to its HTTPS side, whose certificate for
// HOST keytool makes at the first start (tests trust it through trustStore()).
// Alone: java stubs/backend/Backend.java PORT; the tests start it in-process on a free port.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend implements HttpHandler {

    /** The unit prices, by the names of Objects/Price. */
    static final String[] ITEMS = {"watina", "iran", "aman", "nile", "sudagas", "abrsy", "altrify", "pnta",
            "na7la", "gadra", "gabco", "sondos", "organizer", "pipe", "torch"};
    static final double[] PRICES = {120, 110, 115, 125, 105, 100, 130, 95, 118, 112, 108, 122, 40, 25, 30};

    /** Distributors: name, phone, location, address, delivery fee. */
    static final Distributor[] DISTRIBUTORS = {
            new Distributor("موزع الخرطوم", "0911000001", 15.5007, 32.5599, "الخرطوم - السوق العربي", 20),
            new Distributor("موزع بحري", "0911000002", 15.6400, 32.5300, "بحري - المزاد", 25),
    };
    /** How far (km) a distributor delivers. */
    static final double RADIUS_KM = 10;

    static class Distributor {
        final String name, phone, address;
        final double lat, lng, fee;

        Distributor(String name, String phone, double lat, double lng, String address, double fee) {
            this.name = name;
            this.phone = phone;
            this.lat = lat;
            this.lng = lng;
            this.address = address;
            this.fee = fee;
        }
    }

    public static class User {
        public String phone, name, passkey, fcm;
    }

    public static class Car {
        public int id;
        public String distributor, name, phone;
    }

    public static class Order {
        public int id;
        public String customer, status = "0", location, date, time, rate;
        public Distributor distributor;
        public Map<String, Integer> counts = new HashMap<>();
        public double price;
    }

    /** The backend's host name in the app's URLs, which the certificate names. */
    static final String HOST = "www.gas-service.example";
    static final char[] PASSWORD = "stand-in".toCharArray();
    static KeyStore keys;

    final HttpServer server, secure;
    final ServerSocket front;
    final Map<String, String> sessions = new HashMap<>();
    public final Map<String, User> users = new HashMap<>();
    public final List<Car> cars = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();

    public Backend(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys(), PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this);
        https.start();
        secure = https;
        front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    new Thread(() -> tunnel(client)).start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /** The key and certificate for HOST, made once by the JDK's keytool. */
    static synchronized KeyStore keys() throws Exception {
        if (keys == null) {
            File file = File.createTempFile("backend", ".p12");
            file.delete();
            file.deleteOnExit();
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "backend",
                    "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST,
                    "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(PASSWORD))
                    .inheritIO().start().waitFor();
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, PASSWORD);
            }
            keys = store;
        }
        return keys;
    }

    /** A trust store that holds the certificate alone, for a client of the HTTPS side. */
    public static KeyStore trustStore() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("backend", keys().getCertificate("backend"));
        return store;
    }

    /** One connection to the port: a proxy's CONNECT goes on to the HTTPS side, any other request to the HTTP side. */
    void tunnel(Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1 && b != '\n'; ) head.write(b);
            head.write('\n');
            boolean connect = head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
            Socket target = new Socket("127.0.0.1", (connect ? secure : server).getAddress().getPort());
            if (connect) {
                for (int b, crlf = 0; crlf < 4 && (b = in.read()) != -1; ) crlf = b == '\r' || b == '\n' ? crlf + 1 : 0;
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            } else {
                target.getOutputStream().write(head.toByteArray());
            }
            new Thread(() -> copy(target, client)).start();
            copy(client, target);
        } catch (IOException e) {
            close(client);
        }
    }

    static void copy(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // the other side closed
        }
        close(from);
        close(to);
    }

    static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public static void main(String[] args) throws Exception {
        Backend backend = new Backend(Integer.parseInt(args[0]));
        System.out.println("backend stand-in on 127.0.0.1:" + backend.port());
    }

    public int port() {
        return front.getLocalPort();
    }

    public void stop() throws IOException {
        front.close();
        server.stop(0);
        secure.stop(0);
    }

    /** Statuses 1, 2 and 3 are set at the server's side: this is that call (also the action set_status). */
    public synchronized boolean setStatus(int requestId, String status) {
        Order order = order(requestId);
        if (order == null) return false;
        order.status = status;
        return true;
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> params = form(ex.getRequestURI().getRawQuery());
        params.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String body;
        if (ex.getRequestURI().getPath().endsWith("api/directions/json")) {
            body = route(params.get("origin"), params.get("destination"), params.get("mode"));
        } else if (!(ex instanceof HttpsExchange)) {
            // The backend's own calls are taken over TLS alone.
            ex.sendResponseHeaders(403, -1);
            ex.close();
            return;
        } else {
            String sid = cookie(ex.getRequestHeaders().getFirst("Cookie"));
            if (sid == null || !sessions.containsKey(sid)) {
                sid = UUID.randomUUID().toString().replace("-", "");
                sessions.put(sid, "");
                ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + sid + "; Path=/");
                body = "PHPSESSID";
            } else {
                String cd = params.getOrDefault("cd", "");
                body = action(cd.substring(cd.lastIndexOf('/') + 1), params, sid);
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    String action(String action, Map<String, String> p, String sid) {
        String phone = sessions.get(sid);
        User me = users.get(phone);
        switch (action) {
            case "register": {
                if (p.getOrDefault("phone", "").isEmpty() || p.getOrDefault("name", "").isEmpty()) return "#f#";
                User user = users.computeIfAbsent(p.get("phone"), k -> new User());
                user.phone = p.get("phone");
                user.name = p.get("name");
                user.fcm = p.get("fcm");
                user.passkey = UUID.randomUUID().toString();
                sessions.put(sid, user.phone);
                return json(map("user_type", userType(user.phone), "passkey", user.passkey));
            }
            case "signin": {
                User user = users.get(p.getOrDefault("phone", ""));
                if (user == null || !user.passkey.equals(p.get("passkey"))) return "#f#";
                user.fcm = p.get("fcm");
                sessions.put(sid, user.phone);
                return "#s#";
            }
            case "get_prices": {
                Map<String, Object> prices = new LinkedHashMap<>();
                for (int i = 0; i < ITEMS.length; i++) prices.put(ITEMS[i], PRICES[i]);
                return json(prices);
            }
            case "set_status":
                return setStatus(number(p.get("request_id")), p.get("status")) ? "#s#" : "#f#";
        }
        if (me == null) return "#x#";
        switch (action) {
            case "new_request":
                return newRequest(me, p);
            case "get_requests":
            case "get_toktok_requests": {
                String distributor = null;
                if (action.equals("get_toktok_requests")) {
                    for (Car car : cars) if (car.phone.equals(me.phone)) distributor = car.distributor;
                }
                List<Object> history = new ArrayList<>();
                for (int i = orders.size() - 1; i >= 0; i--) {
                    Order o = orders.get(i);
                    boolean mine = distributor == null
                            ? o.customer.equals(me.phone) || o.distributor.phone.equals(me.phone)
                            : o.distributor.phone.equals(distributor);
                    if (mine) history.add(describe(o));
                }
                int next = Math.max(0, number(p.get("next")));
                return json(map("history", history.subList(Math.min(next, history.size()), Math.min(next + 10, history.size()))));
            }
            case "cancel": {
                Order o = order(number(p.get("request_id")));
                if (o == null || !o.customer.equals(me.phone) || !(o.status.equals("0") || o.status.equals("1"))) return "#f#";
                o.status = "4";
                return "#s#";
            }
            case "rate": {
                Order o = order(number(p.get("request_id")));
                if (o == null || !o.customer.equals(me.phone) || !o.status.equals("3")) return "#f#";
                o.rate = p.get("rate");
                return "#s#";
            }
            case "new_car": {
                if (userType(me.phone) != 1 || p.getOrDefault("name", "").isEmpty() || p.getOrDefault("phone", "").isEmpty()) return "#f#";
                Car car = new Car();
                car.id = cars.isEmpty() ? 1 : cars.get(cars.size() - 1).id + 1;
                car.distributor = me.phone;
                car.name = p.get("name");
                car.phone = p.get("phone");
                cars.add(car);
                return "#s#";
            }
            case "get_cars": {
                List<Object> mycar = new ArrayList<>();
                for (Car car : cars) {
                    if (car.distributor.equals(me.phone)) mycar.add(map("name", car.name, "car_id", "" + car.id, "phone", car.phone));
                }
                return json(map("mycar", mycar));
            }
            case "delete_car":
                return cars.removeIf(c -> c.distributor.equals(me.phone) && ("" + c.id).equals(p.get("car_id"))) ? "#s#" : "#f#";
            case "get_balance": {
                double sum = 0;
                for (Order o : orders) {
                    boolean mine = o.customer.equals(me.phone) || o.distributor.phone.equals(me.phone);
                    if (mine && !o.status.equals("2") && !o.status.equals("4")) sum += o.price + o.distributor.fee;
                }
                return num(sum);
            }
        }
        return "#f#";
    }

    String newRequest(User me, Map<String, String> p) {
        double[] at = latLng(p.get("location"));
        Distributor nearest = null;
        double best = RADIUS_KM;
        for (Distributor d : DISTRIBUTORS) {
            double km = at == null ? Double.MAX_VALUE : km(at[0], at[1], d.lat, d.lng);
            if (km <= best) {
                best = km;
                nearest = d;
            }
        }
        if (nearest == null) return "[]";
        Order o = new Order();
        o.id = orders.size() + 1;
        o.customer = me.phone;
        o.distributor = nearest;
        o.location = p.get("location");
        o.date = p.getOrDefault("date", "");
        o.time = p.getOrDefault("time", "");
        for (int i = 0; i < ITEMS.length; i++) {
            int count = Math.max(0, number(p.get(ITEMS[i])));
            o.counts.put(ITEMS[i], count);
            o.price += count * PRICES[i];
        }
        orders.add(o);
        return json(map("name", nearest.name, "phone", nearest.phone, "price", o.price, "delivery", nearest.fee,
                "request_id", "" + o.id));
    }

    Map<String, Object> describe(Order o) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("request_id", "" + o.id);
        m.put("status", o.status);
        for (String item : ITEMS) m.put(item, "" + o.counts.get(item));
        m.put("price", o.price);
        m.put("delivery", o.distributor.fee);
        m.put("location", o.location);
        m.put("dist_location", o.distributor.lat + "," + o.distributor.lng);
        m.put("user_address", o.location);
        m.put("dist_address", o.distributor.address);
        m.put("u_name", users.get(o.customer).name);
        m.put("u_phone", o.customer);
        m.put("d_name", o.distributor.name);
        m.put("d_phone", o.distributor.phone);
        m.put("date", o.date);
        return m;
    }

    int userType(String phone) {
        for (Distributor d : DISTRIBUTORS) if (d.phone.equals(phone)) return 1;
        for (Car car : cars) if (car.phone.equals(phone)) return 2;
        return 0;
    }

    Order order(int id) {
        return id >= 1 && id <= orders.size() ? orders.get(id - 1) : null;
    }

    /** A directions look-up: the great-circle distance and a duration at the speed of the mode. */
    static String route(String origin, String destination, String mode) {
        double[] a = latLng(origin), b = latLng(destination);
        // When either point is not "lat,lng", the reply is an empty routes list with no status
        // field. Google's Directions API, by contrast, always includes a status such as NOT_FOUND
        // or ZERO_RESULTS.
        if (a == null || b == null) return json(map("routes", new ArrayList<>()));
        // The distance here is the straight great-circle one from km(), not the length along roads
        // that the Directions API gives. The duration comes from a fixed speed, 5 km/h for walking
        // and 40 km/h for any other mode, with no traffic and no other modes told apart.
        double metres = km(a[0], a[1], b[0], b[1]) * 1000;
        double speed = "walking".equals(mode) ? 5000 / 3600.0 : 40000 / 3600.0;
        long seconds = Math.round(metres / speed);
        Map<String, Object> leg = map("distance", map("text", String.format("%.1f km", metres / 1000), "value", Math.round(metres)),
                "duration", map("text", Math.max(1, Math.round(seconds / 60.0)) + " mins", "value", seconds));
        return json(map("routes", List.of(map("legs", List.of(leg)))));
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    static double[] latLng(String text) {
        try {
            String[] parts = text.split(",");
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String cookie(String header) {
        if (header == null) return null;
        for (String part : header.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("PHPSESSID")) return kv[1];
        }
        return null;
    }

    static Map<String, String> form(String text) {
        Map<String, String> m = new HashMap<>();
        if (text == null || text.isEmpty()) return m;
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return m;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String num(double d) {
        return d == Math.rint(d) ? "" + (long) d : "" + d;
    }

    static String json(Object o) {
        if (o instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (o instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object item : (List<?>) o) sb.append(sb.length() > 1 ? "," : "").append(json(item));
            return sb.append(']').toString();
        }
        if (o instanceof Double) return num((Double) o);
        if (o instanceof Number) return o.toString();
        if (o == null) return "null";
        return '"' + o.toString().replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
