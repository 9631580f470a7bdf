import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Two-stage splash. A logo bounces in, then a ball swings beside the centred logo while the blazon
 * slides in. It is driven by alternating update() and paint() calls.
 */
public final class SplashScreen {

    //screen width and height
    private int screenWidth, screenHeight;
    //the splash images
    private Image logoImage = null, ballImage = null, blazonImage = null;
    //by default scroll x number of pixels per frame
    public static byte scrollSpeed = 4;
    //the frame to bring motion to tha ball at the bottom
    public int ballFrame = 0;
    //the number of times the ball must hit the paddle before ending
    public int swings = 0;
    //the direction of forward or backward movement of the ball
    public int direction = 1;
    //position parameters of the logo
    public int ballX = 0, logoX, logoY;
    //position parameters of the blazon
    public int blazonX = 0;
    //position parameters for the logo intro special effects
    public int logoFallY, groundY, gravity, bounceDamping, velocityY;
    //movement parameters of the logo
    public boolean movingRight, landed = false, dropping = false;
    //the number of times the logo has bounced
    public int bounces;
    //defines what part of the spalsh we are actually togging
    public boolean introPhase = true, sliding = false;

    /**
     * Instantiate the SplashScreen, the parameter are screen width and height
     * and by default the image is centralised on the screen.
     * @param screenWidth
     * @param screenHeight
     */
    public SplashScreen(int screenWidth, int screenHeight) {
        //save screen width and height
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

        try {//read in the images and place the blazon
            logoImage = Image.createImage("/logo_s.png");
            ballImage = Image.createImage("/ball_s.png");
            blazonImage = Image.createImage("/blazon_s.png");
            // The blazon starts one full width past the right edge so it slides in from off
            // screen.
            blazonX = screenWidth + blazonImage.getWidth(); //off screen to the right
        } catch (Exception e) {
        }

        //by default it centralize the logo image on the screen
        this.ballX = (screenWidth / 2) - (logoImage.getWidth() / 2);
        this.logoY = (screenHeight / 2) - (logoImage.getHeight() / 2);
        //the intro starts near the top left corner
        logoX = 10;
        logoFallY = 0;
        // Ground is the lowest y at which the whole logo is still on screen.
        groundY = screenHeight - logoImage.getHeight();
        gravity = 5;
        velocityY = 0;
        // A damping of 1 reverses the vertical velocity without losing any, so bounces keep their
        // height.
        bounceDamping = 1;
        //which side the intro starts on
        movingRight = true;
    }

    /**
     * Paint the splash screen. If introPhase is true the logo bounces across
     * the screen and then moves to the centre. If introPhase is false the ball
     * swings beside the logo and the blazon slides in.
     * @param graphics
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(CarromCanvas.colors[9]);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (introPhase == true) {
            
            // After the second bounce, the two tests together reduce to logoFallY being more than
            // 4 px above the vertical centre. The logo then snaps to the centre line and starts
            // its horizontal drift.
            if (bounces == 2 && logoFallY < ((screenHeight - logoImage.getHeight())/2)+4 && logoFallY < ((screenHeight - logoImage.getHeight())/2)-4) {
                dropping = true;
                logoFallY = (screenHeight - logoImage.getHeight())/2;
            }
    
            // The logo moves one pixel per frame toward the centred x. Steps of one cannot skip
            // the target, so the equality test below always ends the intro.
            if (dropping && !landed) {
                
                //logo right of the centre
                if (logoX > (screenWidth - logoImage.getWidth())/2) {
                    logoX--;
                //logo left of the centre
                } else {
                    logoX++;
                }
    
                if (logoX == (screenWidth - logoImage.getWidth())/2) {
    
                    //stop moving the logo
                    landed = true;
    
                    //exit the intro
                    introPhase = false;
                }
    
            }
            //display logo
            graphics.drawImage(logoImage, logoX, logoFallY, 0);
        } else {
            if (!sliding) {
                if (direction == 1) {
                    // Draw order sets which image is on top: going forward the ball is drawn over
                    // the logo, going back it is drawn under it. The ball offset is (ballFrame +
                    // 1) * 2 px right and up, so frame 16 gives 34 px.
                    graphics.drawImage(logoImage, ballX, logoY, 0);
                    //for colliding
                    graphics.drawImage(ballImage, ballX + ((ballFrame + 1) * 2), (logoY + logoImage.getHeight() - 2) - ((ballFrame + 1) * 2), 0);
                    graphics.drawImage(blazonImage, this.blazonX, (screenHeight / 2) - (blazonImage.getHeight() / 2), 0);
                } else if (direction == -1) {
                    //first the ball is under the paddle
                    graphics.drawImage(ballImage, ballX + ((ballFrame + 1) * 2), (logoY + logoImage.getHeight() - 2) - ((ballFrame + 1) * 2), 0);
                    graphics.drawImage(logoImage, ballX, logoY, 0);
                    graphics.drawImage(blazonImage, this.blazonX, (screenHeight / 2) - (blazonImage.getHeight() / 2), 0);
                }
            } else {
                graphics.drawImage(logoImage, ballX, logoY, 0);
                //for colliding
                graphics.drawImage(ballImage, ballX + ((ballFrame + 1) * 2), (logoY + logoImage.getHeight() - 2) - ((ballFrame + 1) * 2), 0);
                graphics.drawImage(blazonImage, this.blazonX, (screenHeight / 2) - (blazonImage.getHeight() / 2), 0);
            }
        }
    }

    /**
     * Update the objects of the splash screen. The update parameters depend on the
     * value of introPhase, if true then the loop does only the logo intro,
     * if false it does the ball bounce movement.
     */
    public final void update() {
        // Once dropping is set, the logo's remaining motion happens in paint() and update() falls
        // through to the ball stage.
        if (introPhase && !dropping) {
            updateLogoBounce();
            return;
        }
        if (!sliding) {
            // After two swings the next update only switches to sliding. swings counts forward
            // passes through frame 14.
            if (swings == 2) {
                sliding = true;
                return;
            }
            //the ball hit the paddle

            if (ballFrame == 14 && direction == 1) {
                swings++;
            }
            if (direction == 1) {
                 //move ball forward
                this.ballFrame++;
            } else {
                //move ball backward
                this.ballFrame--;
            }
            
            // ballFrame runs up to 17 going forward and down to -1 going back before it reverses.
            if (ballFrame > 16 && direction == 1) {
                //reverse direction
                direction = -1;
            } else if (ballFrame < 0 && direction == -1) {
                //reverse direction
                direction = 1;
            }
        } else {
            // The logo target centres logo and blazon as one group, and both move 2 * scrollSpeed
            // px per update and clamp at their targets. With a 176 px screen, a 60 px logo and a
            // 40 px blazon, the logo stops at 38.
            if (sliding) {
                //slide the logo to the left
                if (ballX > (screenWidth / 2) - ((logoImage.getWidth() + blazonImage.getWidth()) / 2) && blazonX < screenWidth) {
                    this.ballX -= scrollSpeed * 2;
                    //stop the logo at that point
                    if (ballX <= (screenWidth / 2) - ((logoImage.getWidth() + blazonImage.getWidth()) / 2)) {
                        ballX = (screenWidth / 2) - ((logoImage.getWidth() + blazonImage.getWidth()) / 2);
                    }
                }
                //slide the blazon image to the left into place
                if (blazonX > logoImage.getWidth() + 9 + (screenWidth / 2) - ((logoImage.getWidth() + blazonImage.getWidth() + 9) / 2)) {
                    // The blazon target uses the same group plus 9 px. With the sizes above it is
                    // 103, leaving 5 px after the logo's right edge at 98.
                    blazonX -= scrollSpeed * 2;
                    //leave the blazon image there
                    if (blazonX <= logoImage.getWidth() + 9 + (screenWidth / 2) - ((logoImage.getWidth() + blazonImage.getWidth() + 9) / 2)) {
                        blazonX = logoImage.getWidth() + 9 + (screenWidth / 2) - ((logoImage.getWidth() + blazonImage.getWidth() + 9) / 2);
                        sliding = true;
                    }
                }
                
            }
        }
    }

    /**
     * this method just calculates the parameters of the logo intro
     */
    private void updateLogoBounce() {
        //increase the rate of fall
        velocityY += gravity;

        //bounce off the right wall and change direction
        if (logoX >= screenWidth - logoImage.getWidth() && movingRight) {
            movingRight = false;
        } //bounce off the left wall and change direction
        else if (logoX <= 0 && !movingRight) {
            movingRight = true;
        }

        //if it is traveling to the right
        if (movingRight) {
            // The edges are checked before the move, so the logo can pass an edge by up to
            // scrollSpeed px before turning.
            logoX += scrollSpeed;
        } else {
            logoX -= scrollSpeed;
        }

        //update logo down scroll
        logoFallY += velocityY / 8;

        //bounce off the ground
        if (logoFallY >= groundY) {
            // Each fall step is velocityY / 8, so velocities 5, 10 and 15 move 0, 1 and 1 px.
            // Landing clamps to groundY and flips the velocity.
            logoFallY = groundY;
            
            velocityY *= -bounceDamping;
            //add to number of bounces
            bounces++;
        }

    }
}
