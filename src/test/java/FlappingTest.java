/*
 * Launches the flapping sketch once and checks its rules and screen through its own fields,
 * handlers and pixels. startSketch starts Processing's thread and waits for drawing. The
 * registered post hook halts the loop after each frame, so frame() requests exactly one redraw and
 * polls frameCount until it advances. All tests share the one static sketch, so each sets the
 * positions and speeds it relies on, and later tests inherit state left by earlier ones.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import processing.core.PApplet;

/**
 * Starts the sketch as main() does, under Xvfb with the stand-in sound card, and drives it through
 * its own handlers and methods. The tests run in name order, so the first one sees the game as it
 * starts.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlappingTest {

  /**
   * The single sketch, shared by every test and by the post hook; tests write its fields directly
   * from the test thread.
   */
  static flapping sketch;

  /** Processing calls this after each frame: the animation stops, and the tests run each frame. */
  public void post() {
    // After this, draw() runs only when frame() calls redraw(), so the pixels stay fixed while
    // assertions read them.
    sketch.noLoop();
  }

  @BeforeClass
  public static void startSketch() throws Exception {
    sketch = new flapping();
    // Registered before runSketch so the hook applies from the first frame; the new FlappingTest
    // serves only as the holder of post().
    sketch.registerMethod("post", new FlappingTest());
    PApplet.runSketch(new String[] { "flapping" }, sketch);
    // Frame 2 means setup and at least one draw have finished before any test touches the fields.
    waitForFrame(2);
  }

  static void waitForFrame(int frame) throws InterruptedException {
    // The assertion fails the test after 30 seconds instead of hanging if frameCount stops rising.
    long end = System.currentTimeMillis() + 30000;
    while (sketch.frameCount < frame) {
      assertTrue("the sketch stopped drawing", System.currentTimeMillis() < end);
      Thread.sleep(10);
    }
  }

  /** Runs draw() once through Processing's own loop. */
  static void frame() throws InterruptedException {
    // Read before redraw so the wait targets the next frame: at frame 5 it waits for 6.
    int next = sketch.frameCount + 1;
    sketch.redraw();
    waitForFrame(next);
  }

  /**
   * Calls the handler directly rather than queueing an event, so its effects are visible as soon
   * as it returns.
   */
  static void click(int x, int y) {
    sketch.mouseX = x;
    sketch.mouseY = y;
    sketch.mousePressed();
  }

  /** Parks the pterodactyl over GO, clear of the paddles, the birds and the pixels the tests read. */
  static void parkPterry() {
    sketch.pt.x = 300;
    sketch.pt.y = 400;
  }

  static void assertColor(String what, int expected, int x, int y) {
    // Comparing hex strings makes a failure print both colors, alpha included, in readable form.
    assertEquals(what, Integer.toHexString(expected), Integer.toHexString(sketch.get(x, y)));
  }

  /**
   * Passes when red, green and blue are equal and at least least; alpha is ignored. For example,
   * 0xffc8c8c8 passes with least 200, but 0xff4040c8 fails.
   */
  static void assertGray(String what, int x, int y, int least) {
    int c = sketch.get(x, y);
    int r = (c >> 16) & 0xff;
    assertTrue(what + ": " + Integer.toHexString(c), r == (c & 0xff) && r == ((c >> 8) & 0xff) && r >= least);
  }

  @Test
  public void job1StartShowsTheTitleScreen() throws Exception {
    parkPterry();
    frame();
    assertEquals(600, sketch.width);
    assertEquals(600, sketch.height);
    assertColor("sky", sketch.color(200, 200, 255), 300, 20);
    assertColor("grass", sketch.color(64, 200, 64), 300, 590);
    assertGray("F of the title", 112, 82, 100);
    assertColor("GO button", sketch.color(50, 50, 100), 180, 350);
    // The offsets from each bird's position pick a pixel inside its drawn body.
    assertColor("player's bird", sketch.color(0, 0, 200), (int) sketch.p1.x + 18, (int) sketch.p1.y - 25);
    assertColor("computer's bird", sketch.color(200, 0, 0), (int) sketch.p2.x + 2, (int) sketch.p2.y - 25);
    assertColor("pterodactyl", sketch.color(0), (int) sketch.pt.x + 18, (int) sketch.pt.y + 10);
    // A track that has advanced also counts, so the check holds even when it is not playing at
    // that instant.
    assertTrue("title music", sketch.song.isPlaying() || sketch.song.position() > 0);
  }

  @Test
  public void job2ClickOnGoStartsAMatch() throws Exception {
    parkPterry();
    // Nonzero scores show that starting a match resets them.
    sketch.p1Score = 3;
    sketch.p2Score = 7;
    // Saved so the test can show that the first click leaves the speed alone and the second
    // subtracts one FLAP.
    float ys = sketch.p1.ys;
    click(100, 330);
    assertFalse("a click beside GO starts nothing", sketch.playing);
    assertEquals(3, sketch.p1Score);
    assertEquals(ys, sketch.p1.ys, 0.0f);

    click(300, 400);
    assertTrue(sketch.playing);
    assertEquals(0, sketch.p1Score);
    assertEquals(0, sketch.p2Score);
    assertTrue("served toward the computer", sketch.b.xs > 0);
    // The click that starts the match also flaps.
    assertEquals("the click in a match flaps", ys - sketch.FLAP, sketch.p1.ys, 1e-4f);
    frame();
    // The pixel that showed the F in job1 now shows sky.
    assertColor("the title is hidden", sketch.color(200, 200, 255), 112, 82);
  }

  @Test
  public void job3KeysFlapAndGravityBounces() {
    parkPterry();
    flapping.Player p1 = sketch.p1;
    p1.y = 200;
    p1.ys = 0;
    sketch.keyPressed();
    // From rest, a key press gives a speed of -11.
    assertEquals(-11, p1.ys, 1e-4f);
    p1.move();
    // One move adds 0.5 of gravity: -11 + 0.5 = -10.5.
    assertEquals("gravity", -10.5f, p1.ys, 1e-4f);

    // One pixel above the ground, the speed of 9.5 + 0.5 = 10 carries it past. y is clamped to
    // GROUNDY - h, and 10 becomes -5.
    p1.y = sketch.GROUNDY - p1.h - 1;
    p1.ys = 9.5f;
    p1.move();
    assertEquals(sketch.GROUNDY - p1.h, p1.y, 1e-4f);
    assertEquals("the ground halves the speed", -5, p1.ys, 1e-4f);

    // The speed of -4.5 + 0.5 = -4 takes y from 1 to below 0. It is clamped at 0, and the speed
    // flips to 4.
    p1.y = 1;
    p1.ys = -4.5f;
    p1.move();
    assertEquals(0, p1.y, 0.0f);
    assertEquals("the ceiling keeps the speed", 4, p1.ys, 1e-4f);
  }

  @Test
  public void job4ComputerFlapsWhenTheBallComesAndIsHigher() {
    flapping.Player p2 = sketch.p2;
    // The ball heads toward the computer and is higher (y 100 against 300), which is the case that
    // triggers a flap.
    sketch.b.xs = 9;
    sketch.b.y = 100;
    p2.y = 300;
    p2.ys = 0;
    // With the charge at zero, six calls leave the speed at 0 and the seventh flaps.
    p2.aicharge = 0;
    for (int i = 0; i < 6; i++)
      p2.ai();
    assertEquals("no flap before seven frames", 0, p2.ys, 0.0f);
    p2.ai();
    assertEquals(-11, p2.ys, 1e-4f);

    // Each later case resets ys and runs ten calls, more than the seven the charge needs, so the
    // lack of a flap comes from the condition.
    p2.ys = 0;
    sketch.b.xs = -9;
    for (int i = 0; i < 10; i++)
      p2.ai();
    assertEquals("no flap while the ball goes away", 0, p2.ys, 0.0f);

    sketch.b.xs = 9;
    p2.y = 50;
    for (int i = 0; i < 10; i++)
      p2.ai();
    assertEquals("no flap while higher than the ball", 0, p2.ys, 0.0f);
  }

  @Test
  public void job5BallBouncesOffPaddlesCeilingAndGround() {
    parkPterry();
    sketch.playing = true;
    flapping.Ball b = sketch.b;
    flapping.Player p1 = sketch.p1, p2 = sketch.p2;
    p1.y = 300;
    p1.ys = -2;
    b.x = p1.x + 24;
    b.y = 320;
    b.xs = -9;
    b.ys = 4;
    b.move(p1, p2);
    assertEquals("right of the player's centre, it leaves right", 9, b.xs, 1e-4f);
    // The paddle speed is averaged in: (4 + -2) / 2 = 1.
    assertEquals("averaged with the paddle", 1, b.ys, 1e-4f);
    assertTrue(sketch.ding1.isPlaying());

    p2.y = 300;
    p2.ys = 0;
    b.x = p2.x - 29 - 9;
    b.y = 320;
    b.xs = 9;
    b.ys = 4;
    b.move(p1, p2);
    assertEquals("left of the computer's centre, it leaves left", -9, b.xs, 1e-4f);
    // (4 + 0) / 2 = 2.
    assertEquals(2, b.ys, 1e-4f);
    assertTrue(sketch.ding2.isPlaying());

    // From y 2 at speed -5 it would go above 0, so it is clamped to 0 and reversed. The ground
    // case mirrors this, from 5 to -5.
    b.x = 200;
    b.y = 2;
    b.ys = -5;
    b.move(p1, p2);
    assertEquals(0, b.y, 0.0f);
    assertEquals("ceiling", 5, b.ys, 0.0f);
    b.y = sketch.GROUNDY - b.h;
    b.move(p1, p2);
    assertEquals(sketch.GROUNDY - b.h, b.y, 0.0f);
    assertEquals("ground", -5, b.ys, 0.0f);

    // Spans that only share the endpoint 10 count as overlapping; a one-pixel gap does not.
    assertTrue("touching spans overlap", sketch.overlap1D(0, 10, 10, 5));
    assertFalse(sketch.overlap1D(0, 10, 11, 5));
    assertFalse(sketch.overlap1D(20, 5, 0, 10));
  }

  @Test
  public void job6WallsBreakOnceAndSendTheBallBack() {
    assertEquals(12, sketch.walls.size());
    flapping.Wall left = sketch.walls.get(0), right = sketch.walls.get(1);
    assertEquals(sketch.BLEFT, left.side);
    assertEquals(20, left.x, 1e-4f);
    assertEquals(sketch.BRIGHT, right.side);
    assertEquals(560, right.x, 1e-4f);
    flapping.Ball b = sketch.b;

    // The ball starts inside the left wall, moving left. The hit removes the wall, reverses xs and
    // puts the ball one pixel right of the wall's right edge.
    b.x = left.x + 14;
    b.y = left.y + 10;
    b.xs = -9;
    b.move(sketch.p1, sketch.p2);
    assertTrue(left.removed);
    assertEquals("a left wall sends the ball right", 9, b.xs, 1e-4f);
    assertEquals(left.x + left.w + 1, b.x, 1e-4f);

    // The same shot passes through, because a removed wall no longer collides.
    b.x = left.x + 14;
    b.y = left.y + 10;
    b.xs = -9;
    b.move(sketch.p1, sketch.p2);
    assertEquals("a broken wall lets the ball by", -9, b.xs, 1e-4f);

    b.x = right.x - 14;
    b.y = right.y + 10;
    b.xs = 9;
    b.move(sketch.p1, sketch.p2);
    assertTrue(right.removed);
    assertEquals("a right wall sends the ball left", -9, b.xs, 1e-4f);
    assertEquals(right.x - b.w - 1, b.x, 1e-4f);
  }

  @Test
  public void job7PterodactylPatrolsAndPushes() {
    flapping.Pterry pt = sketch.pt;
    pt.x = 300;
    pt.mode = pt.MODECLIMB;
    pt.y = sketch.GROUNDY * 0.2f + 1;
    pt.move();
    assertEquals("climbed above a fifth of the field, it glides", pt.MODEGLIDE2, pt.mode);
    // Ending the glide time makes the next move start a dive.
    pt.modeTime = 0;
    pt.move();
    assertEquals(pt.MODEDIVE, pt.mode);
    pt.y = sketch.GROUNDY * 0.8f - 1;
    pt.move();
    assertEquals("dived below four fifths, it glides", pt.MODEGLIDE1, pt.mode);

    // At the right edge of the computer's paddle and heading right, it must turn back.
    pt.x = sketch.p2.x + sketch.p2.w;
    pt.xs = 5;
    pt.move();
    assertTrue("turns past the computer's paddle", pt.xs < 0 && pt.dir == sketch.BRIGHT);
    pt.x = sketch.p1.x - pt.w;
    pt.move();
    assertTrue("turns past the player's paddle", pt.xs > 0 && pt.dir == sketch.BLEFT);

    sketch.playing = true;
    flapping.Player p1 = sketch.p1;
    p1.y = 300;
    p1.ys = 0;
    // Just above the bird, the pterodactyl pushes it: the speed becomes 0.5 of gravity plus a push
    // of 22.
    pt.x = p1.x;
    pt.y = p1.y - 35;
    p1.move();
    assertEquals("the bird is pushed down", 0.5f + 22, p1.ys, 1e-4f);
    assertTrue(sketch.caw.isPlaying());

    pt.x = 300;
    pt.y = 200;
    flapping.Ball b = sketch.b;
    // The ball moves right into the pterodactyl and must bounce back flush against its left side.
    b.x = pt.x - 29;
    b.y = pt.y;
    b.xs = 9;
    b.ys = 0;
    b.move(sketch.p1, sketch.p2);
    assertEquals("the ball is turned back", -9, b.xs, 1e-4f);
    assertEquals(pt.x - b.w, b.x, 1e-4f);
  }

  @Test
  public void job8ScoresShowAndTenEndsTheMatch() throws Exception {
    parkPterry();
    // startGame zeroes both scores and serves, giving a known start.
    sketch.startGame();
    flapping.Ball b = sketch.b;
    // At x 600 the ball is past the right edge. The player scores, and the serve goes toward the
    // player.
    b.x = 600;
    b.move(sketch.p1, sketch.p2);
    assertEquals("past the right edge scores for the player", 1, sketch.p1Score);
    assertTrue("served again", b.xs < 0);
    b.x = -40;
    b.move(sketch.p1, sketch.p2);
    assertEquals("past the left edge scores for the computer", 1, sketch.p2Score);
    assertTrue(b.xs > 0);
    frame();
    // These pixels fall on each side's score digit.
    assertGray("player's 1", 90, 543, 100);
    assertGray("computer's 1", 510, 543, 100);

    // At 9, one more point reaches ten and ends the match.
    sketch.p2Score = 9;
    b.x = -40;
    b.move(sketch.p1, sketch.p2);
    assertFalse("ten ends the match", sketch.playing);
    assertTrue("the title music plays again", sketch.song.isPlaying());
    frame();
    assertGray("L of LOSE", 162, 543, 200);
    // When the player loses, the W position stays grass.
    assertColor("no W", sketch.color(64, 200, 64), 198, 543);

    // A new match, where the player reaching ten shows WIN.
    sketch.startGame();
    sketch.p1Score = 9;
    b.x = 600;
    b.move(sketch.p1, sketch.p2);
    assertFalse(sketch.playing);
    frame();
    assertGray("W of WIN", 198, 543, 200);
  }
}
