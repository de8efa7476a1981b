/*
 * A two-player Processing game: the left player flaps on key or mouse input, the right player is
 * flapped by a simple AI, and a ball bounces between their paddles, knocking out wall blocks and
 * scoring a point when it leaves the screen. Each frame draw() paints the ground, the title and Go
 * button while idle, the score once a game has been played, the walls, both players, the
 * pterodactyl and, only while playing, the ball. All classes share the applet's fields: sz for
 * every size, the walls list, pt, b, the scores and the playing/played flags. setup() must load
 * sounds before starting music, build glyphs before anything draws text, and create pt before the
 * first frame.
 */
import ddf.minim.AudioPlayer;
import ddf.minim.Minim;

import java.util.ArrayList;
import java.util.HashMap;

import processing.core.PApplet;

public class flapping extends PApplet {

  /**
   * Window side length in pixels; every size, speed and position below is derived from it, so
   * changing it rescales the whole game.
   */
  float sz = 600.0f;
  Player p1, p2;
  /**
   * Scores stop at 10 because addPoint ends the game there, so drawScore only ever needs digits 0
   * to 9 plus "10".
   */
  int p1Score = 0, p2Score = 0;

  // colors
  int COLORGRASS = color(64, 200, 64);

  // sizes and conversions
  float GROUNDY = sz * 0.8f;

  // physics
  float GRAV = sz / 1200.0f;
  /**
   * With sz 600, GRAV is 0.5 px per frame squared and a full-strength flap subtracts 11 px per
   * frame from the vertical speed.
   */
  float FLAP = GRAV * 22.0f;

  // directions
  int BLEFT = 1;
  /**
   * These act as signs: a wall's side is multiplied into ball and fall speeds, and a bird's dir
   * flips its wing, beak and rotation.
   */
  int BRIGHT = -1;

  // colors
  int YELLOW = color(255, 255, 0);

  // ball movement
  float BASEBALLXSPEEDMULTIPLIER = 0.015f;

  // players
  float PLAYERHEIGHT = sz / 8.0f;

  // walls
  int WALLSPERSIDE = 6;

  // computer responsiveness
  float COMPFLAPFRAC = 1.0f;
  /**
   * The AI flaps only once aicharge exceeds this, so at most once every 7 frames.
   */
  int AICHARGETIME = 6; // lower is faster
  /**
   * Vertical offset, in bird widths, between a collision box and where the bird is drawn; both
   * hitPterry and Pterry.draw use it.
   */
  float BIRDSIZEMUL = 1.75f;

  Ball b = new Ball();
  /**
   * played turns true on the first Go and stays true, so the final score remains on screen after a
   * game ends.
   */
  boolean playing = false;
  boolean played = false;

  /**
   * frameRate fixes all per-frame speeds at 45 ticks a second. pt is built before p1 and p2 but
   * only read by them from draw(), and Pterry.move reads p1 and p2, which exist by then.
   */
  public void setup() {
    size((int) sz, (int) sz);
    soundsStart();
    soundsPlayMusic();
    makeLetters();
    makeWalls();
    frameRate(45.0f);
    pt = new Pterry();
    p1 = new Player(BLEFT, color(0, 0, 200));
    p2 = new Player(BRIGHT, color(200, 0, 0));
    b.reset(BRIGHT);
  }

  /**
   * Serves with reset(BRIGHT), which starts the ball in the left quarter moving right toward the
   * AI.
   */
  public void startGame() {
    p1Score = 0;
    p2Score = 0;
    playing = true;
    b.reset(BRIGHT);
  }

  /**
   * Any key flaps, even on the title screen, because players move in every frame regardless of
   * playing.
   */
  public void keyPressed() {
    p1.flap(1);
  }

  /**
   * The click that starts the game also flaps, since the second check sees playing already set.
   */
  public void mousePressed() {
    if (!playing) {
      if (mouseInGoButton()) {
        played = true;
        startGame();
      }
    }
    if (playing)
      p1.flap(1);
  }

  /**
   * Players and the pterodactyl animate even on the title screen; only the ball, and so scoring,
   * waits for playing. The title is drawn first, so walls and birds paint over it.
   */
  public void draw() {
    background(200, 200, 255);
    noStroke();
    fill(COLORGRASS);
    rect(0, GROUNDY, sz, sz - GROUNDY);
    if (!playing) {
      drawTitle();
      drawGo();
    }
    if (played)
      drawScore();

    for (Wall wall : walls) {
      wall.draw();
    }

    p1.move();
    p2.move();
    p2.ai();
    p1.draw();
    p2.draw();

    pt.move();
    pt.draw();
    if (playing) {
      b.move(p1, p2);
      b.draw();
    }
  }

  // Walls
  ArrayList<Wall> walls = new ArrayList<Wall>();

  /**
   * With sz 600, walls are 20 wide and 480/6 = 80 tall, stacked from the top to the ground at x 20
   * on the left and x 560 on the right. Knocked-out walls stay in the list, only flagged.
   */
  public void makeWalls() {
    float wallW = sz / 30.0f;
    float wallH = GROUNDY / WALLSPERSIDE;
    for (int i = 0; i < WALLSPERSIDE; i++) {
      walls.add(new Wall(wallW, i * wallH, wallW, wallH, BLEFT));
      walls.add(new Wall(sz - 2 * wallW, i * wallH, wallW, wallH, BRIGHT));
    }
  }

  /**
   * A block whose corners are offset by fixed random jitter; once removed it falls and slides
   * outward every frame it is drawn.
   */
  class Wall {
    float x, y, w, h;
    int c;
    boolean removed = false;
    int side;
    float[] jitter = new float[8];

    Wall(float x, float y, float w, float h, int side) {
      this.x = x;
      this.y = y;
      this.w = w;
      this.h = h;
      // One random gray value per wall, fixed for its life.
      c = color(random(100, 200));
      this.side = side;
      for (int i = 0; i < 8; i++) {
        jitter[i] = random(-sz / 100f, sz / 100f);
      }
    }

    /**
     * Fall speed, growing by sz/300 (2 px at sz 600) each frame after removal.
     */
    float ys = 0.0f;

    public void draw() {
      if (removed) {
        ys += sz / 300f;
        y += ys;
        // The sign of -side sends left walls further left and right walls further right, off the
        // screen.
        x += -side * sz / 100f;
      }
      noStroke();
      fill(c);

      quad(x + jitter[0], y + jitter[1], x + w + jitter[2], y + jitter[3], x + w + jitter[4], y + h + jitter[5],
          x + jitter[6], y + h + jitter[7]);
    }
  }

  /**
   * A white paddle rectangle standing on the ground with a bird drawn on top; ys is vertical speed
   * and wa a wing angle that decays after each flap.
   */
  class Player {

    int dir;
    float w, h, x, y, ys, wa;
    int c;
    int aicharge;

    Player(int dir, int c) {
      this.c = c;
      this.dir = dir;
      h = PLAYERHEIGHT;
      w = sz / 30.0f;

      // At sz 600 the left paddle sits at x 60 and the right at 520, just inside the wall columns.
      if (this.dir == BLEFT)
        x = w * 3.0f;
      else
        x = sz - 4.0f * w;
      y = GROUNDY - h;
    }

    public float center() {
      return x + w / 2.0f;
    }

    /**
     * A negative strength pushes downward, which move() uses when the bird touches the
     * pterodactyl.
     */
    public void flap(float strength) {
      ys -= FLAP * strength;
      wa = 1.0f;
    }

    /**
     * Wing angle shrinks by 0.6 per frame so the wing snaps back. The ground bounce returns half
     * the speed, e.g. ys 8 becomes -4, while the ceiling reflects it unchanged.
     */
    public void move() {
      wa *= 0.6f;
      ys += GRAV;
      y += ys;
      if (hitPterry()) {
        if (playing)
          soundsCaw();
        // Touching the pterodactyl adds twice a flap's speed downward; the caw plays only during a
        // game.
        flap(-2.0f);
      }

      if (y + h > GROUNDY) {
        y = GROUNDY - h;
        ys = -abs(ys) / 2.0f;
      }
      if (y < 0.0f) {
        y = 0.0f;
        ys = abs(ys);
      }
    }

    /**
     * Reacts only while the ball moves right, toward this player, and flaps when the paddle top is
     * below the ball top. aicharge counts every frame, so the first flap after the ball turns can
     * be immediate.
     */
    public void ai() {
      aicharge += 1;
      if (b.xs > 0.0f) {
        if (y > b.y && aicharge > AICHARGETIME) {
          flap(COMPFLAPFRAC);
          aicharge = 0;
        }
      }
    }

    /**
     * Tests a w-by-w square set 1.75w above the paddle top, where the bird is drawn, not the
     * paddle itself.
     */
    public boolean hitPterry() {
      return (overlap2D(pt.x, pt.y, pt.w, pt.h, x, y - w * BIRDSIZEMUL, w, w));
    }

    public void draw() {
      pushMatrix();
      translate(x, y);
      drawBird(c, 0, 0, w, dir, wa, true);
      noStroke();
      fill(255);
      rect(0, 0, w, h);

      popMatrix();
    }
  }

  /**
   * Draws in local coordinates: a wing triangle rotated by (0.2 - wingAngle) * dir, so wa 1 lifts
   * it and wa near 0 rests at 0.2 radians; then a beak pointing in dir, an optional leg, and body
   * and eye circles drawn last to cover the bases of both triangles.
   */
  public void drawBird(int color, float x, float y, float size, int dir, float wingAngle, boolean showLeg) {
    pushMatrix();
    translate(x, y);
    float bodySize = size * 1.5f;
    strokeWeight(2.0f);
    noStroke();
    // Shifts up by size/2 + bodySize/2 so the body's centre lands 1.25 sizes above y, the centre
    // of the box that hitPterry tests.
    translate(size / 2.0f, -size / 2.0f - bodySize / 2.0f);
    pushMatrix();
    rotate((0.2f - wingAngle) * dir);
    fill(color);
    triangle(0, -bodySize / 2.0f, bodySize * -dir, 0, 0, bodySize / 2.0f);
    popMatrix();

    // beak
    fill(YELLOW);
    triangle(0, bodySize / 2.0f, bodySize * dir, 0, 0, -bodySize / 2.0f);
    if (showLeg) {
      stroke(YELLOW);
      strokeWeight(2.0f);
      line(0, 0, 0, bodySize);
    }
    noStroke();

    fill(color);
    ellipse(0, 0, bodySize, bodySize);
    fill(255);
    ellipse(0, 0, bodySize / 3, bodySize / 3);
    fill(0);
    ellipse(0, 0, bodySize / 4, bodySize / 4);
    popMatrix();
  }

  /**
   * Uniform in plus or minus sz/100, about 6 px per frame at sz 600.
   */
  public float getRandomYspeed() {
    float limit = sz / 100.0f;
    return random(-limit, limit);
  }

  /**
   * A square box of side sz/20 (30 at sz 600) drawn as a circle; xs and ys are per-frame speeds.
   */
  class Ball {
    float x, y, xs, ys, w, h;

    Ball() {
      w = h = sz / 30.0f * 1.5f;
    }

    /**
     * At sz 600: the centred x is 285; BRIGHT moves it to 135 with xs 9 (moving right), BLEFT to
     * 435 with xs -9. y is 225, mid-height of the sky.
     */
    public void reset(int side) {
      x = sz / 2.0f - w / 2.0f;
      if (side == BRIGHT)
        x -= sz / 4.0f;
      else
        x += sz / 4.0f;
      y = GROUNDY / 2.0f - h / 2.0f;
      xs = abs(sz * BASEBALLXSPEEDMULTIPLIER);
      if (side == BLEFT)
        xs *= -1;
      ys = getRandomYspeed();
    }

    /**
     * Steps in order: move, clamp to ceiling and ground, pterodactyl, both paddles, walls, then
     * scoring, so a bounce in a later step overrides an earlier one in the same frame.
     */
    public void move(Player player, Player otherPlayer) {
      x += xs;
      y += ys;
      if (y < 0.0f) {
        y = 0.0f;
        ys = abs(ys);
      }
      if (y + h > GROUNDY) {
        y = GROUNDY - h;
        ys = -abs(ys);
      }
      if (hitPterry()) {
        if (playing)
          soundsCaw();
        xs *= -1;
        // Puts the ball just outside the pterodactyl on the side it came from, so it does not
        // collide again next frame.
        if (x > pt.x) {
          x = pt.x + pt.w;
        } else {
          x = pt.x - w;
        }
      }
      if (hitPlayer(player)) {
        soundsDing1();
        // Averages vertical speed with the paddle's, e.g. ys 4 and player.ys -10 give -3, so a
        // rising paddle lifts the ball.
        ys = (ys + player.ys) / 2.0f;
        // Direction depends on which side of the paddle's centre the ball's centre is, so a hit
        // from behind sends the ball back.
        if (player.center() < center()) {
          xs = abs(xs);
        } else {
          xs = -abs(xs);
        }
      }
      // The AI paddle is handled like the first with its own sound.
      if (hitPlayer(otherPlayer)) {
        soundsDing2();
        ys = (ys + otherPlayer.ys) / 2.0f;
        xs = -abs(xs);
        if (otherPlayer.center() < center()) {
          xs = abs(xs);
        } else {
          xs = -abs(xs);
        }
      }
      // Every intact wall touched this frame is knocked out; the ball is sent away from it with a
      // new random ys and placed 1 px outside its face.
      for (Wall wall : walls) {
        if (hitWall(wall)) {
          wall.removed = true;
          xs = abs(xs) * wall.side;
          ys = getRandomYspeed();
          if (wall.side == BLEFT) {
            x = wall.x + wall.w + 1;
          } else {
            x = wall.x - w - 1;
          }
        }
      }
      // Fully past the left edge: the right player scores and the ball is served again from the
      // left.
      if (x + w < 0.0f) {
        addPoint(BRIGHT);
        reset(BRIGHT);
      }
      if (x > sz) {
        addPoint(BLEFT);
        reset(BLEFT);
      }
    }

    /**
     * First to 10 ends the game and restarts the music; points scored while idle are ignored.
     */
    public void addPoint(int side) {
      if (!playing)
        return;
      if (side == BRIGHT) {
        p2Score += 1;
      } else {
        p1Score += 1;
      }
      if (p1Score >= 10 || p2Score >= 10) {
        playing = false;
        soundsPlayMusic();
      }
    }

    public boolean hitPterry() {
      return hitThing(pt.x, pt.y, pt.w, pt.h);
    }

    public float center() {
      return x + w / 2.0f;
    }

    public void draw() {
      fill(255);
      noStroke();
      ellipse(x + w / 2.0f, y + h / 2.0f, w, h);
    }

    public boolean hitPlayer(Player player) {
      return hitThing(player.x, player.y, player.w, player.h);
    }

    public boolean hitWall(Wall wall) {
      if (wall.removed)
        return false;
      return hitThing(wall.x, wall.y, wall.w, wall.h);
    }

    public boolean hitThing(float px, float py, float pw, float ph) {
      return overlap2D(x, y, w, h, px, py, pw, ph);
    }
  }

  /**
   * Two boxes overlap when their x ranges and their y ranges both overlap.
   */
  public boolean overlap2D(float x1, float y1, float w1, float h1, float x2, float y2, float w2, float h2) {

    if (overlap1D(x1, w1, x2, w2) && overlap1D(y1, h1, y2, h2)) {
      return true;
    }
    return false;
  }

  /**
   * Touching edges count: start 0 length 10 against 10..15 gives oStart 10, not above sEnd 10, so
   * true.
   */
  public boolean overlap1D(float start, float length, float otherStart, float otherLength) {
    float oStart = otherStart;
    float oEnd = otherStart + otherLength;
    float sStart = start;
    float sEnd = start + length;
    if (oStart < sStart && oEnd < sStart)
      return false;
    if (oStart > sEnd && oEnd > sEnd)
      return false;
    return true;
  }

  // Pterodactyl

  Pterry pt;

  float PTERRYXSPEED = sz / 100.0f;

  /**
   * Flies back and forth between the paddles, cycling glide, climb to 20% of ground height, glide,
   * then dive to 80%.
   */
  class Pterry {
    float x, y, w, h, xs, ys, wa;
    int CHARGETIME = 10;
    int charge;
    float basespeed;
    int dir = BLEFT;

    final int MODECOUNT = 4;
    final int MODEGLIDE1 = 0;
    final int MODECLIMB = 1;
    final int MODEGLIDE2 = 2;
    final int MODEDIVE = 3;
    int mode = MODEGLIDE1;
    int modeTime;
    int MODERESET = 38;

    Pterry() {
      x = sz / 2.0f;
      y = sz / 2.0f;
      w = sz / 30.0f;
      h = sz / 30.0f;
      // At sz 600, 5 px per frame both horizontally and vertically.
      basespeed = w / 4.0f;
      xs = basespeed;
      dir = BLEFT;
    }

    /**
     * modeTime starts at 0, so the first glide lasts one frame; later glides count 38 down to -1,
     * 39 frames. The dive steps mode to 4, which the modulo wraps to the first glide.
     */
    public void move() {
      x += xs;
      switch (mode) {
      case MODEGLIDE1:
      case MODEGLIDE2:
        modeTime -= 1;
        if (modeTime < 0) {
          modeTime = MODERESET;
          mode = mode + 1;
        }
        break;
      case MODECLIMB:
        y -= basespeed;
        if (y < GROUNDY * 0.2f)
          mode += 1;
        break;
      case MODEDIVE:
        y += basespeed;
        if (y > GROUNDY * 0.8f)
          mode += 1;
        break;
      }
      mode %= MODECOUNT;
      // Turns around once fully past the right paddle's far edge or before the left paddle's near
      // edge, using the paddles' current x.
      if (x > p2.x + p2.w) {
        xs = -abs(xs);
        dir = BRIGHT;
      }
      if (x + w < p1.x) {
        xs = abs(xs);
        dir = BLEFT;
      }
      // Wings are held flat in a dive; otherwise wa restarts at 1 and shrinks as 0.6^k, falling
      // under 0.01 after 10 frames, one flap per 10 frames.
      if (mode == MODEDIVE) {
        wa = 0.0f;
      } else {
        if (wa < 0.01f)
          wa = 1.0f;
        wa *= 0.6f;
      }
    }

    public void draw() {
      // Adding 1.75h cancels drawBird's upward shift of 1.25h, centring the body on the collision
      // box at y + h/2.
      drawBird(color(0), x, y + BIRDSIZEMUL * h, w, dir, wa, false);
    }
  }

  /**
   * Letters are keyed by one-character strings, digits by their value as list index, so the add
   * order in makeLetters fixes each digit's meaning.
   */
  HashMap<String, Letter> refLetters = new HashMap<String, Letter>();
  ArrayList<Letter> refDigits = new ArrayList<Letter>();

  /**
   * Each glyph is a set of rectangles in a unit square, given as fractions of glyph width and
   * height with strokes 0.2 thick.
   */
  public void makeLetters() {
    Letter letterF = new Letter();
    letterF.add(new LetterSeg(0.0f, 0.0f, 1.0f, 0.2f));
    letterF.add(new LetterSeg(0.0f, 0.4f, 1.0f, 0.2f));
    letterF.add(new LetterSeg(0.0f, 0.0f, 0.2f, 1.0f));
    refLetters.put("F", letterF);
    Letter letterL = new Letter();
    letterL.add(new LetterSeg(0.0f, 0.0f, 0.2f, 1.0f));
    letterL.add(new LetterSeg(0.0f, 0.8f, 1.0f, 0.2f));
    refLetters.put("L", letterL);
    Letter letterA = new Letter();
    letterA.add(new LetterSeg(0.0f, 0.0f, 0.2f, 1.0f));
    letterA.add(new LetterSeg(0.8f, 0.0f, 0.2f, 1.0f));
    letterA.add(new LetterSeg(0.0f, 0.0f, 1.0f, 0.2f));
    letterA.add(new LetterSeg(0.0f, 0.5f, 1.0f, 0.2f));
    refLetters.put("A", letterA);
    Letter letterP = new Letter();
    letterP.add(new LetterSeg(0.0f, 0.0f, 0.2f, 1.0f));
    letterP.add(new LetterSeg(0.8f, 0.0f, 0.2f, 0.5f));
    letterP.add(new LetterSeg(0.0f, 0.0f, 1.0f, 0.2f));
    letterP.add(new LetterSeg(0.0f, 0.5f, 1.0f, 0.2f));
    refLetters.put("P", letterP);
    Letter letterI = new Letter();
    letterI.add(new LetterSeg(0.4f, 0.0f, 0.2f, 1.0f));
    letterI.add(new LetterSeg(0.0f, 0.0f, 1.0f, 0.2f));
    letterI.add(new LetterSeg(0.0f, 0.8f, 1.0f, 0.2f));
    refLetters.put("I", letterI);
    Letter letterN = new Letter();
    letterN.add(new LetterSeg(0.0f, 0.0f, 0.2f, 1.0f));
    letterN.add(new LetterSeg(0.0f, 0.0f, 0.35f, 0.2f));
    letterN.add(new LetterSeg(0.35f, 0.0f, 0.2f, 0.5f));
    letterN.add(new LetterSeg(0.45f, 0.5f, 0.2f, 0.5f));
    letterN.add(new LetterSeg(0.65f, 0.8f, 0.35f, 0.2f));
    letterN.add(new LetterSeg(0.8f, 0.0f, 0.2f, 1.0f));
    refLetters.put("N", letterN);
    Letter letterG = new Letter();
    letterG.add(new LetterSeg(0.0f, 0.0f, 0.2f, 1.0f));
    letterG.add(new LetterSeg(0.0f, 0.0f, 1.0f, 0.2f));
    letterG.add(new LetterSeg(0.0f, 0.8f, 1.0f, 0.2f));
    letterG.add(new LetterSeg(0.5f, 0.4f, 0.5f, 0.2f));
    letterG.add(new LetterSeg(0.8f, 0.4f, 0.2f, 0.6f));
    refLetters.put("G", letterG);
    Letter letterW = new Letter();
    letterW.add(new LetterSeg(0.0f, 0.0f, 0.2f, 1.0f));
    letterW.add(new LetterSeg(0.8f, 0.0f, 0.2f, 1.0f));
    letterW.add(new LetterSeg(0.0f, 0.8f, 1.0f, 0.2f));
    letterW.add(new LetterSeg(0.4f, 0.5f, 0.2f, 0.5f));
    refLetters.put("W", letterW);
    Letter letterO = new Letter();
    letterO.add(new LetterSeg(0.0f, 0.0f, 0.2f, 1.0f));
    letterO.add(new LetterSeg(0.0f, 0.8f, 1.0f, 0.2f));
    letterO.add(new LetterSeg(0.0f, 0.0f, 1.0f, 0.2f));
    letterO.add(new LetterSeg(0.8f, 0.0f, 0.2f, 1.0f));
    refLetters.put("O", letterO);
    Letter letterS = new Letter();
    letterS.add(new LetterSeg(0.0f, 0.0f, 1.0f, 0.2f));
    letterS.add(new LetterSeg(0.0f, 0.0f, 0.2f, 0.4f));
    letterS.add(new LetterSeg(0.0f, 0.4f, 1.0f, 0.2f));
    letterS.add(new LetterSeg(0.8f, 0.6f, 0.2f, 0.4f));
    letterS.add(new LetterSeg(0.0f, 0.8f, 1.0f, 0.2f));
    refLetters.put("S", letterS);
    Letter letterE = new Letter();
    letterE.add(new LetterSeg(0.0f, 0.0f, 1.0f, 0.2f));
    letterE.add(new LetterSeg(0.0f, 0.4f, 1.0f, 0.2f));
    letterE.add(new LetterSeg(0.0f, 0.8f, 1.0f, 0.2f));
    letterE.add(new LetterSeg(0.0f, 0.0f, 0.2f, 1.0f));
    refLetters.put("E", letterE);
    Letter letterR = new Letter();
    letterR.add(new LetterSeg(0.0f, 0.0f, 0.2f, 1.0f));
    letterR.add(new LetterSeg(0.8f, 0.0f, 0.2f, 0.5f));
    letterR.add(new LetterSeg(0.0f, 0.0f, 1.0f, 0.2f));
    letterR.add(new LetterSeg(0.0f, 0.5f, 1.0f, 0.2f));
    letterR.add(new LetterSeg(0.5f, 0.5f, 0.2f, 0.5f));
    refLetters.put("R", letterR);
    Letter digit0 = new Letter();
    digit0.add(new LetterSeg(0.0f, 0.0f, 0.2f, 1.0f));
    digit0.add(new LetterSeg(0.0f, 0.8f, 1.0f, 0.2f));
    digit0.add(new LetterSeg(0.0f, 0.0f, 1.0f, 0.2f));
    digit0.add(new LetterSeg(0.8f, 0.0f, 0.2f, 1.0f));
    refDigits.add(digit0);
    Letter digit1 = new Letter();
    digit1.add(new LetterSeg(0.4f, 0.0f, 0.2f, 1.0f));
    digit1.add(new LetterSeg(0.0f, 0.0f, 0.6f, 0.2f));
    digit1.add(new LetterSeg(0.0f, 0.8f, 1.0f, 0.2f));
    refDigits.add(digit1);
    Letter digit2 = new Letter();
    digit2.add(new LetterSeg(0.0f, 0.0f, 1.0f, 0.2f));
    digit2.add(new LetterSeg(0.8f, 0.0f, 0.2f, 0.4f));
    digit2.add(new LetterSeg(0.0f, 0.4f, 1.0f, 0.2f));
    digit2.add(new LetterSeg(0.0f, 0.6f, 0.2f, 0.4f));
    digit2.add(new LetterSeg(0.0f, 0.8f, 1.0f, 0.2f));
    refDigits.add(digit2);
    Letter digit3 = new Letter();
    digit3.add(new LetterSeg(0.0f, 0.0f, 1.0f, 0.2f));
    digit3.add(new LetterSeg(0.0f, 0.4f, 1.0f, 0.2f));
    digit3.add(new LetterSeg(0.0f, 0.8f, 1.0f, 0.2f));
    digit3.add(new LetterSeg(0.8f, 0.0f, 0.2f, 1.0f));
    refDigits.add(digit3);
    Letter digit4 = new Letter();
    digit4.add(new LetterSeg(0.0f, 0.0f, 0.2f, 0.6f));
    digit4.add(new LetterSeg(0.0f, 0.4f, 1.0f, 0.2f));
    digit4.add(new LetterSeg(0.8f, 0.0f, 0.2f, 1.0f));
    refDigits.add(digit4);
    Letter digit5 = new Letter();
    digit5.add(new LetterSeg(0.0f, 0.0f, 1.0f, 0.2f));
    digit5.add(new LetterSeg(0.0f, 0.0f, 0.2f, 0.4f));
    digit5.add(new LetterSeg(0.0f, 0.4f, 1.0f, 0.2f));
    digit5.add(new LetterSeg(0.8f, 0.6f, 0.2f, 0.4f));
    digit5.add(new LetterSeg(0.0f, 0.8f, 1.0f, 0.2f));
    refDigits.add(digit5);
    Letter digit6 = new Letter();
    digit6.add(new LetterSeg(0.0f, 0.0f, 1.0f, 0.2f));
    digit6.add(new LetterSeg(0.0f, 0.0f, 0.2f, 1.0f));
    digit6.add(new LetterSeg(0.0f, 0.4f, 1.0f, 0.2f));
    digit6.add(new LetterSeg(0.8f, 0.6f, 0.2f, 0.4f));
    digit6.add(new LetterSeg(0.0f, 0.8f, 1.0f, 0.2f));
    refDigits.add(digit6);
    Letter digit7 = new Letter();
    digit7.add(new LetterSeg(0.0f, 0.0f, 1.0f, 0.2f));
    digit7.add(new LetterSeg(0.8f, 0.0f, 0.2f, 1.0f));
    refDigits.add(digit7);
    Letter digit8 = new Letter();
    digit8.add(new LetterSeg(0.0f, 0.0f, 1.0f, 0.2f));
    digit8.add(new LetterSeg(0.0f, 0.0f, 0.2f, 1.0f));
    digit8.add(new LetterSeg(0.0f, 0.4f, 1.0f, 0.2f));
    digit8.add(new LetterSeg(0.8f, 0.0f, 0.2f, 1.0f));
    digit8.add(new LetterSeg(0.0f, 0.8f, 1.0f, 0.2f));
    refDigits.add(digit8);
    Letter digit9 = new Letter();
    digit9.add(new LetterSeg(0.0f, 0.0f, 0.2f, 0.5f));
    digit9.add(new LetterSeg(0.8f, 0.0f, 0.2f, 1.0f));
    digit9.add(new LetterSeg(0.0f, 0.0f, 1.0f, 0.2f));
    digit9.add(new LetterSeg(0.0f, 0.4f, 1.0f, 0.2f));
    refDigits.add(digit9);
  }

  /**
   * Picks one random gray per glyph at creation; draw uses it, while drawColor takes a colour from
   * the caller.
   */
  class Letter {
    ArrayList<LetterSeg> segs;
    int c;

    Letter() {
      segs = new ArrayList<LetterSeg>();
      c = color(random(100, 200));
    }

    public void add(LetterSeg l) {
      segs.add(l);
    }

    public void draw(float x, float y, float wide, float tall) {
      drawColor(x, y, wide, tall, c);
    }

    public void drawColor(float x, float y, float wide, float tall, int c) {
      for (LetterSeg seg : segs) {
        noStroke();
        fill(c);
        seg.draw(x, y, wide, tall);
      }
    }
  }

  /**
   * Jitter is fixed per segment in pixels, plus or minus sz/200, and does not scale with glyph
   * size.
   */
  class LetterSeg {
    float x, y, w, h;
    float[] jitter = new float[8];

    LetterSeg(float x, float y, float w, float h) {
      this.x = x;
      this.y = y;
      this.w = w;
      this.h = h;
      for (int i = 0; i < 8; i++) {
        jitter[i] = random(-sz / 200f, sz / 200f);
      }
    }

    /**
     * Maps the unit rectangle into the glyph box, e.g. segment (0.8, 0, 0.2, 1) in a 60-wide box
     * at x 60 gives x1 108 and w1 12.
     */
    public void draw(float lx, float ly, float lw, float lh) {
      float x1 = lx + x * lw;
      float y1 = ly + y * lh;
      float w1 = w * lw;
      float h1 = h * lh;
      quad(x1 + jitter[0], y1 + jitter[1], x1 + w1 + jitter[2], y1 + jitter[3], x1 + w1 + jitter[4],
          y1 + h1 + jitter[5], x1 + jitter[6], y1 + h1 + jitter[7]);
    }
  }

  /**
   * A score of 10 is drawn as digit 1 then digit 0; WIN or LOSE depends only on whether the left
   * player reached 10.
   */
  public void drawScore() {
    float tall = sz / 10.0f;
    float wide = tall;
    float y = sz - tall * 1.45f;
    fill(255);
    if (played && (!playing)) {
      if (p1Score >= 10) {
        drawBottomWord("WIN");
      } else {
        drawBottomWord("LOSE");
      }
    }
    if (p1Score < 10) {
      refDigits.get(p1Score).draw(tall, y, wide, tall);
    } else {
      refDigits.get(1).draw(tall / 4.0f, y, wide, tall);
      refDigits.get(0).draw(1.5f * tall, y, wide, tall);
    }
    if (p2Score < 10) {
      refDigits.get(p2Score).draw(sz - tall * 2.0f, y, wide, tall);
    } else {
      refDigits.get(1).draw(sz - 2.5f * tall, y, wide, tall);
      refDigits.get(0).draw(sz - tall * 1.25f, y, wide, tall);
    }
  }

  /**
   * Centres the word on the bottom row; a new random light gray each frame makes it flicker. Any
   * character without a glyph makes get return null and the call throw.
   */
  public void drawBottomWord(String word) {
    float tall = sz / 10.0f;
    float wide = tall;
    float y = sz - tall * 1.45f;
    float spacing = tall * 1.2f;
    float x = (sz - spacing * word.length()) / 2.0f;

    for (int i = 0; i < word.length(); i++) {
      String letter = word.substring(i, i + 1);
      refLetters.get(letter).drawColor(x + spacing * i, y, wide, tall, color(random(200, 255)));
    }
  }


  /**
   * Two rows, FLAP then PING, each letter one and a half widths after the last.
   */
  public void drawTitle() {
    float wide = sz / 8.0f;
    float tall = wide;
    float x = sz / 8.0f;
    float y = sz / 8.0f;
    refLetters.get("F").draw(x, y, wide, tall);
    x += 1.5f * wide;
    refLetters.get("L").draw(x, y, wide, tall);
    x += 1.5f * wide;
    refLetters.get("A").draw(x, y, wide, tall);
    x += 1.5f * wide;
    refLetters.get("P").draw(x, y, wide, tall);

    x = sz / 8.0f;
    y += 1.5f * tall;
    refLetters.get("P").draw(x, y, wide, tall);
    x += 1.5f * wide;
    refLetters.get("I").draw(x, y, wide, tall);
    x += 1.5f * wide;
    refLetters.get("N").draw(x, y, wide, tall);
    x += 1.5f * wide;
    refLetters.get("G").draw(x, y, wide, tall);
    x += 1.5f * wide;
  }

  /**
   * A lighter rectangle offset up-left and a dark one offset down-right behind the face give a
   * bevel; mouseInGoButton must match the face rectangle.
   */
  public void drawGo() {
    float x = sz * 0.35f;
    float y = sz * 0.60f;
    float wide = sz / 8.0f;
    float tall = wide;
    fill(100, 100, 200);
    rect(x - wide / 2 - wide / 20, y - wide / 4 - wide / 20, wide * 3.5f, wide * 1.5f);
    fill(25, 25, 50);
    rect(x - wide / 2 + wide / 20, y - wide / 4 + wide / 20, wide * 3.5f, wide * 1.5f);
    fill(50, 50, 100);
    rect(x - wide / 2, y - wide / 4, wide * 3.5f, wide * 1.5f);
    refLetters.get("G").draw(x, y, wide, tall);
    x += 1.5f * wide;
    refLetters.get("O").draw(x, y, wide, tall);
  }

  /**
   * At sz 600 the face spans x 172.5 to 435 and y 341.25 to 453.75; points on the edge do not
   * count.
   */
  public boolean mouseInGoButton() {
    float x = sz * 0.35f;
    float y = sz * 0.60f;
    float wide = sz / 8.0f;

    x -= wide / 2;
    y -= wide / 4;

    if (mouseX > x && mouseX < x + wide * 3.5f) {
      if (mouseY > y && mouseY < y + wide * 1.5f) {
        return true;
      }
    }
    return false;
  }

  // sound methods

  Minim minim;
  AudioPlayer song;
  AudioPlayer caw;
  AudioPlayer ding1;
  AudioPlayer ding2;

  /**
   * Must run before any other sound method, since they all use the players loaded here.
   */
  public void soundsStart() {
    minim = new Minim(this);
    song = minim.loadFile("music.wav");
    caw = minim.loadFile("caw.wav");
    ding1 = minim.loadFile("ding1.wav");
    ding2 = minim.loadFile("ding2.wav");
  }

  /**
   * Rewinding first makes each call restart the clip from the beginning, even while it is still
   * playing.
   */
  public void soundsPlayMusic() {
    song.rewind();
    song.play();
  }

  public void soundsCaw() {
    caw.rewind();
    caw.play();
  }

  public void soundsDing1() {
    ding1.rewind();
    ding1.play();
  }

  public void soundsDing2() {
    ding2.rewind();
    ding2.play();
  }

  /**
   * Passes any command-line arguments after the sketch class name to PApplet.main.
   */
  static public void main(String[] args) {
    String[] appletArgs = new String[] { "flapping" };
    if (args != null) {
      PApplet.main(concat(appletArgs, args));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
