import net.nordavex.math.kvm.a;

final class FixedPoint {

    public int x, y;
    public int fl_x, fl_y;
    public static int border = 15;

    public FixedPoint(CarromManager board, int x, int y,
            int wallLength,
            boolean horizontal) {
        this.x = x;
        this.y = y;
        // fl_x and fl_y are derived once here, so later changes to x and y do not update them.
        this.fl_x = a.b(this.x);
        this.fl_y = a.b(this.y);

    }
}
