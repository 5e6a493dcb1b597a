package net.sourceforge.zbar;

/** Stand-in (stubs/) for ZBar's Config: the settings that ImageScanner.setConfig takes. */
public class Config {
    public static final int ENABLE = 0;
    public static final int X_DENSITY = 0x100;
    public static final int Y_DENSITY = 0x101;
}
