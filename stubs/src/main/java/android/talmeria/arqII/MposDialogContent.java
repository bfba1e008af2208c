// Stand-in for the arqII reader SDK's dialog text holder: a title and three lines, each with its column.
package android.talmeria.arqII;

public class MposDialogContent {
    public int titleX;
    public String title;
    public int line1X;
    public String line1;
    public int line2X;
    public String line2;
    public int line3X;
    public String line3;
}
