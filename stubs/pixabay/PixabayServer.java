// Stand-in for the Pixabay image API, which can't be reached here: an HTTP server on a free
// loopback port that answers Pixabay.getImages from a catalogue it computes (three images for each
// category and colour, tagged with both words) and serves each image as a PNG of its own colour.
package pixabay;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import info.cyderen.picu.helpers.Pixabay;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class PixabayServer {

    static final int PER_PAGE = 20;
    static final int PER_TAG_PAIR = 3;

    final HttpServer server;
    final List<Pixabay.Color> colors = new Pixabay().getColors();
    String base;

    /** Starts the server and points Pixabay.url at it. */
    public static PixabayServer start() throws IOException {
        PixabayServer pixabay = new PixabayServer();
        Pixabay.url = pixabay.base + "/api/?";
        return pixabay;
    }

    PixabayServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/api/", this::search);
        server.createContext("/image/", this::image);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    /** Image id i stands for category i / (colours * 3) and colour (i / 3) % colours. */
    int count() {
        return Pixabay.categories.size() * colors.size() * PER_TAG_PAIR;
    }

    String category(int id) {
        return Pixabay.categories.get(id / (colors.size() * PER_TAG_PAIR));
    }

    Pixabay.Color color(int id) {
        return colors.get(id / PER_TAG_PAIR % colors.size());
    }

    /**
     * Only colors, category, q and page are read. key, safesearch, editors_choice and per_page are
     * ignored, so any key is accepted and a page always holds at most 20 hits. Pixabay itself
     * rejects requests without a valid key and honours per_page.
     */
    void search(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange);
        List<String> wanted = Arrays.asList(params.getOrDefault("colors", "").split(","));
        String category = params.get("category");
        String words = params.getOrDefault("q", "").trim().toLowerCase();
        List<Map<String, Object>> found = new ArrayList<>();
        for (int id = 0; id < count(); id++) {
            List<String> tags = Arrays.asList(category(id), color(id).name);
            boolean matches = (category == null || category.equals(category(id)))
                    && (wanted.equals(List.of("")) || wanted.contains(color(id).name));
            for (String word : words.isEmpty() ? new String[0] : words.split("\\s+")) {
                matches &= tags.contains(word);
            }
            if (matches) {
                Map<String, Object> hit = new HashMap<>();
                hit.put("id", id);
                hit.put("views", (id * 7919) % 100000);
                hit.put("previewURL", base + "/image/" + id + "_150.png");
                hit.put("webformatURL", base + "/image/" + id + "_640.png");
                hit.put("largeImageURL", base + "/image/" + id + "_1280.png");
                found.add(hit);
            }
        }
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        int from = (page - 1) * PER_PAGE;
        if (page < 1 || (from >= found.size() && page > 1)) {
            answer(exchange, 400, "text/plain", "[ERROR 400] \"page\" is out of valid range.".getBytes());
            return;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("total", found.size());
        // totalHits always equals total here, whereas Pixabay caps totalHits at the 500 hits a
        // query can reach.
        body.put("totalHits", found.size());
        body.put("hits", found.subList(from, Math.min(found.size(), from + PER_PAGE)));
        answer(exchange, 200, "application/json", new Gson().toJson(body).getBytes());
    }

    /** /image/ID_WIDTH.png: a PNG of the image's colour, two thirds as high as it is wide. */
    void image(HttpExchange exchange) throws IOException {
        String[] name = exchange.getRequestURI().getPath().replaceAll(".*/|\\.png$", "").split("_");
        int width = Integer.parseInt(name[1]);
        BufferedImage picture = new BufferedImage(width, width * 2 / 3, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(color(Integer.parseInt(name[0])).hexacode.substring(1), 16);
        for (int x = 0; x < picture.getWidth(); x++) {
            for (int y = 0; y < picture.getHeight(); y++) {
                picture.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        answer(exchange, 200, "image/png", png.toByteArray());
    }

    static void answer(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
