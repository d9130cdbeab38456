import javax.microedition.midlet.MIDlet;

// What the chosen language brings: the soft and fire key codes, four options and the locale;
// kept for whoever reads them.
public final class Message {
    public MIDlet midlet;
    public int leftSoftKey;
    public int rightSoftKey;
    public int fireKey;
    public int[] options;
    public String locale;

    public Message(MIDlet midlet, int leftSoftKey, int rightSoftKey, int fireKey, int option0, int option1, int option2, int option3, String locale) {
        this.midlet = midlet;
        this.leftSoftKey = leftSoftKey;
        this.rightSoftKey = rightSoftKey;
        this.fireKey = fireKey;
        this.options = new int[] {option0, option1, option2, option3};
        this.locale = locale;
    }
}
