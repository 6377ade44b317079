/*
 * Requests go from the handler to answer, which returns 500 for everything while setFailing(true)
 * is in force. Otherwise it picks a site by the Host header with its port cut off and matches the
 * path against the patterns above. Song ids are 1-based indexes into the songs list, which start()
 * fills before the server begins listening. Search results come five to a page.
 */
package musicsites;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the two music sites the app searches, mp3pn.biz (S1) and tubidy.mobi (S2). It is an
 * HTTP proxy on 127.0.0.1: runs and tests set http.proxyHost=127.0.0.1 and http.proxyPort to the port
 * start() returns, and requests for either host arrive here. Every page is computed from the song
 * catalogue file (one song a line: artist, title, duration text, tab-separated; the song id is the
 * line number): search pages, song pages, the S2 redirect and the audio files.
 */
public class MusicSitesServer {
    private static final int PAGE_SIZE = 5;
    private static final Pattern S1_SEARCH = Pattern.compile("/search/s/f/(.+?)/(?:page/(\\d+)/)?");
    private static final Pattern S1_SONG = Pattern.compile("/song/(\\d+)/");
    private static final Pattern S1_DOWNLOAD = Pattern.compile("/download/(\\d+)\\.mp3");
    private static final Pattern S2_WATCH = Pattern.compile("/watch/(\\d+)");
    private static final Pattern S2_GET = Pattern.compile("/get/(\\d+)/mp3");
    private static final Pattern S2_DL = Pattern.compile("/dl/(\\d+)");
    private static final Pattern S2_FILE = Pattern.compile("/files/(\\d+)\\.mp3");

    private final File catalogue;
    private final List<String[]> songs = new ArrayList<>();
    private volatile boolean failing;

    public MusicSitesServer(File catalogue) {
        this.catalogue = catalogue;
    }

    /** Reads the catalogue, starts listening on a free port and returns that port. */
    public int start() throws IOException {
        for (String line : Files.readAllLines(catalogue.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                songs.add(line.split("\t"));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    /** While true, every request answers 500. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    private void answer(HttpExchange exchange) throws IOException {
        if (failing) {
            exchange.sendResponseHeaders(500, -1);
            return;
        }
        // No tunnels (https): the JDK server already closes a CONNECT whose target has no path; any
        // other CONNECT is refused here.
        if ("CONNECT".equalsIgnoreCase(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            return;
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host != null && host.indexOf(':') > -1) {
            host = host.substring(0, host.indexOf(':'));
        }
        String path = exchange.getRequestURI().getPath();
        if ("mp3pn.biz".equalsIgnoreCase(host)) {
            answerS1(exchange, path);
        } else if ("tubidy.mobi".equalsIgnoreCase(host)) {
            answerS2(exchange, path);
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
    }

    private void answerS1(HttpExchange exchange, String path) throws IOException {
        Matcher m;
        if ((m = S1_SEARCH.matcher(path)).matches()) {
            List<Integer> found = search(m.group(1));
            int page = m.group(2) == null ? 1 : Integer.parseInt(m.group(2));
            StringBuilder html = new StringBuilder();
            if (!found.isEmpty()) {
                html.append("<div class=\"listalka\"><span class=\"listalka-page\">Page <i>")
                        .append(pageCount(found)).append("</i></span></div>\n");
            }
            html.append("<ul class=\"mp3list\">\n");
            for (int id : pageOf(found, page)) {
                String[] song = songs.get(id - 1);
                html.append("<li class=\"cplayer-sound-item\"><h4><a href=\"/artist/")
                        .append(URLEncoder.encode(song[0], "UTF-8")).append("/\">").append(song[0])
                        .append("</a> - <a href=\"/song/").append(id).append("/\">").append(song[1])
                        .append("</a></h4><span class=\"cplayer-data-sound-time\">").append(song[2])
                        .append("</span></li>\n");
            }
            html.append("</ul>\n");
            sendPage(exchange, html.toString());
        } else if ((m = S1_SONG.matcher(path)).matches() && isSong(m.group(1))) {
            String[] song = songs.get(Integer.parseInt(m.group(1)) - 1);
            sendPage(exchange, "<h1>" + song[0] + " - " + song[1] + "</h1>\n"
                    + "<div class=\"onesongblock-btns\"><a class=\"cplayer-ui-download\" href=\"http://mp3pn.biz/download/"
                    + m.group(1) + ".mp3\">Download</a></div>\n");
        } else if ((m = S1_DOWNLOAD.matcher(path)).matches() && isSong(m.group(1))) {
            sendAudio(exchange, Integer.parseInt(m.group(1)));
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
    }

    private void answerS2(HttpExchange exchange, String path) throws IOException {
        Matcher m;
        if ("/search.php".equals(path)) {
            String q = parameter(exchange, "q");
            String pn = parameter(exchange, "pn");
            if (q == null) {
                q = "";
            }
            List<Integer> found = search(q);
            int page = pn == null ? 1 : Integer.parseInt(pn);
            StringBuilder html = new StringBuilder("<div class=\"list-container\">\n");
            for (int id : pageOf(found, page)) {
                String[] song = songs.get(id - 1);
                html.append("<div class=\"media\"><div class=\"media-left\"><a href=\"/watch/").append(id)
                        .append("?from=search\"><img src=\"/thumbs/").append(id).append(".jpg\"></a></div>")
                        .append("<div class=\"media-body\"><a href=\"/watch/").append(id).append("?from=search\">")
                        .append(song[0]).append(" - ").append(song[1]).append("</a> <span>").append(song[2])
                        .append("</span></div></div>\n");
            }
            html.append("</div>\n");
            if (page < pageCount(found)) {
                html.append("<ul class=\"pager\"><li class=\"next\"><a href=\"/search.php?q=")
                        .append(URLEncoder.encode(q, "UTF-8")).append("&amp;pn=").append(page + 1)
                        .append("\">Next</a></li></ul>\n");
            }
            sendPage(exchange, html.toString());
        } else if ((m = S2_WATCH.matcher(path)).matches() && isSong(m.group(1))) {
            String[] song = songs.get(Integer.parseInt(m.group(1)) - 1);
            sendPage(exchange, "<h1>" + song[0] + " - " + song[1] + "</h1>\n<div class=\"donwload-box\">\n"
                    + "<div class=\"list-group-item\"><a href=\"/get/" + m.group(1) + "/3gp\">3GP Video</a></div>\n"
                    + "<div class=\"list-group-item\"><a href=\"/get/" + m.group(1) + "/mp3\">MP3 Audio</a></div>\n"
                    + "</div>\n");
        } else if ((m = S2_GET.matcher(path)).matches() && isSong(m.group(1))) {
            sendPage(exchange, "<div class=\"donwload-box\">\n<div class=\"list-group-item\"><a href=\"http://tubidy.mobi/dl/"
                    + m.group(1) + "\">Download MP3</a></div>\n</div>\n");
        } else if ((m = S2_DL.matcher(path)).matches() && isSong(m.group(1))) {
            exchange.getResponseHeaders().set("Location", "http://tubidy.mobi/files/" + m.group(1) + ".mp3");
            exchange.sendResponseHeaders(302, -1);
        } else if ((m = S2_FILE.matcher(path)).matches() && isSong(m.group(1))) {
            sendAudio(exchange, Integer.parseInt(m.group(1)));
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
    }

    /** Ids of the songs whose artist or title contains the query, ignoring case. */
    private List<Integer> search(String query) {
        String q = query.toLowerCase(Locale.ROOT);
        List<Integer> found = new ArrayList<>();
        for (int i = 0; i < songs.size(); i++) {
            String[] song = songs.get(i);
            if (song[0].toLowerCase(Locale.ROOT).contains(q) || song[1].toLowerCase(Locale.ROOT).contains(q)) {
                found.add(i + 1);
            }
        }
        return found;
    }

    private static int pageCount(List<Integer> found) {
        return (found.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    private static List<Integer> pageOf(List<Integer> found, int page) {
        int from = Math.min(found.size(), Math.max(0, (page - 1) * PAGE_SIZE));
        return found.subList(from, Math.min(found.size(), from + PAGE_SIZE));
    }

    private boolean isSong(String id) {
        int n = Integer.parseInt(id);
        return n >= 1 && n <= songs.size();
    }

    private static String parameter(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (URLDecoder.decode(key, "UTF-8").equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static void sendPage(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"></head><body>\n" + body
                + "</body></html>\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        send(exchange, bytes);
    }

    /** The audio is 128 bytes per second of the song's duration, random bytes seeded by the song. */
    private void sendAudio(HttpExchange exchange, int id) throws IOException {
        String[] song = songs.get(id - 1);
        String[] time = song[2].split(":");
        byte[] bytes = new byte[(Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1])) * 128];
        new Random((song[0] + "\t" + song[1]).hashCode()).nextBytes(bytes);
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        send(exchange, bytes);
    }

    private static void send(HttpExchange exchange, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
    }
}
