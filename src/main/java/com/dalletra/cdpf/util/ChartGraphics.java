/*
 * Renders a card-sized JPEG: a white canvas of 85.6 × 53.6 layout units times rate 24 (2054 × 1286
 * pixels after truncation) gets a photo, a second picture, label and value text and an office
 * line, and is then written to disk. createTemplatePhoto picks one of three layout methods by a
 * type string. Each layout method replaces the shared static image, calls drawImage, drawString,
 * drawShengPiString and printOffice, which all paint onto that same image, and ends with
 * createImage. The helpers need a layout method to have created image first, and every call
 * overwrites the image left by the previous one.
 */
package com.dalletra.cdpf.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * All fields and methods are static, so an instance carries no state of its own.
 */
public class ChartGraphics {

    /**
     * Canvas shared by every drawing helper; it stays null until a layout method runs, and
     * createImage writes nothing while it is null.
     */
    private static BufferedImage image = null;
    /**
     * Pixels per layout unit: each coordinate, box size and font size passed to the helpers is
     * multiplied by it and truncated to int.
     */
    private static double rate = 24D;
    private static int imageWidth;
    private static int imageHeight;

    static {
        // Computed once at class load from the fixed card dimensions.
        imageWidth = (int) (85.6 * rate);
        imageHeight = (int) (53.6 * rate);
    }

    /**
     * Diagnostic only: for each of several candidate font family names it prints
     * canDisplayUpTo(str), which is -1 when that font can render the whole string and otherwise
     * the index of the first character it cannot, between fixed marker lines; nothing is drawn.
     */
    private static void checkTest(String str) {
        System.out.println("=================================");
        // An unknown family name does not throw; the Font falls back to a default face, so the
        // printed index reflects whichever face was resolved.
        Font f = new Font("FZSong-RKXX", Font.BOLD, 20);
        System.out.println("FZSong-RKXX :" + f.canDisplayUpTo(str));
        f = new Font("FZSong-RKXX(SIP)", Font.BOLD, 20);
        System.out.println("FZSong-RKXX(SIP) :" + f.canDisplayUpTo(str));
        System.out.println("\u947b\u8fa8\u6783\u6d93\u5d85\u752b\u93c9\ufffd end");
        f = new Font("FZSong\\-RKXX", Font.BOLD, 20);
        System.out.println("FZSong\\-RKXX :" + f.canDisplayUpTo(str));
        f = new Font("FZSong\\-RKXX(SIP)", Font.BOLD, 20);
        System.out.println("FZSong\\-RKXX(SIP) :" + f.canDisplayUpTo(str));
        System.out.println("\u947b\u8fa8\u6783\u752f\ufe3d\u6f6c end");
        f = new Font("\u93c2\u89c4\ue11c\u7039\u5b29\u7d8b\\-\u6d5c\u54c4\u5f5b\u6dc7\u2103\u4f05", Font.BOLD, 20);
        System.out.println("\u93c2\u89c4\ue11c\u7039\u5b29\u7d8b\\-\u6d5c\u54c4\u5f5b\u6dc7\u2103\u4f05 :"
                + f.canDisplayUpTo(str));
        f = new Font("\u93c2\u89c4\ue11c\u7039\u5b29\u7d8b\\-\u6d5c\u54c4\u5f5b\u6dc7\u2103\u4f05_\u93b5\u2541\u5396",
                Font.BOLD, 20);
        System.out.println("\u93c2\u89c4\ue11c\u7039\u5b29\u7d8b\\-\u6d5c\u54c4\u5f5b\u6dc7\u2103\u4f05_\u93b5\u2541\u5396 :"
                + f.canDisplayUpTo(str));
        System.out.println("\u6d93\ue15f\u6783\u752f\ufe3d\u6f6c end");
        f = new Font("\u93c2\u89c4\ue11c\u7039\u5b29\u7d8b-\u6d5c\u54c4\u5f5b\u6dc7\u2103\u4f05", Font.BOLD, 20);
        System.out.println("\u93c2\u89c4\ue11c\u7039\u5b29\u7d8b-\u6d5c\u54c4\u5f5b\u6dc7\u2103\u4f05 :"
                + f.canDisplayUpTo(str));
        f = new Font("\u93c2\u89c4\ue11c\u7039\u5b29\u7d8b-\u6d5c\u54c4\u5f5b\u6dc7\u2103\u4f05_\u93b5\u2541\u5396",
                Font.BOLD, 20);
        System.out.println("\u93c2\u89c4\ue11c\u7039\u5b29\u7d8b-\u6d5c\u54c4\u5f5b\u6dc7\u2103\u4f05_\u93b5\u2541\u5396 :"
                + f.canDisplayUpTo(str));
        System.out.println("\u6d93\ue15f\u6783\u6d93\u5d85\u752b\u93c9\ufffd end");
    }

    /**
     * Writes the current image as JPEG to imagePath. Any exception is printed and swallowed, so
     * callers get no signal that the file was not written.
     */
    public static void createImage(String imagePath) {
        if (image != null) {

            BufferedOutputStream out = null;
            try {
                out = new BufferedOutputStream(new FileOutputStream(imagePath));
                ImageIO.write(image, "jpeg", out);
                // The finally block closes the stream again so it is released when the write
                // throws before reaching this line.
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

    }

    /**
     * Dispatches on type: "2" selects the JinRong layout, "4" the MinZu layout, and anything else,
     * including null (equals is called on the literal), the base layout.
     */
    public static void createTemplatePhoto(boolean useShengPi, String cardPath, String photoPath, String codePath,
                                           String userName, String cardID, String date, String office,
                                           String cardNumber, String type) {
        if ("2".equals(type)) {
            graphicsGenerationJinRong(useShengPi, cardPath, photoPath, codePath, userName, cardID, date, office, cardNumber);
        } else if ("4".equals(type)) {
            graphicsGenerationBaseMinZu(useShengPi, cardPath, photoPath, codePath, userName, cardID, date, office, cardNumber);
        } else {
            graphicsGenerationBase(useShengPi, cardPath, photoPath, codePath, userName, cardID, date, office, cardNumber);
        }
    }

    /**
     * x1,y1 is the top-left of the box and x2,y2 its width and height, not a second corner. A file
     * that cannot be read leaves the image unchanged with no error.
     */
    private static void drawImage(String filePath, double x1, double y1, double x2, double y2) {

        int x = (int) (x1 * rate);
        int y = (int) (y1 * rate);
        int boxWidth = (int) (x2 * rate);
        int boxHeight = (int) (y2 * rate);

        Graphics graphics = image.getGraphics();
        BufferedImage bufferedImage = null;
        try {
            // Exceptions are ignored here; ImageIO.read also returns null for formats it cannot
            // decode, and both cases end in the return below.
            bufferedImage = ImageIO.read(new File(filePath));
        } catch (Exception e) {
        }
        if (bufferedImage == null) {
            return;
        }
        int w = bufferedImage.getWidth();
        int h = bufferedImage.getHeight();

        // fit to the box width, then shrink to the box height if still too tall
        int picWidth;
        // Example: the base photo box is 23×32 units, so 552×768 px. A 300×600 picture gives
        // picHeight 600*552/300 = 1104 > 768, so picWidth = 552*768/1104 = 384 and picHeight 768;
        // the x offset below is then (552-384)/2 = 84.
        int picHeight = h * boxWidth / w;
        if (picHeight > boxHeight) {
            picWidth = boxWidth * boxHeight / picHeight;
            picHeight = boxHeight;
        } else {
            picWidth = boxWidth;
        }

        // centre the picture in the box
        x = x + (boxWidth - picWidth) / 2;
        y = y + (boxHeight - picHeight) / 2;
        graphics.drawImage(bufferedImage, x, y, picWidth, picHeight, null);
        graphics.dispose();

    }

    /**
     * Places text like drawString but in bold. It switches to a second family when the first
     * cannot display the whole string and logs the string length and failing index to stdout. Font
     * size is fontSize*0.35*rate, e.g. 10 → 84 px.
     */
    private static void drawShengPiString(String str, double x, double y, double sPx, double sPy, double fontSize,
                                          Color color) {
        int dx = (int) (x * rate);
        int dy = (int) (y * rate);
        int scaleX = (int) (sPx * rate);
        int scaleY = (int) (sPy * rate);
        int fs = (int) (fontSize * 0.35 * rate);

        Color threadColor = color;
        if (color == null) {
            threadColor = Color.black;
        }

        Graphics graphics = image.createGraphics();
        graphics.setColor(threadColor);

        System.out.println(str.length());
        Font f = new Font("FZSong\\-RKXX", Font.BOLD, fs);
        if (f.canDisplayUpTo(str) != -1) {
            System.out.println("FZSong\\-RKXX \u93c3\u72b3\u7876\u7459\uff46\u703d" + f.canDisplayUpTo(str));
            f = new Font("FZSong\\-RKXX(SIP)", Font.BOLD, fs);
        }
        // This second check only logs; the text is drawn with the chosen font even when some
        // characters still cannot be shown.
        int b = f.canDisplayUpTo(str);
        if (b != -1) {
            System.out.println("FZSong\\-RKXX(SIP) \u93c3\u72b3\u7876\u7459\uff46\u703d\u951b\u5c80\u6553\u934d\u8bf2\u74e7\u93c3\u72b3\u7876\u9422\u71b8\u579a" + b);
        }

        graphics.setFont(f);

        FontMetrics fontmetrics = graphics.getFontMetrics(f);
        int H = fontmetrics.getHeight();

        // drawString takes a baseline, so adding the font height makes y act roughly as the top of
        // the text line.
        graphics.drawString(str, dx, dy + H);
        graphics.dispose();

        // Runs the font diagnostics on every name drawn this way, adding console output to each
        // generated image.
        checkTest(str);
    }

    /**
     * Draws one line of text in a fixed plain family at size fontSize*0.35*rate (9 → 75 px); a
     * null color means black.
     */
    private static void drawString(String str, double x, double y, double sPx, double sPy, double fontSize,
                                   Color color) {
        int dx = (int) (x * rate);
        int dy = (int) (y * rate);
        int scaleX = (int) (sPx * rate);
        int scaleY = (int) (sPy * rate);
        int fs = (int) (fontSize * 0.35 * rate);

        Color threadColor = color;
        if (color == null) {
            threadColor = Color.black;
        }

        Graphics graphics = image.createGraphics();
        graphics.setColor(threadColor);

        Font f = new Font("SimHei", Font.PLAIN, fs);
        graphics.setFont(f);

        FontMetrics fontmetrics = graphics.getFontMetrics(f);
        int H = fontmetrics.getHeight();

        graphics.drawString(str, dx, dy + H);
        graphics.dispose();
    }

    /**
     * Layout for every type except "2" and "4": photo box at (5.5, 9.6) sized 23×32, a 12.3-unit
     * square picture at lower right, three rows at y 12.4, 22.4 and 32.4 with labels at size 9 in
     * RGB 0,163,204 and values at size 10, then office and card number.
     */
    public static void graphicsGenerationBase(boolean useShengPi, String path, String photoFilePath, String codeFilePath,
                                              String userName, String cardID, String date, String office,
                                              String cardNumber) {
        image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.white);
        graphics.fillRect(0, 0, imageWidth, imageHeight);

        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.dispose();

        drawImage(photoFilePath, 5.5, 9.6, 23, 32);
        drawImage(codeFilePath, 66.8, 35.8, 12.3, 12.3);
        Color textColor = new Color(0, 163, 204);
        drawString("\u6fee\ufffd    \u935a\ufffd", 29.12, 12.4, 25, 5, 9,
                textColor);
        // Only the name can take the alternate-font path; every other value always goes through
        // drawString.
        if (useShengPi) {
            drawShengPiString(userName, 43.12, 12.05, 38, 5, 10, null);
        } else {
            drawString(userName, 43.12, 12.05, 38, 5, 10, null);
        }
        drawString("\u7487\ufffd    \u9359\ufffd", 29.12, 22.4, 25, 5, 9,
                textColor);
        drawString(cardID, 43.12, 22.049999999999997, 38, 5, 10, null);
        drawString("\u9359\u6223\u7609\u93c3\u30e6\u6e61", 29.12, 32.4, 25, 5, 9,
                textColor);
        drawString(date, 43.12, 32.05, 20, 5, 10, null);
        // Office and card number are drawn after the rows, in the lower band of the card (y 43.5
        // to 46.5 and 45.5).
        printOffice(office);
        drawString(cardNumber, 45.099999999999994, 45.5, 30, 5, 6, null);
        createImage(path);

    }

    /**
     * Same layout as the base one, plus three pictures read from fixed file paths into boxes at x
     * 24–25 just above each label row; a missing file is skipped by drawImage.
     */
    public static void graphicsGenerationBaseMinZu(boolean useShengPi, String path, String photoFilePath,
                                                   String codeFilePath, String userName, String cardID, String date,
                                                   String office, String cardNumber) {
        image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.white);
        graphics.fillRect(0, 0, imageWidth, imageHeight);

        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.dispose();

        drawImage(photoFilePath, 5.5, 9.6, 23, 32);
        drawImage(codeFilePath, 66.8, 35.8, 12.3, 12.3);

        drawImage("D:\\\u5bb8\u30e4\u7d94\u74a7\u52ec\u67a1\\work_space\\zfkxt2019\\src\\main\\webapp\\WEB-INF\\classes\\com\\becom\\common\\utils" + File.separator + "\u6fee\u64b3\u6095.png", 25, 7, 20, 6);
        drawImage("D:\\\u5bb8\u30e4\u7d94\u74a7\u52ec\u67a1\\work_space\\zfkxt2019\\src\\main\\webapp\\WEB-INF\\classes\\com\\becom\\common\\utils" + File.separator + "\u7487\u4f78\u5f7f.png", 25, 17, 20, 6);
        drawImage("D:\\\u5bb8\u30e4\u7d94\u74a7\u52ec\u67a1\\work_space\\zfkxt2019\\src\\main\\webapp\\WEB-INF\\classes\\com\\becom\\common\\utils" + File.separator + "\u9359\u6223\u7609\u93c3\u30e6\u6e61.png", 24, 27, 22, 6);


        Color textColor = new Color(0, 163, 204);
        drawString("\u6fee\ufffd    \u935a\ufffd", 29.12, 12.4, 25, 5, 9,
                textColor);

        if (useShengPi) {
            drawShengPiString(userName, 43.12, 12.05, 38, 5, 10, null);
        } else {
            drawString(userName, 43.12, 12.05, 38, 5, 10, null);
        }

        drawString("\u7487\ufffd    \u9359\ufffd", 29.12, 22.4, 25, 5, 9,
                textColor);
        drawString(cardID, 43.12, 22.049999999999997, 38, 5, 10, null);
        drawString("\u9359\u6223\u7609\u93c3\u30e6\u6e61", 29.12, 32.4, 25, 5, 9,
                textColor);
        drawString(date, 43.12, 32.05, 20, 5, 10, null);
        printOffice(office);
        drawString(cardNumber, 45.099999999999994, 45.5, 30, 5, 6, null);
        createImage(path);

    }

    /**
     * Layout for type "2": smaller photo (18×24) and picture (12×12) boxes, rows six units apart
     * at y 14, 20 and 26, every text at size 9, and no office or card-number lines.
     */
    public static void graphicsGenerationJinRong(boolean useShengPi, String path, String photoFilePath,
                                                 String codeFilePath, String userName, String cardID, String date,
                                                 String office, String cardNumber) {
        image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.white);
        graphics.fillRect(0, 0, imageWidth, imageHeight);

        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.dispose();

        drawImage(photoFilePath, 4, 10, 18, 24);
        drawImage(codeFilePath, 50, 24, 12, 12);
        Color textColor = new Color(0, 163, 204);
        drawString("\u6fee\ufffd    \u935a\ufffd", 23, 14, 25, 10, 9, textColor);
        if (useShengPi) {
            drawShengPiString(userName, 37, 14, 38, 5, 9, null);
        } else {
            drawString(userName, 37, 14, 38, 5, 9, null);
        }
        drawString("\u7487\ufffd    \u9359\ufffd", 23, 20, 25, 10, 9, textColor);
        drawString(cardID, 37, 20, 38, 5, 9, null);
        drawString("\u9359\u6223\u7609\u93c3\u30e6\u6e61", 23, 26, 25, 10, 9, textColor);
        drawString(date, 37, 26, 35, 5, 9, null);

        createImage(path);
    }

    /**
     * Generates two sample images through createTemplatePhoto with type "1", so both use the base
     * layout, after printing this class's resource directory.
     */
    public static void main(String[] args) {
        ChartGraphics graphicsGeneration = new ChartGraphics();

        try {


            // getResource("") resolves the directory of this class's package on the class path.
            String classPath = ChartGraphics.class.getResource("").getPath();
            System.out.println(classPath);

            String imagePath = "/kaguan/file/3\u9350\u5470\u630b\u9359\u3088\u569c\u5a0c\u8bf2\u5c2f3.jpg";
            String photoPath = "/kaguan/file/120000/120100/120104/30kPhoto/120101197004103017.jpg";
            String codePath = "/kaguan/file/120000/120100/120104/code/120101197004103017.jpg";

            String shengPiStr = "\u7ee0\u25cb\ue5c6\ufe41\u6ab8";
            createTemplatePhoto(true, imagePath, photoPath, codePath, shengPiStr, "21132419880922233141",

                    "2019/11", "\u9350\u5470\u630b\u9359\u3088\u569c\u5a0c\u8bf2\u5c2f\u5a08\u5b2c\u67e7\u6d5c\u9e3f\u4ec8\u935a\u581c\u7d30", "\u93c8\u5d85\u59df\u9422\u4f43\u763d  12385", "1");

            imagePath = "/kaguan/file/4\u9350\u5470\u630b\u9359\u3088\u569c\u5a0c\u8bf2\u5c2f4.jpg";
            photoPath = "/kaguan/file/120000/120100/120104/30kPhoto/120101197004103017.jpg";
            codePath = "/kaguan/file/120000/120100/120104/code/120101197004103017.jpg";

            shengPiStr = "\u935b\ue7d1\u56a9\u942d\ufffd";
            createTemplatePhoto(true, imagePath, photoPath, codePath, shengPiStr, "21132419880922233141",

                    "2019/11", "\u9350\u5470\u630b\u9359\u3088\u569c\u5a0c\u8bf2\u5c2f\u5a08\u5b2c\u67e7\u6d5c\u9e3f\u4ec8\u935a\u581c\u7d30", "\u93c8\u5d85\u59df\u9422\u4f43\u763d  12385", "1");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the text before the first space is examined. When it is longer than 10 characters and
     * contains the fixed suffix it is split there; otherwise the whole office is drawn on one line.
     */
    public static void printOffice(String office) {
        // Text after the first space, and text after the fixed suffix, is dropped in the split
        // branch; only the else branch draws the full office string. A null office throws here.
        String str = office.split(" ")[0];
        if (str.length() > 10 && str.contains("\u5a08\u5b2c\u67e7\u6d5c\u9e3f\u4ec8\u935a\u581c\u7d30")) {
            office = str.substring(0, str.indexOf("\u5a08\u5b2c\u67e7\u6d5c\u9e3f\u4ec8\u935a\u581c\u7d30"));
            int len = office.length();
            double x = 6;
            double x2 = 6;
            // Example: a 6-character prefix takes the else branch, with the extra text at 22.8 (=
            // 6 + 6*2.8) and the prefix at x 6. An 8-character prefix puts the extra text at 6 +
            // 8*2.8 = 28.4 and indents the suffix line to 6 + 2*1.5 = 9. Either way the shorter
            // line is shifted to line up with the longer one.
            if (len > 6) {
                // The fixed extra text sits at y 45, between the prefix line at 43.5 and the
                // suffix line at 46.5.
                drawString("  \u9352\u8dfa\u5f42", 6 + len * 2.8, 45, 30, 5, 8, null);
                x2 += (len - 6) * 1.5;
            } else {
                drawString("  \u9352\u8dfa\u5f42", 22.799999999999997, 45, 30, 5, 8, null);
                x += (6 - len) * 1.5;
            }
            drawString(office, x, 43.5, 30, 5, 8, null);
            drawString("\u5a08\u5b2c\u67e7\u6d5c\u9e3f\u4ec8\u935a\u581c\u7d30", x2, 46.5, 30, 5, 8, null);
        } else {
            drawString(office, 6, 45, 30, 5, 8, null);
        }
    }
    
}
