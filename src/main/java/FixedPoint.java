import net.nordavex.math.kvm.a;

final class FixedPoint {

    public int x, y;
    public int fixedX, fixedY;
    public static int DEFAULT_SCALE = 15;

    public FixedPoint(CarromManager board, int x, int y,
            int cubeSize,
            boolean allowBlackHoles) {
        this.x = x;
        this.y = y;
        // fixedX and fixedY are derived once here, so later changes to x and y do not update them.
        this.fixedX = a.b(this.x);
        this.fixedY = a.b(this.y);

    }
}
