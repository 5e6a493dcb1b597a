package net.sourceforge.zbar;

/** Stand-in (stubs/) for ZBar's Symbol: one code that ImageScanner found. */
public class Symbol {
    public static final int NONE = 0;
    public static final int CODE128 = 128;

    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
