package unnamed;

public abstract class DrawableFixer {
    public static int level;
}
