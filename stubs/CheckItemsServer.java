/*
 * Stand-in for the checklist server that the app downloads from (drawer mSchedulerDownload:
 * MainActivity.downloadScheduler -> CheckItemsRequest posts {"type":<currentInputType>} to
 * ServerConfig.url + "getCheckItems.php?"). The real server is not part of the app.
 *
 * It serves the checklists of the requested type from a data file (stubs/checkitems.json),
 * flattened into the arrays that CheckItemsRequest.importCheckItems reads: "topic",
 * "checkMain" and "checkItem". A type with no checklists gets empty arrays, which the app
 * reports as DownloadErr; a body without a numeric "type" gets HTTP 400 (ResponseErr).
 *
 * JDK only. Run:   java stubs/CheckItemsServer.java <port> stubs/checkitems.json
 * (port 0 picks a free one; the port in use is printed), then set
 * ServerConfig.url = "http://127.0.0.1:<port>/". It listens on 127.0.0.1 only.
 */

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each POST to the checklist path rereads and reparses the data file with the nested minimal Json
 * reader, so edits to the file take effect on the next request without a restart. Any
 * RuntimeException while parsing the body or the data file, including a cast that fails on an
 * unexpected shape, becomes status 400 with the body {}. In the reply, a topic's itemInx is its
 * position among the topics that match the requested type, while a group's or an item's itemInx is
 * its index within its parent's list.
 */
public class CheckItemsServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("CheckItemsServer listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(int port, final Path dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/getCheckItems.php", exchange -> {
            int status = 200;
            String reply;
            try {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Object type = ((Map<?, ?>) new Json(body).value()).get("type");
                if (!(type instanceof Number)) throw new IllegalArgumentException("no type");
                String data = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
                reply = Json.write(checklists(new Json(data).value(), ((Number) type).intValue()));
            } catch (RuntimeException e) {
                status = 400;
                reply = "{}";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
        return server;
    }

    /** Flattens the data file's checklists of one type into the app's three tables. */
    static Map<String, Object> checklists(Object data, int type) {
        List<Object> topics = new ArrayList<>(), mains = new ArrayList<>(), items = new ArrayList<>();
        for (Object t : (List<?>) ((Map<?, ?>) data).get("checklists")) {
            Map<?, ?> topic = (Map<?, ?>) t;
            if (((Number) topic.get("type")).intValue() != type) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", topic.get("id"));
            row.put("title", topic.get("title"));
            row.put("subTitle", topic.containsKey("subTitle") ? topic.get("subTitle") : "");
            row.put("itemInx", topics.size());
            topics.add(row);
            List<?> groups = (List<?>) topic.get("groups");
            for (int g = 0; g < groups.size(); g++) {
                Map<?, ?> group = (Map<?, ?>) groups.get(g);
                row = new LinkedHashMap<>();
                row.put("topicId", topic.get("id"));
                row.put("itemGroup", group.get("itemGroup"));
                row.put("itemInx", g);
                row.put("content", group.get("content"));
                mains.add(row);
                List<?> groupItems = (List<?>) group.get("items");
                for (int i = 0; i < groupItems.size(); i++) {
                    Map<?, ?> item = (Map<?, ?>) groupItems.get(i);
                    row = new LinkedHashMap<>();
                    row.put("id", item.get("id"));
                    row.put("itemGroup", group.get("itemGroup"));
                    row.put("itemInx", i);
                    row.put("content", item.get("content"));
                    row.put("checkMode", item.containsKey("checkMode") ? item.get("checkMode") : "");
                    row.put("selectMode", item.get("selectMode"));
                    row.put("minAmount", item.containsKey("minAmount") ? item.get("minAmount") : 0);
                    if (item.containsKey("value")) row.put("value", item.get("value"));
                    List<Object> names = new ArrayList<>(), notes = new ArrayList<>();
                    if (item.containsKey("options")) {
                        for (Object o : (List<?>) item.get("options")) {
                            names.add(((Map<?, ?>) o).get("content"));
                            notes.add(Boolean.TRUE.equals(((Map<?, ?>) o).get("noteRequire")) ? 1 : 0);
                        }
                    }
                    row.put("selectItems", names);
                    row.put("noteRequire", notes);
                    items.add(row);
                }
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("topic", topics);
        result.put("checkMain", mains);
        result.put("checkItem", items);
        return result;
    }

    /** Just enough JSON: objects, arrays, strings, numbers, true/false/null. */
    static class Json {
        private final String s;
        private int p;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            Object v = read();
            skip();
            if (p != s.length()) throw new IllegalArgumentException("trailing data at " + p);
            return v;
        }

        private void skip() {
            while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++;
        }

        private Object read() {
            skip();
            if (p >= s.length()) throw new IllegalArgumentException("unexpected end");
            char c = s.charAt(p);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                p++;
                skip();
                if (s.charAt(p) == '}') { p++; return map; }
                while (true) {
                    skip();
                    String key = (String) read();
                    skip();
                    expect(':');
                    map.put(key, read());
                    skip();
                    if (s.charAt(p) == ',') { p++; continue; }
                    expect('}');
                    return map;
                }
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                p++;
                skip();
                if (s.charAt(p) == ']') { p++; return list; }
                while (true) {
                    list.add(read());
                    skip();
                    if (s.charAt(p) == ',') { p++; continue; }
                    expect(']');
                    return list;
                }
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                p++;
                while (s.charAt(p) != '"') {
                    char ch = s.charAt(p++);
                    if (ch == '\\') {
                        char e = s.charAt(p++);
                        switch (e) {
                            case 'n': sb.append('\n'); break;
                            case 't': sb.append('\t'); break;
                            case 'r': sb.append('\r'); break;
                            case 'b': sb.append('\b'); break;
                            case 'f': sb.append('\f'); break;
                            case 'u': sb.append((char) Integer.parseInt(s.substring(p, p + 4), 16)); p += 4; break;
                            default: sb.append(e);
                        }
                    } else sb.append(ch);
                }
                p++;
                return sb.toString();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, p)) {
                    p += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = p;
            while (p < s.length() && "+-0123456789.eE".indexOf(s.charAt(p)) >= 0) p++;
            String num = s.substring(start, p);
            if (num.isEmpty()) throw new IllegalArgumentException("bad value at " + start);
            return num.matches("-?\\d+") ? (Number) Long.valueOf(num) : Double.valueOf(num);
        }

        private void expect(char c) {
            if (p >= s.length() || s.charAt(p) != c) throw new IllegalArgumentException("expected " + c + " at " + p);
            p++;
        }

        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(v, sb);
            return sb.toString();
        }

        private static void write(Object v, StringBuilder sb) {
            if (v instanceof Map) {
                sb.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    sb.append(sep);
                    write(e.getKey(), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                    sep = ",";
                }
                sb.append('}');
            } else if (v instanceof List) {
                sb.append('[');
                String sep = "";
                for (Object o : (List<?>) v) {
                    sb.append(sep);
                    write(o, sb);
                    sep = ",";
                }
                sb.append(']');
            } else if (v instanceof String) {
                sb.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') sb.append('\\').append(c);
                    else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
                sb.append('"');
            } else {
                sb.append(v);
            }
        }
    }
}
