// Stand-in for the consent SDK's image host: draws the privacy manager's header logo as a PNG.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

public final class ConsentUiRoutes {
    private ConsentUiRoutes() {}

    static void register(HttpServer server) {
        StandInServer.route(server, "/logo/", ConsentUiRoutes::logo);
    }

    static void pointSettingsAt(String baseUrl) {
        System.setProperty("consent.logoUrl", baseUrl + "logo/white-Logo.png");
    }

    /** GET /logo/{name}.png: a 160 x 40 logo, a white bar for a "light" or "white" name, a dark one otherwise. */
    private static void logo(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/logo/".length());
        if (!name.endsWith(".png")) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        BufferedImage image = new BufferedImage(160, 40, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(name.contains("light") || name.contains("white") ? Color.WHITE : new Color(0x4a4949));
        graphics.fillRoundRect(0, 0, 160, 40, 16, 16);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        StandInServer.send(exchange, 200, "image/png", png.toByteArray());
    }
}
