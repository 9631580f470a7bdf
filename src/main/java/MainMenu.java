import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Circular menu: a ring split into playerCount coloured segments, one highlighted arc, an icon per
 * option and the selected label in the bottom bar. options needs at least playerCount entries.
 */
public final class MainMenu {

    //width and height of the menu and the ring layout
    private int menuWidth, optionHeight, bottomHeight, ringSize, menuHeight, ringWidth, ringInset, menuY;
    //inset of the coloured ring segments
    private int ringCount = 3;
    //number of options in the menu and their string values
    private int playerCount;
    //pixels
    private byte startOffset = 0;
    //position in the ring
    private int ringAngle, sweepAngle;
    //the currently selected option's string index
    private int selected;
    //segment where the highlight arc starts
    private int startIndex;
    //previously selected option's string index
    private int previousSelected;
    //is it currently sweeping via next, or via prev
    private int mode;
    //control the label positions
    private int labelX, labelScrollX;
    //make the help arrows shake
    private int shakeOffset = 0;
    //direction of the arrow shake
    private boolean shakeUp = true;
    //true while the labels slide, false while the help arrows show
    private boolean labelVisible = true;
    //instantiate a system menu font
    private Font font = null;
    //Menu Font face parameter, 0 = System
    private int fontFace = 0;
    //Menu Font style parameter, 0 = PLAIN. 1 = BOLD, 2 = ITALIC
    private int fontStyle = Font.STYLE_BOLD;
    //Menu Font size parameter, 0 = MEDIUM
    private int fontSize = 0;
    //key code that selects the previous option
    private byte keyPrevious = -3;
    //key code that selects the next option
    private byte keyNext = -4;
    //padding around the ring
    private byte padding = 2;
    //angle of the gaps between the segments
    private byte endAngle = 6;
    //number of icons
    Image playerIcons[] = new Image[3];
    Image menuIcons[] = new Image[6];
    Image soundIcons[] = new Image[5];
    Image backIcons[] = new Image[4];
    Image optionIcons[] = new Image[7];
    Image continueIcons[] = new Image[7];
    Image currentIcons[] = null;
    Image soundOffIcon = null, soundOnIcon = null, soundOnDisplay = null;
    //set the background image
    private Image backgroundImage = null;
    private byte layoutType = 2;

    /**
     * Instantiate  the menu, passing it a reference to its
     * enclosing game class, the number of menu options and the menu size
     * @param aGame the enclosing game
     * @param n number of menu options
     * @param w menu width
     * @param h menu height
     */
    public MainMenu(CarromCanvas aGame, int n, int w, int h) {
        //keep the game instance
        game = aGame;
        playerCount = n;
        //get the menu width
        menuWidth = w;
        //get the menu height
        this.menuHeight = h;
        ringSize = menuWidth - 60;
        menuY = menuWidth + 72;
        //default option menu row height
        optionHeight = 25;
        //default bottom menu row height
        bottomHeight = 25;
        //default ringWidth
        ringWidth = 120;
        //default ring inset
        ringInset = 40;
        //find the starting startIndex for drawing
        int s = 0;
        // This finds the smallest s with s * (360 / n) >= 90. For n = 6 the segment is 60, so s =
        // 2 and startIndex = 4. n must be non-zero, and above 360 the loop never ends.
        while (s * (360 / n) < 90) {
            s++;
        }
        startIndex = n - s;
        //set the initial selected option
        this.selected = 0;
        //the previously selected option initially the last one
        this.previousSelected = n - 1;
        //the selection is initially in the positive direction
        this.mode = 1;
        //set the intial counter to 0
        this.sweepAngle = 0;
        // For 6 options this gives 60 * 4 = 240.
        ringAngle = (360 / n)*startIndex + startOffset;
        //set the opion label at below the menu out of bounds
        this.labelX = menuWidth + 2;
        //label is also out of menu bounds horizontally
        this.labelScrollX = 0;
        //set the layout
        iconPositions = layout6;
        //get a SYSTEM font
        font = Font.getFont(this.fontFace, this.fontStyle, this.fontSize);

        // All images load in one try, so a failed load leaves that slot and every later one null.
        try {
            menuIcons[0] = Image.createImage("/icons/newGame.png");
            menuIcons[1] = Image.createImage("/icons/setting_icon.png");
            menuIcons[2] = Image.createImage("/icons/help_icon.png");
            menuIcons[3] = Image.createImage("/icons/score_icon.png");
            menuIcons[4] = Image.createImage("/icons/exit_icon.png");
            menuIcons[5] = Image.createImage("/icons/about_icon.png");
            playerIcons[0] = Image.createImage("/icons/single_player.png");
            playerIcons[1] = Image.createImage("/icons/multi_player.png");
            playerIcons[2] = Image.createImage("/icons/back_icon.png");
            // Several slots share one Image object, so the back menu shows the same icon three
            // times.
            backIcons[0] = menuIcons[2];
            backIcons[1] = menuIcons[2];
            backIcons[2] = menuIcons[2];
            backIcons[3] = playerIcons[2];

            soundIcons[0] = Image.createImage("/icons/sound_on.png");
            soundOnDisplay = soundIcons[0];
            soundOffIcon = Image.createImage("/icons/sound_off.png");
            soundIcons[1] = soundIcons[0];
            soundIcons[2] = Image.createImage("/icons/player_name.png");
            soundIcons[3] = soundIcons[2];
            soundIcons[4] = playerIcons[2];
            soundOnIcon = soundOffIcon;

            optionIcons[0] = menuIcons[0];
            optionIcons[1] = Image.createImage("/icons/restore_icon.png");
            optionIcons[2] = menuIcons[1];
            optionIcons[3] = menuIcons[2];
            optionIcons[4] = menuIcons[3];
            optionIcons[5] = menuIcons[4];
            optionIcons[6] = menuIcons[5];

            continueIcons[0] = Image.createImage("/icons/continue.png");
            continueIcons[1] = menuIcons[0];
            continueIcons[2] = menuIcons[1];
            continueIcons[3] = menuIcons[2];
            continueIcons[4] = menuIcons[3];
            continueIcons[5] = menuIcons[5];
            continueIcons[6] = menuIcons[4];
        } catch (Exception e) {
        }
    }

    final void paint(Graphics g) {
        //select font
        g.setFont(font);

        // The bar height is four fifths of bottomHeight, so 25 gives 20.
        int bH = bottomHeight - bottomHeight / 5;
        g.setColor(backgroundColor);
        g.fillRect(0, 0, menuWidth, menuHeight);
        if (backgroundImage != null) {
            g.drawImage(backgroundImage, 0, 0, 0);
        }

        //title row background
        if (selectedRowColor > -1) {
            // A selectedRowColor of -1 leaves the title row unfilled.
            g.setColor(selectedRowColor);
            g.fillRect(0, optionHeight - bH - padding, menuWidth, bH);
        }
        g.setColor(selectedColor);
        g.drawString(title, (menuWidth - font.stringWidth(title)) / 2, optionHeight - bH - padding + (bH / 2 - font.getHeight() / 2), 0);

        //draw the top big dark ring
        g.setColor(ringColor);
        // For a 176 px wide menu, ringSize is 116 and menuY is 248. With ringWidth 120 the disc
        // starts at x 34 and is 116 px across.
        g.fillArc((menuY / 2 - ringWidth / 2) / 2 + padding, optionHeight + padding, ringSize / 2 + ringWidth / 2 - 2, (ringSize / 2 + ringWidth / 2) - 2, 0, 360);

        //the alternating ring segments
        for (int i = playerCount; i > 0; i--) {

            // Segments are drawn from the last index down, and their colour alternates by parity.
            if (i % 2 == 0) {
                g.setColor(evenColor);
            } else {
                g.setColor(oddColor);
            }
            // Negative fillArc angles run clockwise. Each arc adds 360 % playerCount degrees so no
            // gap remains: with 7 options the arcs are 54 degrees long at 51-degree steps.
            g.fillArc((menuY / 2 - ringWidth / 2) / 2 + padding + ringCount, optionHeight + padding + ringCount, ringSize / 2 + ringWidth / 2 - ringCount * 2 - 2,
                    ringSize / 2 + ringWidth / 2 - ringCount * 2 - 2, -((360 / playerCount) * i + startOffset), -(360 / playerCount - startOffset + 360 % playerCount));
        }
        // The highlight arc starts at ringAngle and spans sweepAngle, and tick() animates both.
        g.setColor(highlightColor);
        //draw the top small light ring that depicts the currently selected menu number
        g.fillArc((menuY / 2 - ringWidth / 2) / 2 + padding + ringCount, optionHeight + padding + ringCount, ringSize / 2 + ringWidth / 2 - ringCount * 2 - 2,
                ringSize / 2 + ringWidth / 2 - ringCount * 2 - 2, -ringAngle, -sweepAngle);


        //draw the bottom option bar
        g.fillRect(0, menuHeight - bottomHeight, menuWidth, bH);

        // The label text is drawn over a bar filled in the highlight colour.
        g.setColor(textColor);
        g.drawString(options[selected], labelScrollX, menuHeight - bottomHeight + (bH / 2 - font.getHeight() / 2), 0);

        //we have a highlighted text too
        if (labelVisible) {
            // While labels slide, the previous option's text moves alongside the new one.
            // Otherwise arrows flank the centred label.
            g.drawString(options[previousSelected], labelX, menuHeight - bottomHeight + (bH / 2 - font.getHeight() / 2), 0);
        //or the help arrows
        } else {
            // Each arrow starts 13 px beyond the label's half-width, is 12 px wide and 12 px tall,
            // and is pushed outward by shakeOffset.
            g.fillTriangle((menuWidth / 2) + (font.stringWidth(options[selected]) / 2) + 15 + 10 + shakeOffset, menuHeight - bottomHeight + (bH / 2),
                    (menuWidth / 2) + (font.stringWidth(options[selected]) / 2) + 3 + 10 + shakeOffset, (menuHeight - bottomHeight + (bH / 2)) - 6,
                    (menuWidth / 2) + (font.stringWidth(options[selected]) / 2) + 3 + 10 + shakeOffset, (menuHeight - bottomHeight + (bH / 2)) + 6);

            g.fillTriangle((menuWidth / 2) - ((font.stringWidth(options[selected]) / 2) + 15 + 10) - shakeOffset, menuHeight - bottomHeight + (bH / 2),
                    (menuWidth / 2) - ((font.stringWidth(options[selected]) / 2) + 3 + 10) - shakeOffset, (menuHeight - bottomHeight + (bH / 2)) - 6,
                    (menuWidth / 2) - ((font.stringWidth(options[selected]) / 2) + 3 + 10) - shakeOffset, (menuHeight - bottomHeight + (bH / 2)) + 6);

        }

        // Thin arcs in the ring colour mark each segment boundary. Drawn after the highlight, they
        // cut through it too.
        for (int i = playerCount; i > 0; i--) {
            g.setColor(ringColor);
            g.fillArc((menuY / 2 - ringWidth / 2) / 2 + padding + (ringCount - 1), optionHeight + padding + (ringCount - 1), ringSize / 2 + ringWidth / 2 - ringCount * 2 - 2 + 2,
                    ringSize / 2 + ringWidth / 2 - ringCount * 2 - 2 + 2, -((360 / playerCount) * i + startOffset) + 1, -endAngle + 1);

        }

        // The inner disc, inset by ringInset on every side, covers the segment centres so only a
        // band remains.
        g.setColor(ringColor);
        //the smaller one to give the illusion of a ring
        g.fillArc((menuY / 2 - ringWidth / 2) / 2 + padding + ringInset, optionHeight + padding + ringInset, ringSize / 2 + ringWidth / 2 - 2 - ringInset * 2, ringSize / 2 + ringWidth / 2 - 2 - ringInset * 2, 0, 360);


        // Icons are painted last so they sit on top of the ring.
        paintOptions(g);
        g.setColor(0x000000);
    }

    private void paintOptions(Graphics g) {
        try {
            for (int i = 0; i < playerCount; i++) {
                // Until setPlayerCount runs, currentIcons is null, so the first draw throws and no
                // icon is painted.
                g.drawImage(currentIcons[i], iconPositions[i][0], iconPositions[i][1], 0);
            }

        } catch (Exception e) {
        }
    }

    final void tick() {

        // While the arrows show, tick only shakes them between 0 and 5 px, one pixel per tick.
        if (!labelVisible) {

            if (shakeUp) {
                shakeOffset++;
                if (shakeOffset >= 5) {
                    shakeUp = false;
                }
            } else if (!shakeUp) {
                shakeOffset--;
                if (shakeOffset <= 0) {
                    shakeUp = true;
                }
            }
            return;
        }

        switch (mode) {
            // Going forward, the sweep grows 8 degrees per tick up to a full segment, for example
            // 60 for 6 options. Then the labels stop and the arrows take over.
            case 1:
                if (sweepAngle < 360 / playerCount - startOffset) {
                    sweepAngle += 8;
                    if (sweepAngle >= 360 / playerCount - startOffset) {
                        sweepAngle = 360 / playerCount - startOffset + 360 % playerCount;
                    }
                } else {
                    sweepAngle = 360 / playerCount - startOffset + 360 % playerCount;
                    //let the label reappear
                    labelScrollX = menuWidth / 2 - font.stringWidth(options[selected]) / 2;
                    labelX = menuWidth + 2;
                    labelVisible = false;
                }
                if (labelScrollX < menuWidth / 2 - font.stringWidth(options[selected]) / 2 && labelVisible) {
                    // Labels move 60 px per tick and snap to the centred x.
                    this.labelScrollX += 60;
                    this.labelX += 60;
                    if (labelScrollX > menuWidth / 2 - font.stringWidth(options[selected]) / 2) {
                        labelScrollX = menuWidth / 2 - font.stringWidth(options[selected]) / 2;
                    }

                }
                break;
            case 2:
                // Going back, the arc start moves back 8 degrees while the sweep grows, so the arc
                // grows from its far end and ends on the same segment span.
                if (ringAngle > 360 / playerCount * startIndex + startOffset) {
                    ringAngle -= 8;
                    sweepAngle += 8;
                    if (ringAngle <= 360 / playerCount * startIndex + startOffset) {
                        ringAngle = 360 / playerCount * startIndex + startOffset;
                        sweepAngle = 360 / playerCount - startOffset + 360 % playerCount;
                    }
                } else {
                    ringAngle = 360 / playerCount * startIndex + startOffset;
                    sweepAngle = 360 / playerCount - startOffset + 360 % playerCount;
                    //let the label reappear
                    labelScrollX = menuWidth / 2 - font.stringWidth(options[selected]) / 2;
                    labelX = menuWidth + 2;
                    labelVisible = false;

                }
                if (labelScrollX > menuWidth / 2 - font.stringWidth(options[selected]) / 2 && labelVisible) {
                    this.labelScrollX -= 60;
                    this.labelX -= 60;
                    if (labelScrollX <= menuWidth / 2 - font.stringWidth(options[selected]) / 2) {
                        labelScrollX = menuWidth / 2 - font.stringWidth(options[selected]) / 2;
                    }

                }
                break;
        }
    }

    /**
     * keyNext (-4) moves to the next option and keyPrevious (-3) to the previous one. Both wrap at the
     * ends.
     */
    public final void handleKey(int key) {


        if (key == keyNext) {

            this.previousSelected = selected;
            // The old label starts just right of where it was, and the new one enters from x = 0.
            this.labelX = labelScrollX + font.stringWidth(options[selected]);
            this.labelScrollX = 0;
            this.selected++;

            if (selected > playerCount - 1) {
                selected = 0;
            }

            // startIndex wraps together with selected, so the highlighted segment follows the
            // selection.
            startIndex++;
            if (startIndex > playerCount - 1) {
                startIndex = 0;
            }
            this.labelVisible = true;

            mode = 1;

            sweepAngle = 0;

            ringAngle = 360 / playerCount * startIndex + startOffset;

        } else if (key == keyPrevious) {

            this.previousSelected = selected;
            this.labelX = labelScrollX;
            // The new label starts at x = menuHeight and slides left.
            this.labelScrollX = menuHeight;
            this.selected--;
            if (selected < 0) {
                selected = playerCount - 1;
            }

            startIndex--;
            if (startIndex < 0) {
                startIndex = playerCount - 1;
            }
            this.labelVisible = true;

            mode = 2;

            sweepAngle = 0;

            // The arc starts one segment further on so mode 2 can shrink ringAngle back to the
            // segment start. With 6 options and startIndex 3 this is 180 + 60 = 240.
            ringAngle = 360 / playerCount * startIndex + startOffset + (360 / playerCount - startOffset);
        }
    }

    /**
     * Set the option strings.
     * @param options
     */
    public final void setOptions(String[] options) {
        this.options = null;
        this.options = options;
    }
    //the colours used in the menu theme

    private int backgroundColor = 0x504E4F;
    private int ringColor = 0x734700;
    private int evenColor = 0x999999;
    private int oddColor = 0xCCCCCC;
    private int highlightColor = 0xFFCC00;
    private int textColor = 0x734700;
    private int selectedColor = 0xFFFF00;
    /**
     * -1 disables the title row fill.
     */
    private int selectedRowColor = -1;

    /**
     * Set the inner highlight ring colour.
     * @param c
     */
    public final void setHighlightColor(int c) {
        this.highlightColor = c;
    }

    /**
     * Set the alternating odd ring colour.
     * @param c
     */
    public final void setOddColor(int c) {
        this.oddColor = c;
    }

    /**
     * Set the alternating even ring colour.
     * @param c
     */
    public final void setEvenColor(int c) {
        this.evenColor = c;
    }
    private String title = "CARROM";
    /**
     * these are the default menu options
     */
    private String[] options = {"Option1", "Option2", "Option3", "Option4", "Option5", "Option6"};

    /**
     * Show the sliding option labels instead of the help arrows.
     * @param flag
     */
    public final void setLabelVisible(boolean flag) {
        labelVisible = flag;
    }

    /**
     * Get the ID of the selected menu option.
     * @return the ID of the selected menu option
     */
    public final int getSelected() {
        return selected;
    }

    public final void setBackground(Image backgroundImage) {
        try {
            this.backgroundImage = backgroundImage;
        } catch (Exception e) {
        }
    }

    public final void setSize(byte type) {
        // Other values are ignored and leave the layout unchanged. Types 0 and 2 give the same
        // sizes, and type 1 a smaller ring.
        if (type == 0 || type == 1 || type == 2) {
            layoutType = type;
        } else {
            return;
        }

        switch (layoutType) {
            case 0:
                optionHeight = 40;
                bottomHeight = 25;
                ringWidth = 120;
                ringInset = 40;
                break;
            case 1:
                optionHeight = 18;
                bottomHeight = 16;
                ringWidth = 56;
                ringInset = 25;
                break;
            case 2:
                optionHeight = 40;
                bottomHeight = 25;
                ringWidth = 120;
                ringInset = 40;
                break;
        }
    }

    public final void setPlayerCount(int n) {
        this.playerCount = n;
        System.gc();
        // selectLayout reads the new playerCount, so the count is set first. Counts outside 3..7
        // leave iconPositions and currentIcons null.
        this.iconPositions = selectLayout();

        int s = 0;
        while (s * (360 / playerCount) < 90) {
            s++;
        }
        startIndex = playerCount - s;
        this.selected = 0;
        //the previously selected option initially the last one
        this.previousSelected = n - 1;
        //the selection is initially in the positive direction
        this.mode = 1;
        //set the intial counter to 0
        this.sweepAngle = 0;
        ringAngle = (360 / n)*startIndex + startOffset;
        //set the opion label at below the menu out of bounds
        this.labelX = menuWidth + 2;
        //label is also out of menuWidth bounds horizontally
        this.labelScrollX = 0;
        //make the label visible so the user an make snse of the menu
        this.labelVisible = true;
    }

    private int[][] selectLayout() {
        //icon positions for the current number of options
        int[][] retval = null;
        //string of icons
        this.currentIcons = null;
        switch (playerCount) {
            case 3:
                retval = layout3;
                currentIcons = playerIcons;
                break;
            case 4:
                retval = layout4;
                currentIcons = backIcons;
                break;
            case 5:
                retval = layout5;
                currentIcons = soundIcons;
                break;
            case 6:
                retval = layout6;
                currentIcons = menuIcons;
                break;
            case 7:
                retval = layout7;
                // game must be set before a 7-option layout is chosen. The continue icons apply
                // only while a game is in progress.
                if (game.gameInProgress) {
                    currentIcons = continueIcons;

                } else {
                    currentIcons = optionIcons;
                }

                break;

        }

        return retval;
    }

    /*main menu
     * 0 - New Game
     * 1 - Settings
     * 2 - Help
     * 3 - Highscore
     * 4 - Exit
     * 5 - About
     * back menu
     * 0 - Help
     * 1 - help
     * 2 - help
     * 3 - Back
     */
    //this player menu
    /*0 - single player
     * 1 - multi player
     * 2 - back
     */
    /*continue menu
     * 0 - continue
     * 1 - new game
     * 2 - settings
     * 3 - help
     * 4 - highscore
     * 5 - about
     * 6 - exit
     */

    int[][] layout7 = {{91, 52}, {118, 73}, {118, 108}, {90, 128}, {59, 123}, {42, 92}, {56, 59}};
    /**
     * These are absolute pixel positions, one per option in option order. They are not scaled by
     * setSize or the menu width.
     */
    int[][] layout3 = {{104, 57}, {100, 125}, {45, 92}};
    int[][] layout5 = {{72, 53}, {116, 69}, {117, 114}, {70, 127}, {44, 91}};
    int[][] layout4 = {{110, 67}, {111, 116}, {56, 116}, {59, 65}};
    int[][] layout6 = {{82, 53}, {118, 73}, {118, 112}, {81, 130}, {49, 69}, {49, 110}};
    int[][] iconPositions = (int[][]) null;

    /**
     * the enclosing game
     */
    CarromCanvas game = null;
}
