/*
 * Draws strings on a MIDP Graphics using a font and color fixed at construction.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// вывод текста заданным шрифтом и цветом
final class TextRenderer {

    private Font font;
    private int color;

    TextRenderer(Font font, int color)
    {
        this.font = font;
        this.color = color;
    }

    public void drawString(Graphics g, String text, int x, int y, int anchor)
    {
        // Graphics keeps font and color between calls, so both are reapplied here each time.
        g.setFont(font);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }
}
