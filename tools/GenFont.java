import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

/**
 * Writes src/main/resources/47font.dft (GameCore.loadFont): writeUTF(chars), 1 ignored byte, then
 * 12 rows x 2 bytes per char (MSB = leftmost pixel, 12 bits used). The chars are ASCII 0x20-0x7E,
 * full-width digits, every char of the string/char literals in src/main/java and every string in
 * the other resources (text files whole, binary files through u8/u16 length-prefixed UTF-8 runs
 * that look like text).
 * Glyphs come from the 12 px bitmap strike of WenQuanYi Zen Hei Sharp (apt-get install
 * fonts-wqy-zenhei). Run from the project root, again whenever code or data strings change:
 * java tools/GenFont.java
 */
public class GenFont {
    static final Path RES = Paths.get("src/main/resources");
    /**
     * These resources are not scanned for text.
     */
    static final Set<String> OWN = new HashSet<>(Arrays.asList("47font.dft", "e", "s.bin"));
    static final TreeSet<Character> chars = new TreeSet<>();
    /** What a length-prefixed run must look like to count as game text (ASCII, Latin-1, CJK and punctuation). */
    static final Pattern TEXT = Pattern.compile("[\\x20-\\x7E\\n\\r\\t\\u00A0-\\u00FF\\u2000-\\uFFEF]+");

    public static void main(String[] args) throws Exception {
        // Headless mode lets AWT draw into the image with no display present.
        System.setProperty("java.awt.headless", "true");
        for (char c = 0x20; c < 0x7F; c++) chars.add(c);
        // Full-width digits are always included, whether or not any string uses them.
        for (char c = '０'; c <= '９'; c++) chars.add(c);
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(Paths.get("src/main/java"), "*.java")) {
            for (Path p : ds) scanJava(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
        }
        if (Files.isDirectory(RES)) try (java.util.stream.Stream<Path> st = Files.walk(RES)) {
            for (Path p : (Iterable<Path>) st.filter(Files::isRegularFile)::iterator) {
                String n = p.getFileName().toString();
                if (!OWN.contains(n) && !n.toLowerCase().endsWith(".png")) scanData(Files.readAllBytes(p));
            }
        }
        // Controls such as newline and lone surrogate halves get no glyph; each entry must be one
        // drawable char.
        chars.removeIf(c -> c < 0x20 || Character.isISOControl(c) || Character.isSurrogate(c));
        Font font = new Font("WenQuanYi Zen Hei Sharp", Font.PLAIN, 12);
        // A missing font family falls back to another font; failing here prevents writing glyphs
        // from a different font.
        if (!font.getFamily().equals("WenQuanYi Zen Hei Sharp")) throw new IllegalStateException("apt-get install -y fonts-wqy-zenhei");
        StringBuilder sb = new StringBuilder();
        ByteArrayOutputStream bits = new ByteArrayOutputStream();
        // One bit per pixel, with antialiasing off below, so every pixel is simply on or off.
        BufferedImage img = new BufferedImage(12, 12, BufferedImage.TYPE_BYTE_BINARY);
        // TreeSet order, so glyph n belongs to char n of the string written below.
        for (char c : chars) {
            if (!font.canDisplay(c)) System.err.println("no glyph in font, left blank: U+" + Integer.toHexString(c));
            Graphics2D g = img.createGraphics();
            // The image is reused for every char, so it is cleared each time.
            g.setColor(Color.BLACK); g.fillRect(0, 0, 12, 12);
            g.setColor(Color.WHITE); g.setFont(font);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            // Centred horizontally with baseline 10: a width of 6 gives x = 3, and a glyph wider
            // than 12 starts at 0.
            g.drawString(String.valueOf(c), Math.max(0, (12 - g.getFontMetrics().charWidth(c)) / 2), 10);
            g.dispose();
            for (int y = 0; y < 12; y++) {
                int row = 0;
                // Pixel 0 is bit 15 and pixel 11 is bit 4; the low 4 bits stay 0. Rows are written
                // high byte first, 24 bytes per char.
                for (int x = 0; x < 12; x++) if ((img.getRGB(x, y) & 0xFFFFFF) != 0) row |= 0x8000 >> x;
                bits.write(row >> 8); bits.write(row);
            }
            sb.append(c);
        }
        DataOutputStream out = new DataOutputStream(new FileOutputStream(RES.resolve("47font.dft").toFile()));
        // writeUTF throws past 65535 encoded bytes, about 21845 CJK chars at 3 bytes each.
        out.writeUTF(sb.toString());
        // The byte the loader skips.
        out.writeByte(0);
        bits.writeTo(out);
        out.close();
        System.out.println("47font.dft: " + chars.size() + " chars");
    }

    /** Literals of a Java source after \\uXXXX decoding; comments are skipped. */
    static void scanJava(String s) {
        // Escapes are decoded first, so escaped chars in literals count. One or more u's is legal
        // Java.
        Matcher m = Pattern.compile("\\\\u+([0-9a-fA-F]{4})").matcher(s);
        StringBuffer d = new StringBuffer();
        while (m.find()) m.appendReplacement(d, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        s = m.appendTail(d).toString();
        // Comments match the first alternatives and are consumed, so quotes inside them start no
        // literal; both groups are then null.
        Matcher lit = Pattern.compile("//[^\n]*|/\\*(?s:.*?)\\*/|\"((?:\\\\.|[^\"\\\\\n])*)\"|'((?:\\\\.|[^'\\\\\n])+)'").matcher(s);
        while (lit.find()) {
            String v = lit.group(1) != null ? lit.group(1) : lit.group(2);
            // Escapes for controls are dropped. Other escapes, such as \" and \\, keep the escaped
            // char.
            if (v != null) addAll(v.replaceAll("\\\\[btnfr0-7]", "").replaceAll("\\\\(.)", "$1"));
        }
    }

    /** A file that is valid UTF-8 as a whole is text; otherwise only length-prefixed UTF-8 strings count. */
    static void scanData(byte[] b) {
        String whole = decode(b, 0, b.length);
        if (whole != null) { addAll(whole); return; }
        // Each offset is tried with a u8 and a u16 length. False hits can only add extra glyphs,
        // never lose any.
        for (int i = 0; i + 1 < b.length; i++) {
            for (int w = 1; w <= 2; w++) {
                int len = w == 1 ? b[i] & 0xFF : ((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF);
                // Empty runs and runs past the end are skipped. For example, 00 05 gives length 0
                // for u8 but 5 for u16.
                String v = len > 0 && i + w + len <= b.length ? decode(b, i + w, len) : null;
                if (v != null && TEXT.matcher(v).matches()) addAll(v);
            }
        }
    }

    static String decode(byte[] b, int off, int len) {
        try {
            // REPORT makes malformed bytes return null instead of replacement chars that would add
            // glyphs.
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(b, off, len)).toString();
        } catch (CharacterCodingException e) {
            return null;
        }
    }

    static void addAll(String v) {
        for (char c : v.toCharArray()) chars.add(c);
    }
}
