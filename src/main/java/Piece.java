import net.nordavex.math.kvm.a;

/**
 * Base for board pieces. It holds the board-unit position and velocity plus the device coordinates
 * and the drawing path that are derived from them.
 */
abstract class Piece {

    /** X path positions on the device */
    int cacheX[] = new int[120];
    /** Y path positions on the device */
    int cacheY[] = new int[120];
    /** Contains the temporary x coordinate */
    int drawX;
    /** Contains the temporary y coordinate */
    int drawY;
    /** value the speed is derived from */
    int power = 0;
    /*-----------------------------------------------*/
    /** true once the piece has been pocketed */
    boolean pocketed;
    /** x coordinate */
    int fl_posx;
    /** y coordinate */
    int fl_posy;
    /** x velocity */
    protected int vx;
    /** y velocity */
    protected int vy;
    /** width & height */
    int sizeX, sizeY;
    /** angle in degrees */
    public int angle;
    /** define the pieces mass */
    public byte mass;
    /** pieces radius */
    public int fl_radius;
    /** define the pieces friction */
    public byte diameter;
    /** bits to determine which piece has collided */
    int collisionMask;
    /** board reference */
    CarromManager board;
    /** piece slot */
    byte slot;
    /** device x */
    protected int screenX;
    /** device y */
    protected int screenY;
    /** speed */
    protected int speed;
    /** speed timer */
    protected long timer = 0;
    /** weight of the piece when resolving collisions */
    protected int spin = 0;

    /**
     * update pieces current device coordinates
     */
    public final void cacheCoordinates() {
        // screenX and screenY are recomputed from fl_posx and fl_posy on every call, so the position
        // must be set before this runs.
        screenX = a.a(fl_posx);
        screenY = a.a(fl_posy);
        // The current screen point goes into the path slot indexed by Striker.cacheCount, which must
        // stay within 0..119 or the store throws.
        cacheX[Striker.cacheCount] = screenX;
        cacheY[Striker.cacheCount] = screenY;
    }

    /**
     * update the pieces velocity
     */
    final void updateVelocity() {
        // speed is written twice: first from power to build vx and vy, then again from the
        // resulting components.
        speed = a.b(power);
        vx = a.c(speed, a.g(angle));
        vy = a.c(speed, a.e(angle));
        speed = a.d(a.c(vx, vx) + a.c(vy, vy));
        // Every velocity update also sets the board's replaying flag.
        board._simulating = true;
    }

    /**
     *  contains the dynamics of collision of ths pieces
     * @param piece to test collision with
     * @param maxBounce upper limit for stepping the pieces back
     * @return true if the two pieces collided
     */
    public final boolean bounceOff(Piece piece, long maxBounce) {

        //colliding pieces are stored in bits-mask of 32 bit integer
        //Incase the same collision occur between each time loop this
        //algorithm does not execute
        if ((collisionMask & 1 << piece.slot) > 0) {
            // A pair already handled in this loop is skipped. Each slot owns one bit, and Java
            // uses only the low five bits of the shift count. Both pieces set each other's bit
            // below, so the reverse call also stops here.
            return false;
        }
        // Any exception in the arithmetic below is swallowed and reported as no collision.
        try {
            //values of fine coordinates
            int px = piece.fl_posx;
            int py = piece.fl_posy;
            int tx = fl_posx;
            int ty = fl_posy;
            int pr = piece.fl_radius;
            int pt = fl_radius;

            //check whether collision can be detected
            if (px - tx > pr + pt || px - tx < -(pr + pt)) {
                // This box test runs on each axis before the squared distance. Pieces further
                // apart than the sum of radii on either axis cannot touch.
                return false;
            }
            if (py - ty > pr + pt || py - ty < -(pr + pt)) {
                return false;
            }


            //take difference between details of both the pieces to check 
            //whether collision is being detected
            int distance = a.c(px - tx, px - tx) + a.c(py - ty, py - ty);
            // A squared distance exactly at the limit still counts as touching. Zero is rejected
            // because the centre offset is then a divisor below.
            if (distance > a.c(pr + pt, pr + pt) || distance == 0) {
                return false;
            }
            //take the square root of distance to find the distance between both the 
            //pieces
            distance = a.d(distance);
            // The bits are set only after a real overlap is confirmed, so a near miss can still
            // collide later in the same loop.
            collisionMask |= 1 << piece.slot;
            piece.collisionMask |= 1 << slot;
            if (!CarromManager._coinHit) {
                CarromManager._coinHit = true;
            }

            //unit vector along the line between the centres
            int dx = a.d(tx - px, distance);
            int dy = a.d(ty - py, distance);

            //the line connecting the centers of the pieces its normal line passing
            //through its center
            int v1n = a.c(piece.vx, dx) + a.c(piece.vy, dy);
            int v2n = a.c(vx, dx) + a.c(vy, dy);

            //amount of collision  the pieces are suffering
            int k;
            // With equal normal components k stays zero, so neither piece is stepped back or
            // forward.
            if (v1n - v2n == 0) {
                k = 0;
            } else {
                k = a.d((pr + pt - distance), a.c(v1n - v2n));
            }

            //the collision cannot be more than bounce value
            if (a.c(k) > maxBounce) {
                // Capping k at maxBounce limits how far the pieces are moved back and forward.
                k = (int) maxBounce;
            }

            //step both pieces back along their velocities unless that leaves the walls
            int pcX = px - a.c(piece.vx, k);
            // Each axis is handled on its own, and a step that would cross a wall is undone on
            // that axis only. _wallPoints[2] and _wallPoints[3] bound x, _wallPoints[0] and _wallPoints[1] bound y. The
            // check uses the radius of the piece it moves.
            if (pcX - piece.fl_radius < CarromManager._wallPoints[2].fl_x || pcX + piece.fl_radius > CarromManager._wallPoints[3].fl_x) {
                pcX += a.c(piece.vx, k);
            }
            int pcY = py - a.c(piece.vy, k);
            if (pcY - piece.fl_radius < CarromManager._wallPoints[0].fl_y || pcY + piece.fl_radius > CarromManager._wallPoints[1].fl_y) {
                pcY += a.c(piece.vy, k);
            }

            int nc1X = tx - a.c(vx, k);
            if (nc1X - fl_radius < CarromManager._wallPoints[2].fl_x || nc1X + fl_radius > CarromManager._wallPoints[3].fl_x) {
                nc1X += a.c(vx, k);
            }
            int nc1Y = ty - a.c(vy, k);
            if (nc1Y - fl_radius < CarromManager._wallPoints[0].fl_y || nc1Y + fl_radius > CarromManager._wallPoints[1].fl_y) {
                nc1Y += a.c(vy, k);
            }

            //distances between the new values
            int h = a.d(a.c(pcX - nc1X, pcX - nc1X) + a.c(pcY - nc1Y, pcY - nc1Y));
            // The collision direction is taken from the stepped-back centres, so it can differ
            // from dx and dy above.
            int tanx = a.d(nc1X - pcX, h);
            int tany = a.d(nc1Y - pcY, h);

            //contains normal values of the collision site
            v1n = a.c(piece.vx, tanx) + a.c(piece.vy, tany);
            v2n = a.c(vx, tanx) + a.c(vy, tany);
            //contains tangential values of the collision site
            int v1t = a.c(piece.vx, tany) - a.c(piece.vy, tanx);
            int v2t = a.c(vx, tany) - a.c(vy, tanx);

            //set the final velocities to the pieces
            int v2F = a.c(piece.spin, v1n) + a.c(spin, v2n);
            // The tangential parts v1t and v2t pass through unchanged. Only the normal parts are
            // recombined with the spin weights and divided by their sum.
            int dn = v2n - v1n;
            int VF = v2F + a.c(spin, dn);
            int v1F = v2F - a.c(piece.spin, dn);
            int w1F = a.d(VF, (spin + piece.spin));
            int w2F = a.d(v1F, (spin + piece.spin));
            piece.vx = a.c(w1F, tanx) + a.c(v1t, tany);
            vx = a.c(w2F, tanx) + a.c(v2t, tany);
            piece.vy = a.c(w1F, tany) - a.c(v1t, tanx);
            vy = a.c(w2F, tany) - a.c(v2t, tanx);
            //final new position of the pieces after the collision
            int aux = pcX + a.c(piece.vx, k);
            // The forward step uses the new velocities and the same k, and it is again undone per
            // axis if it would cross a wall.
            if (aux - piece.fl_radius < CarromManager._wallPoints[2].fl_x || aux + piece.fl_radius > CarromManager._wallPoints[3].fl_x) {
                aux -= a.c(piece.vx, k);
            }
            int v1x = aux;
            aux = pcY + a.c(piece.vy, k);
            if (aux - piece.fl_radius < CarromManager._wallPoints[0].fl_y || aux + piece.fl_radius > CarromManager._wallPoints[1].fl_y) {
                aux -= a.c(piece.vy, k);
            }

            int v1y = aux;
            aux = nc1X + a.c(vx, k);
            if (aux - fl_radius < CarromManager._wallPoints[2].fl_x || aux + fl_radius > CarromManager._wallPoints[3].fl_x) {
                aux -= a.c(vx, k);
            }
            int v2x = aux;
            aux = nc1Y + a.c(vy, k);
            if (aux - fl_radius < CarromManager._wallPoints[0].fl_y || aux + fl_radius > CarromManager._wallPoints[1].fl_y) {
                aux -= a.c(vy, k);
            }
            int v2y = aux;
            //new speed of the pieces colloded
            piece.speed = a.d(a.c(piece.vx, piece.vx) + a.c(piece.vy, piece.vy));
            speed = a.d(a.c(vx, vx) + a.c(vy, vy));
            //set the final positions of the pieces
            piece.fl_posx = v1x;
            piece.fl_posy = v1y;
            fl_posx = v2x;
            fl_posy = v2y;
            return true;
        } catch (Exception e) {
            //ensure the error dont crash the game loop
        }
        return false;
    }
}
