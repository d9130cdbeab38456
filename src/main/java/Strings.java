/*
 * selectLanguage reads the file as UTF-8 one character at a time, building a fresh 98-entry table
 * that replaces texts only once reading stops, so entries the file leaves out are null.
 */
import java.io.InputStream;
import java.io.InputStreamReader;

// The text of one language, loaded from /lang<index>.txt: lines of "<entry> <text>".
public final class Strings {
    public static String[] texts = new String[98];

    public static void selectLanguage(int index) {
        String[] table = new String[98];

        try {
            InputStream in = Strings.class.getResourceAsStream("/lang" + index + ".txt");
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;

            while ((c = reader.read()) != -1) {
                if (c != '\n') {
                    line.append((char) c);
                } else {
                    addLine(table, line.toString());
                    line.setLength(0);
                }
            }

            // The last line needs no trailing newline: whatever is left in the buffer is added
            // here.
            addLine(table, line.toString());
            reader.close();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }

        texts = table;
    }

    private static void addLine(String[] table, String line) {
        int space = line.indexOf(' ');
        // A line with no space, or one starting with a space, is skipped; trim also drops a
        // trailing "\r", so "12 Hello\r" sets entry 12 to "Hello". The entry number must be within
        // 0..97.
        if (space > 0) {
            table[Integer.parseInt(line.substring(0, space))] = line.substring(space + 1).trim();
        }
    }
}
