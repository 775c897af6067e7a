/*
 * Stand-in for the notice server that the app's url_notice_lambda names, which can't be had here.
 * POST /notice with {"type":"1"} answers {"content":"<today's quote>"}, one line of quotes.txt
 * chosen by the day of the year; {"type":"2"} answers {"content":"<the notice>"} from notice.txt;
 * any other type answers 400. Both files are read from stubs/notice under the working folder.
 * Run it alone with: java stubs/notice/NoticeServer.java [port]
 */
package notice;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NoticeServer {
    private static final Path DATA = Paths.get("stubs", "notice");
    private static final Pattern TYPE = Pattern.compile("\"type\"\\s*:\\s*\"([^\"]*)\"");

    private NoticeServer() {
    }

    /** Starts answering on localhost at the given port; stop the returned server when done. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/notice", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher type = TYPE.matcher(body);
            String content = null;
            if ("POST".equals(exchange.getRequestMethod()) && type.find()) {
                if (type.group(1).equals("1")) {
                    content = todaysQuote();
                } else if (type.group(1).equals("2")) {
                    content = Files.readString(DATA.resolve("notice.txt"), StandardCharsets.UTF_8).trim();
                }
            }
            byte[] answer = (content == null ? "{\"error\":\"unknown type\"}"
                    : "{\"content\":\"" + escape(content) + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(content == null ? 400 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return server;
    }

    private static String todaysQuote() throws IOException {
        List<String> quotes = Files.readAllLines(DATA.resolve("quotes.txt"), StandardCharsets.UTF_8);
        quotes.removeIf(String::isBlank);
        return quotes.get((LocalDate.now().getDayOfYear() - 1) % quotes.size()).trim();
    }

    private static String escape(String text) {
        StringBuilder escaped = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                escaped.append('\\').append(c);
            } else if (c < 0x20) {
                escaped.append(String.format("\\u%04x", (int) c));
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Notice stand-in answering at http://localhost:" + port + "/notice");
    }
}
