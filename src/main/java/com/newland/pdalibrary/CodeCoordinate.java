package com.newland.pdalibrary;

/**
 * The four corners of a decoded code in frame pixels, in order 1 to 4 around the code. The scan
 * engine builds it for each frame in which it decoded a code.
 */
public class CodeCoordinate {
    private final int x1, y1, x2, y2, x3, y3, x4, y4;

    public CodeCoordinate(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.x3 = x3;
        this.y3 = y3;
        this.x4 = x4;
        this.y4 = y4;
    }

    public int getX1() { return x1; }
    public int getY1() { return y1; }
    public int getX2() { return x2; }
    public int getY2() { return y2; }
    public int getX3() { return x3; }
    public int getY3() { return y3; }
    public int getX4() { return x4; }
    public int getY4() { return y4; }
}
