/*
 * Renders a button image as a PNG. main reads its arguments in a fixed order: output path, height,
 * #RRGGBB colour, word, and an optional mode. It measures the word on a throwaway 1×1 graphics
 * context to settle the font size and image width, then paints the shape and the text onto an ARGB
 * image. lin turns each colour channel into linear light so that the text colour can be chosen by
 * contrast.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

/**
 * Writes a placeholder PNG for a button: one solid rounded shape in one colour with a word on it, in black or
 * white (whichever contrasts more), set in the machine's DejaVu Sans Bold. Placeholders stand for the product's
 * missing art; nothing is drawn from it.
 * Usage: java tools/WordPng.java OUT.png HEIGHT COLOUR(#RRGGBB) WORD [square|cutout]
 * The shape is HEIGHT pixels high and as wide as the word needs (at least square); "square" keeps it square and
 * sizes the word to fit; "cutout" leaves the word transparent, so that it shows the background under a tint that
 * fills the shape (the file info sheet's section toggles). Buttons' words go in drawable-xxhdpi, so HEIGHT is 3 pixels a dp (24dp: 72).
 */
public class WordPng {
    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int h = Integer.parseInt(args[1]);
        Color colour = Color.decode(args[2]);
        String word = args[3];
        boolean square = args.length > 4 && args[4].equals("square");
        boolean cutout = args.length > 4 && args[4].equals("cutout");
        Font font = Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf"));
        Graphics2D probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        float size = h / (square ? 3f : 2f);
        // Square mode starts at a third of the height and scales the size down so that the word
        // spans at most 84% of the side; with h=72 the size starts at 24, and a word 80 px wide at
        // that size gets 24*72*0.84/80 ≈ 18.1.
        if (square) size = Math.min(size, size * h * 0.84f / probe.getFontMetrics(font.deriveFont(size)).stringWidth(word));
        font = font.deriveFont(size);
        int textWidth = probe.getFontMetrics(font).stringWidth(word);
        // Half the height is added as padding, h/4 on each side, but the width never drops below
        // h: h=72 with a 150 px word gives 186.
        int w = square ? h : Math.max(h, textWidth + h / 2);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g.setColor(colour);
        g.fill(new RoundRectangle2D.Float(0, 0, w, h, h / 2f, h / 2f));
        // contrast ratio of black and of white against the shape's relative luminance
        double l = 0.2126 * lin(colour.getRed()) + 0.7152 * lin(colour.getGreen()) + 0.0722 * lin(colour.getBlue());
        // Black wins when its contrast (l+0.05)/0.05 beats white's 1.05/(l+0.05); at l=0.2 that is
        // 5 against 4.2, so the text is black.
        g.setColor((l + 0.05) / 0.05 > 1.05 / (l + 0.05) ? Color.BLACK : Color.WHITE);
        // DstOut keeps the shape only where the drawn text has no alpha, so the word becomes a
        // transparent hole and the chosen colour does not matter.
        if (cutout) g.setComposite(java.awt.AlphaComposite.DstOut);
        g.setFont(font);
        var metrics = g.getFontMetrics();
        // The baseline sits so that the ascent-plus-descent box is centred vertically.
        g.drawString(word, (w - textWidth) / 2f, (h - metrics.getAscent() - metrics.getDescent()) / 2f + metrics.getAscent());
        ImageIO.write(image, "png", new File(args[0]));
    }

    private static double lin(int c) {
        double s = c / 255.0;
        return s <= 0.03928 ? s / 12.92 : Math.pow((s + 0.055) / 1.055, 2.4);
    }
}
