/*
 * One Hashtable maps names to images: load fills it on first use, unload drops one name, and
 * release drops every name that maps to a given image.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import javax.microedition.lcdui.Image;

// Loads "/name.png" once and keeps it until it is unloaded or released.
public final class ImageCache {
    public static ImageCache instance = new ImageCache();
    private Hashtable images = new Hashtable();

    // Returns null when the resource does not exist.
    public final Image load(String name) {
        Image image = (Image) this.images.get(name);
        if (image == null) {
            try {
                image = Image.createImage("/" + name + ".png");
                this.images.put(name, image);
            } catch (java.io.IOException e) {
                // A failed load is not cached, so the next call for that name tries the file
                // again.
                return null;
            }
        }

        return image;
    }

    public final void unload(String name) {
        this.images.remove(name);
    }

    public final void release(Image image) {
        Enumeration names = this.images.keys();

        while (names.hasMoreElements()) {
            Object name = names.nextElement();
            // Compares by identity, so only names holding this exact Image object are removed.
            if (this.images.get(name) == image) {
                this.images.remove(name);
            }
        }
    }
}
