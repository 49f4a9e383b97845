// Draws receipt.png beside this file: a white till receipt, turned by a few degrees, on a dark table, as
// a phone photographs it. Run in this folder: java MakeReceipt.java receipt.png
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

public class MakeReceipt {
    public static void main(String[] args) throws Exception {
        String[] lines = {
            "Coop Bahnhofstrasse", "8001 Zürich", "", "Brot        3.50", "Milch       1.95",
            "", "Total CHF   5.45", "MWST 2.5%   0.13", "", "12.03.2024 14:32"
        };
        BufferedImage image = new BufferedImage(600, 900, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(0x40, 0x3c, 0x38));
        g.fillRect(0, 0, 600, 900);
        // Moving the origin to the canvas centre (300, 450) before rotating turns the receipt
        // about the middle of the picture; its corners then reach about 216 px across and 392 px
        // down from there, inside the 300 and 450 margins.
        g.translate(300, 450);
        // A positive angle in Java2D, where y points down, turns the paper clockwise on screen.
        g.rotate(Math.toRadians(4));
        g.setColor(Color.WHITE);
        g.fillRect(-190, -380, 380, 760);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
        for (int i = 0; i < lines.length; i++) {
            // Baselines fall 50 px apart, from -310 to -310 + 9 × 50 = 140, inside the paper's
            // -380 to 380, and turn with it.
            g.drawString(lines[i], -160, -310 + i * 50);
        }
        g.dispose();
        javax.imageio.ImageIO.write(image, "png", new File(args[0]));
    }
}
