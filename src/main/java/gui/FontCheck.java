/*
 * Decides whether an installed font family is a legacy font that maps non-Latin glyphs onto ASCII
 * codes, so that it can be left out of font lists. calculate runs a chain of cheap coverage tests
 * first (Unicode breadth, symbol-range letters, claimed test letters) and only then renders
 * glyphs, counting enclosed holes and correlating ink grids against the logical SansSerif and
 * Serif fonts. Verdicts live in the shared LEGACY map, which is filled lazily from a tab-separated
 * list file by loadCache and written back atomically by saveCache when cacheDirty is set. Names
 * matching built-in or keepFonts wildcard patterns, or symbol-like words, are always judged
 * normal. legacyFamilies, optionally run on the background thread from startScan, is the batch
 * entry point that checks families in parallel and saves the list.
 */
package gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public final class FontCheck {
   private FontCheck() {
   }

   private static final String HOLE_CHARS = "ABDOPQRbdeopq";
   /**
    * Expected hole count for each letter of HOLE_CHARS, matched by index; for example index 1 is
    * 'B' with 2 holes.
    */
   private static final int[] HOLES = new int[]{1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
   static final double LATIN_THRESHOLD = 0.6D;
   private static final String CACHE_HEADER = "# FontCheck 3";
   /**
    * Family name to verdict, where TRUE means legacy (written as "skip") and FALSE means normal
    * ("ok"); it is shared across threads, while the plain fields below are guarded by the class
    * lock.
    */
   private static final Map<String, Boolean> LEGACY = new ConcurrentHashMap<>();
   /**
    * Volatile so status can read the thread without the lock; it is set only once, by startScan.
    */
   private static volatile Thread scanThread;
   private static File cacheFile = defaultCacheFile();
   private static boolean cacheLoaded = false;
   /**
    * Counts calculate runs in this process, not entries read from the file.
    */
   private static int examinedCount = 0;
   private static String lastCacheError = null;
   private static int loadedFromFile = 0;
   /**
    * Set whenever a verdict is added or changed, and cleared by saveCache before it writes.
    */
   private static boolean cacheDirty = false;
   static final int MIN_CLAIMED = 5;
   private static final String SHAPE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
   /**
    * Side length of the ink-density grid used by glyphGrid, so each grid holds 400 cells.
    */
   private static final int GRID = 20;

   /**
    * Chooses a per-user configuration folder from the os.name property: Windows uses APPDATA
    * (falling back to home\AppData\Roaming), macOS uses Library/Application Support, and
    * everything else uses XDG_CONFIG_HOME or ~/.config.
    */
   public static File defaultCacheFile() {
      String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
      String home = System.getProperty("user.home", ".");
      File dir;
      if (os.contains("win")) {
         String roaming = System.getenv("APPDATA");
         if (roaming == null || roaming.trim().isEmpty()) {
            roaming = (new File(new File(home, "AppData"), "Roaming")).getPath();
         }

         dir = new File(roaming, "Kavana");
      } else if (!os.contains("mac") && !os.contains("darwin")) {
         String xdg = System.getenv("XDG_CONFIG_HOME");
         dir = new File(xdg != null && !xdg.trim().isEmpty() ? new File(xdg) : new File(home, ".config"), "kavana");
      } else {
         dir = new File(new File(new File(home, "Library"), "Application Support"), "Kavana");
      }

      return new File(dir, "font-check.txt");
   }

   /**
    * Swapping the file clears every verdict and marks the cache unloaded, so the next lookup reads
    * the new file; examinedCount and loadedFromFile keep their old values.
    */
   public static synchronized void setCacheFile(File file) {
      cacheFile = file;
      cacheLoaded = false;
      LEGACY.clear();
   }

   public static synchronized File getCacheFile() {
      return cacheFile;
   }

   public static synchronized int getExaminedCount() {
      return examinedCount;
   }

   private static synchronized void loadCache() {
      if (!cacheLoaded) {
         // Marked loaded before reading, so a missing, empty, headerless or unreadable file is not
         // retried on every lookup.
         cacheLoaded = true;
         if (cacheFile != null && cacheFile.isFile()) {
            try {
               List<String> lines = Files.readAllLines(cacheFile.toPath(), StandardCharsets.UTF_8);
               if (lines.isEmpty()) {
                  return;
               }

               // a byte order mark in front of the header is tolerated
               if (!lines.get(0).replace("\ufeff", "").trim().equals(CACHE_HEADER)) {
                  return;
               }

               for (int i = 1; i < lines.size(); ++i) {
                  String ln = lines.get(i);
                  int tab = ln.indexOf('\t');
                  // A line needs a non-empty word before the first tab; comment lines and lines
                  // without a tab are skipped, and unknown words other than skip and ok are
                  // ignored.
                  if (tab > 0) {
                     String kind = ln.substring(0, tab).trim();
                     String name = ln.substring(tab + 1).trim();
                     if (!name.isEmpty()) {
                        if (kind.equals("skip")) {
                           LEGACY.put(name, Boolean.TRUE);
                        } else if (kind.equals("ok")) {
                           LEGACY.put(name, Boolean.FALSE);
                        }
                     }
                  }
               }

               // Counts distinct names, so if a name appears twice the later line's verdict wins
               // and the name is counted once.
               loadedFromFile = LEGACY.size();
            } catch (IOException | RuntimeException e) {
               // A read failure drops any entries already parsed, so all families are
               // recalculated.
               lastCacheError = "reading the list failed: " + e;
               LEGACY.clear();
            }

         }
      }
   }

   private static synchronized void saveCache() {
      // Cleared before writing, so a failed write is not retried until another verdict changes.
      cacheDirty = false;
      if (cacheFile != null) {
         try {
            File dir = cacheFile.getAbsoluteFile().getParentFile();
            if (dir != null) {
               dir.mkdirs();
            }

            // Case-insensitive sorting gives a stable, readable order in the file.
            Map<String, Boolean> sorted = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            sorted.putAll(LEGACY);
            StringBuilder sb = new StringBuilder(CACHE_HEADER).append('\n');
            sb.append("# skip = legacy ASCII font (not offered), ok = normal font. Change a word to correct a mistake.\n");
            Iterator<Map.Entry<String, Boolean>> it = sorted.entrySet().iterator();

            while(it.hasNext()) {
               Map.Entry<String, Boolean> e = it.next();
               sb.append(e.getValue() ? "skip" : "ok").append('\t').append(e.getKey()).append('\n');
            }

            // write to a temporary file first so a failed write never leaves a half list behind
            File tmp = new File(dir, cacheFile.getName() + ".tmp");
            Files.write(tmp.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
            // Moving the finished temporary file over the target replaces the old list in one
            // step.
            Files.move(tmp.toPath(), cacheFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            lastCacheError = null;
         } catch (IOException | RuntimeException e) {
            lastCacheError = "writing the list failed: " + e;
            System.err.println("FontCheck: " + lastCacheError + "  (list file: " + cacheFile.getAbsolutePath() + ")");
         }

      }
   }

   /**
    * Only resets state; the file is read again lazily by the next loadCache call.
    */
   static synchronized void reloadFromFile() {
      LEGACY.clear();
      cacheLoaded = false;
   }

   /**
    * Counts how many of the 13 hole-test letters the font claims to have, whatever it draws for
    * them.
    */
   static int claimedTestLetters(Font font) {
      int n = 0;

      for(int k = 0; k < HOLE_CHARS.length(); ++k) {
         if (font.canDisplay(HOLE_CHARS.charAt(k))) {
            ++n;
         }
      }

      return n;
   }

   static int symbolTestLetters(Font font) {
      int n = 0;

      for(int k = 0; k < HOLE_CHARS.length(); ++k) {
         char ch = HOLE_CHARS.charAt(k);
         // Counts letters the font lacks at their ASCII code but has at the same code shifted into
         // U+F0xx; for example 'A' (0x41) is probed at U+F041.
         if (!font.canDisplay(ch) && font.canDisplay((char)('\uf000' + ch))) {
            ++n;
         }
      }

      return n;
   }

   /**
    * Fraction of claimed test letters whose drawn hole count matches HOLES; for example 10 claimed
    * with 7 matching gives 0.70. A font claiming none scores 1.0, which counts as normal.
    */
   public static double latinShapeScore(Font font) {
      FontRenderContext frc = new FontRenderContext(null, true, true);
      int ok = 0;
      int tried = 0;

      for(int k = 0; k < HOLE_CHARS.length(); ++k) {
         if (font.canDisplay(HOLE_CHARS.charAt(k))) {
            ++tried;
            // holes returns -1 for an empty glyph, which never equals any expected count, so such
            // a letter counts as a mismatch.
            if (holes(font, HOLE_CHARS.charAt(k), frc) == HOLES[k]) {
               ++ok;
            }
         }
      }

      return tried == 0 ? 1.0D : (double)ok / tried;
   }

   /**
    * Reference grids are cached per font name plus letter (for example "SerifA") and kept for the
    * whole process.
    */
   private static final Map<String, double[]> REFERENCE_GRIDS = new ConcurrentHashMap<>();
   /**
    * Average correlation with the reference fonts below which a middling hole score is judged
    * legacy.
    */
   private static final double SHAPE_CORRELATION_LIMIT = 0.2D;
   /**
    * A hole score at or above this is accepted as normal without rendering the correlation test.
    */
   private static final double HOLES_CLEARLY_GOOD = 0.85D;
   /**
    * Fixed probe code points grouped in blocks beyond Latin-1, 31 in total.
    */
   private static final int[][] BREADTH_PROBES = new int[][]{{256, 275, 299, 333, 363, 480}, {913, 914, 915, 946, 947, 968}, {1040, 1041, 1042, 1072, 1073, 1074}, {8592, 8593, 8594, 8595}, {9472, 9474, 9484, 9496}, {9632, 9650, 9679, 9733}, {3221, 3222, 3223, 2325, 2326, 1488, 1575}};
   private static final int BREADTH_ENOUGH = 4;

   /**
    * Counts how many probe code points the font claims; calculate treats 4 or more as a real
    * Unicode font.
    */
   static int unicodeBreadth(Font font) {
      int n = 0;

      for(int[] block : BREADTH_PROBES) {
         for(int cp : block) {
            if (font.canDisplay(cp)) {
               ++n;
            }
         }
      }

      return n;
   }

   /**
    * A hole score under 0.6 is legacy on its own; otherwise both a low correlation and a hole
    * score under 0.85 are needed, for example 0.70 and 0.15 gives legacy while 0.70 and 0.30 gives
    * normal.
    */
   static boolean judge(double holeScore, double shapeCorrelation) {
      if (holeScore < LATIN_THRESHOLD) {
         return true;
      } else {
         return shapeCorrelation < SHAPE_CORRELATION_LIMIT && holeScore < HOLES_CLEARLY_GOOD;
      }
   }

   /**
    * Averages, over the 52 ASCII letters the font can draw, the better of its correlations with
    * the SansSerif and Serif versions of the same letter.
    */
   public static double shapeCorrelation(Font font) {
      double total = 0.0D;
      int n = 0;
      int k = 0;

      while(k < SHAPE_CHARS.length()) {
         char ch = SHAPE_CHARS.charAt(k);
         double[] g = glyphGrid(font, ch);
         if (g == null) {
            ++k;
         } else {
            double best = -1.0D;
            String[] refs = new String[]{"SansSerif", "Serif"};

            for(String ref : refs) {
               // The reference grid is rendered once per reference font and letter, and null is
               // returned if the reference font cannot draw it.
               double[] rg = REFERENCE_GRIDS.computeIfAbsent(ref + ch, (key) -> {
                  return glyphGrid(new Font(ref, Font.PLAIN, 80), ch);
               });
               if (rg != null) {
                  best = Math.max(best, correlation(g, rg));
               }
            }

            // A letter whose best correlation is under -0.5, including one with no usable
            // reference grid because best stayed at -1, is left out of the average.
            if (best < -0.5D) {
               ++k;
               continue;
            }

            total += best;
            ++n;
            ++k;
         }
      }

      // too few comparable letters to say anything: treat as normal
      if (n < 10) {
         return 1.0D;
      } else {
         return total / n;
      }
   }

   /**
    * Renders one letter at 80 points on a 160 by 160 white image and returns a blurred 20 by 20
    * ink map of its bounding box, or null when the font lacks the letter or nothing dark was
    * drawn.
    */
   private static double[] glyphGrid(Font font, char ch) {
      if (!font.canDisplay(ch)) {
         return null;
      } else {
         int size = 160;
         // TYPE_BYTE_GRAY: one band, 0 is black and 255 is white.
         BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_BYTE_GRAY);
         Graphics2D g = img.createGraphics();

         try {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, size, size);
            g.setColor(Color.BLACK);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setFont(font.deriveFont(80.0F));
            // The baseline at (30, 100) leaves room around most glyphs; ink outside the image is
            // simply not seen.
            g.drawString(String.valueOf(ch), 30, 100);
         } finally {
            g.dispose();
         }

         int x0 = size;
         int y0 = size;
         int x1 = -1;
         int y1 = -1;

         for(int y = 0; y < size; ++y) {
            for(int x = 0; x < size; ++x) {
               // Pixels darker than mid-grey count as ink when finding the bounding box.
               if (img.getRaster().getSample(x, y, 0) < 128) {
                  x0 = Math.min(x0, x);
                  x1 = Math.max(x1, x);
                  y0 = Math.min(y0, y);
                  y1 = Math.max(y1, y);
               }
            }
         }

         // x1 is still -1 only if no pixel counted as ink.
         if (x1 < 0) {
            return null;
         } else {
            // Grids are scaled to the glyph's own bounding box, so size and position differences
            // between fonts do not affect the comparison.
            double w = x1 - x0 + 1;
            double h = y1 - y0 + 1;
            // ink density of the glyph's bounding box, sampled on a 20 x 20 grid
            double[] grid = new double[GRID * GRID];

            for(int j = 0; j < GRID; ++j) {
               for(int i = 0; i < GRID; ++i) {
                  // Each cell covers at least one pixel; for example with w = 50 the third cell
                  // spans x0+5 to x0+7.5, giving pixels floor(x0+5) up to ceil(x0+7.5).
                  int sx0 = (int)Math.floor(x0 + w * i / GRID);
                  int sx1 = Math.max((int)Math.ceil(x0 + w * (i + 1) / GRID), sx0 + 1);
                  int sy0 = (int)Math.floor(y0 + h * j / GRID);
                  int sy1 = Math.max((int)Math.ceil(y0 + h * (j + 1) / GRID), sy0 + 1);
                  double sum = 0.0D;
                  int cnt = 0;

                  for(int y = sy0; y < sy1; ++y) {
                     for(int x = sx0; x < sx1; ++x) {
                        if (x >= 0 && y >= 0 && x < size && y < size) {
                           // Grey values are inverted so that 0 is white and 255 is full ink.
                           sum += 255 - img.getRaster().getSample(x, y, 0);
                           ++cnt;
                        }
                     }
                  }

                  // A cell value is the mean ink from 0.0 to 1.0.
                  grid[j * GRID + i] = cnt == 0 ? 0.0D : sum / cnt / 255.0D;
               }
            }

            // 3 x 3 box blur so small shifts between fonts matter less
            double[] out = new double[grid.length];

            for(int j = 0; j < GRID; ++j) {
               for(int i = 0; i < GRID; ++i) {
                  double sum = 0.0D;
                  int cnt = 0;

                  for(int dj = -1; dj <= 1; ++dj) {
                     for(int di = -1; di <= 1; ++di) {
                        int jj = j + dj;
                        int ii = i + di;
                        if (jj >= 0 && ii >= 0 && jj < GRID && ii < GRID) {
                           sum += grid[jj * GRID + ii];
                           ++cnt;
                        }
                     }
                  }

                  // Edge and corner cells average only their in-grid neighbours, for example 4
                  // cells at a corner.
                  out[j * GRID + i] = sum / cnt;
               }
            }

            return out;
         }
      }
   }

   /**
    * Pearson correlation of two equal-length grids, from -1 to 1.
    */
   private static double correlation(double[] a, double[] b) {
      double ma = 0.0D;
      double mb = 0.0D;

      for(int i = 0; i < a.length; ++i) {
         ma += a[i];
         mb += b[i];
      }

      ma /= a.length;
      mb /= b.length;
      double sab = 0.0D;
      double saa = 0.0D;
      double sbb = 0.0D;

      for(int i = 0; i < a.length; ++i) {
         sab += (a[i] - ma) * (b[i] - mb);
         saa += (a[i] - ma) * (a[i] - ma);
         sbb += (b[i] - mb) * (b[i] - mb);
      }

      // Returns 0 when either grid is uniform, which would otherwise divide by zero.
      return saa != 0.0D && sbb != 0.0D ? sab / Math.sqrt(saa * sbb) : 0.0D;
   }

   /**
    * Builds a readable diagnosis for one family using the same tests as calculate; the final
    * verdict goes through isLegacyAsciiFont, so it may come from the list file and may record a
    * new entry.
    */
   public static String explain(String family) {
      Font f = new Font(family, Font.PLAIN, 56);
      FontRenderContext frc = new FontRenderContext(null, true, true);
      StringBuilder sb = new StringBuilder();
      sb.append("Font \"").append(family).append("\" (java name: ").append(f.getFontName()).append(")\n");

      for(int k = 0; k < HOLE_CHARS.length(); ++k) {
         char ch = HOLE_CHARS.charAt(k);
         boolean can = f.canDisplay(ch);
         sb.append("  '").append(ch).append("'  offered=").append(can);
         if (can) {
            sb.append("  holes drawn=").append(holes(f, ch, frc)).append("  real letter has ").append(HOLES[k]);
         }

         sb.append('\n');
      }

      int claimed = claimedTestLetters(f);
      sb.append("  letters offered only in the symbol range U+F0xx: ").append(symbolTestLetters(f)).append('\n');
      double score = latinShapeScore(f);
      // These figures are the thresholds used in calculate.
      sb.append(String.format(Locale.ROOT, "  offers %d of %d test letters, shape score %.2f (legacy if offers >= %d and score < %.2f)%n", claimed, HOLE_CHARS.length(), score, MIN_CLAIMED, LATIN_THRESHOLD));
      sb.append(String.format(Locale.ROOT, "  shape similarity to normal Latin fonts %.2f (second test: legacy if the hole score is under %.2f and this is under %.2f)%n", shapeCorrelation(f), HOLES_CLEARLY_GOOD, SHAPE_CORRELATION_LIMIT));
      sb.append("  Unicode breadth: ").append(unicodeBreadth(f)).append(" probe characters beyond Latin-1 offered (").append(BREADTH_ENOUGH).append(" or more = a real Unicode font, never skipped)\n");
      if (isKnownSymbolFont(family)) {
         sb.append("  known symbol / icon / decorative font by its name: never skipped\n");
      }

      sb.append("  verdict: ").append(isLegacyAsciiFont(family) ? "LEGACY - skipped" : "normal - listed").append('\n');
      return sb.toString();
   }

   /**
    * Holds the class lock so the counters, file path and last error are read consistently.
    */
   public static synchronized String status() {
      StringBuilder sb = new StringBuilder("FontCheck status\n");
      sb.append("  list file: ").append(cacheFile == null ? "(none - disabled)" : cacheFile.getAbsolutePath()).append('\n');
      if (cacheFile != null) {
         sb.append("  exists: ").append(cacheFile.isFile()).append(cacheFile.isFile() ? ", " + cacheFile.length() + " bytes" : "").append('\n');
      }

      sb.append("  entries read from the file: ").append(loadedFromFile).append('\n');
      sb.append("  fonts examined in this run: ").append(examinedCount).append('\n');
      sb.append("  fonts known now: ").append(LEGACY.size()).append(", marked legacy: ");
      int legacy = 0;

      for(Boolean b : LEGACY.values()) {
         if (b) {
            ++legacy;
         }
      }

      sb.append(legacy).append('\n');
      // Distinguishes never started, still alive and ended from the single scan thread.
      sb.append("  background scan: ").append(scanThread == null ? "not started" : (scanThread.isAlive() ? "running" : "finished")).append('\n');
      sb.append("  last error: ").append(lastCacheError == null ? "none" : lastCacheError).append('\n');
      return sb.toString();
   }

   /**
    * Runs the shape score, claimed count and verdict for every installed family, which renders
    * glyphs and can add entries to LEGACY.
    */
   public static String report() {
      String[] all = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
      List<String[]> rows = new ArrayList<>();

      for(String fam : all) {
         Font f = new Font(fam, Font.PLAIN, 56);
         rows.add(new String[]{String.format(Locale.ROOT, "%.2f", latinShapeScore(f)), String.valueOf(claimedTestLetters(f)), isLegacyAsciiFont(fam) ? "SKIP" : "ok", fam});
      }

      // Scores are formatted as two-decimal text between 0.00 and 1.00, so comparing the strings
      // orders them numerically, lowest scores first.
      rows.sort((a, b) -> {
         return a[0].compareTo(b[0]);
      });
      StringBuilder sb = new StringBuilder("score  offered  verdict  family\n");

      for(String[] r : rows) {
         sb.append(String.format("%5s  %7s  %-7s  %s%n", r[0], r[1], r[2], r[3]));
      }

      return sb.toString();
   }

   /**
    * Renders one letter filled solid black without antialiasing on a 96 by 96 image and counts the
    * white regions it encloses, using 4-neighbour connectivity; for example a correct 'B' leaves
    * three white regions, so it returns 2.
    */
   static int holes(Font font, char ch, FontRenderContext frc) {
      int size = 96;
      BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_BYTE_GRAY);
      Graphics2D g = img.createGraphics();

      try {
         g.setColor(Color.WHITE);
         g.fillRect(0, 0, size, size);
         g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
         GlyphVector gv = font.deriveFont(56.0F).createGlyphVector(frc, String.valueOf(ch));
         Rectangle b = gv.getPixelBounds(frc, 0.0F, 0.0F);
         // An empty outline has no bounds to centre, so -1 is returned.
         if (b.isEmpty()) {
            return -1;
         }

         g.setColor(Color.BLACK);
         // center the glyph and shrink it if needed so it fits with a white margin
         double scale = Math.min(1.0D, Math.min(84.0D / Math.max(1, b.width), 84.0D / Math.max(1, b.height)));
         AffineTransform at = new AffineTransform();
         // The transforms apply last to first: the glyph's centre is moved to the origin, scaled,
         // and then moved to the image centre (48, 48).
         at.translate(48.0D, 48.0D);
         at.scale(scale, scale);
         at.translate(-(b.x + b.width / 2.0D), -(b.y + b.height / 2.0D));
         g.fill(at.createTransformedShape(gv.getOutline()));
      } finally {
         g.dispose();
      }

      // count the connected white areas; all but the outer background are holes
      boolean[] seen = new boolean[size * size];
      // Every white pixel is marked seen when it is pushed, so each pixel enters the stack at most
      // once and a stack of size * size entries cannot overflow.
      int areas = 0;
      int[] stack = new int[size * size];

      for(int start = 0; start < size * size; ++start) {
         // The scan starts at the top-left corner, which the margin keeps white, so the first
         // region found is the outer background.
         if (!seen[start] && img.getRaster().getSample(start % size, start / size, 0) >= 128) {
            ++areas;
            int sp = 0;
            stack[sp++] = start;
            seen[start] = true;

            while(sp > 0) {
               --sp;
               int p = stack[sp];
               int x = p % size;
               int y = p / size;
               if (x > 0) {
                  sp = push(img, seen, stack, sp, p - 1, size);
               }

               if (x < 95) {
                  sp = push(img, seen, stack, sp, p + 1, size);
               }

               if (y > 0) {
                  sp = push(img, seen, stack, sp, p - size, size);
               }

               if (y < 95) {
                  sp = push(img, seen, stack, sp, p + size, size);
               }
            }
         }
      }

      // The background is subtracted; a glyph that touches no enclosed white area gives 0.
      return Math.max(0, areas - 1);
   }

   /**
    * Pushes a neighbour only if it is white and not yet seen, and returns the new stack size.
    */
   private static int push(BufferedImage img, boolean[] seen, int[] stack, int sp, int p, int size) {
      if (!seen[p] && img.getRaster().getSample(p % size, p / size, 0) >= 128) {
         seen[p] = true;
         stack[sp++] = p;
      }

      return sp;
   }

   /**
    * Wildcard name patterns of symbol, icon and decorative families that are always treated as
    * normal; a trailing '*' allows any suffix.
    */
   private static final String[] SYMBOL_FONT_NAMES = new String[]{"Wingdings*", "Webdings*", "Symbol", "OpenSymbol", "Marlett", "MT Extra", "MT Symbol*", "Bookshelf Symbol*", "Segoe UI Symbol", "Segoe MDL2 Assets", "Segoe Fluent Icons", "HoloLens MDL2 Assets", "MS Outlook", "MS Reference Specialty", "Monotype Sorts", "ITC Zapf Dingbats*", "Zapf Dingbats*", "Dingbats*", "Euclid Symbol*", "Euclid Extra*", "Euclid Fraktur*", "Font Awesome*", "FontAwesome*", "Material Icons*", "Material Symbols*", "Glyphicons*", "Ionicons*", "Algerian"};
   /**
    * Matches telling words anywhere in the name, with symbol or icon matched only as whole words,
    * so "Symbols Pro" matches but "Iconic" does not.
    */
   private static final Pattern SYMBOL_FONT_WORDS = Pattern.compile("wingding|webding|dingbat|pictogra|emoji|mdl2|(^|[^a-z])(symbols?|icons?)($|[^a-z])", Pattern.CASE_INSENSITIVE);
   private static final List<Pattern> SYMBOL_FONT_PATTERNS = new ArrayList<>();

   static {
      for(String n : SYMBOL_FONT_NAMES) {
         addSymbolPattern(n);
      }
   }

   // turns a name with '*' wildcards into a case-insensitive pattern
   private static void addSymbolPattern(String namePattern) {
      StringBuilder re = new StringBuilder();

      // The -1 limit keeps a trailing empty part, so "Abc*" becomes the quoted "Abc" followed by
      // ".*", and the pattern must then match the whole family name.
      for(String part : namePattern.trim().split("\\*", -1)) {
         if (re.length() > 0) {
            re.append(".*");
         }

         re.append(Pattern.quote(part));
      }

      // Each pattern is added to a shared list, so callers after class setup must hold the
      // SYMBOL_FONT_PATTERNS lock.
      SYMBOL_FONT_PATTERNS.add(Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
   }

   public static boolean isKnownSymbolFont(String family) {
      if (family == null) {
         return false;
      } else if (SYMBOL_FONT_WORDS.matcher(family).find()) {
         return true;
      } else {
         // Locked because keepFonts can add patterns from another thread while this loop iterates.
         synchronized(SYMBOL_FONT_PATTERNS) {
            for(Pattern p : SYMBOL_FONT_PATTERNS) {
               if (p.matcher(family).matches()) {
                  return true;
               }
            }

            return false;
         }
      }
   }

   /**
    * Adds caller-supplied wildcard names that must never be skipped; null or blank entries are
    * ignored, and fonts already judged legacy are corrected the next time isLegacyAsciiFont sees
    * them.
    */
   public static void keepFonts(String... namePatterns) {
      if (namePatterns != null) {
         synchronized(SYMBOL_FONT_PATTERNS) {
            for(String n : namePatterns) {
               if (n != null && !n.trim().isEmpty()) {
                  addSymbolPattern(n);
               }
            }

         }
      }
   }

   public static boolean isLegacyAsciiFont(String family) {
      if (family == null) {
         return false;
      } else if (isKnownSymbolFont(family)) {
         loadCache();
         Boolean before = LEGACY.put(family, Boolean.FALSE);
         if (before == null || before) {
            synchronized(FontCheck.class) {
               cacheDirty = true;
            }
         }

         return false;
      } else {
         loadCache();
         boolean[] ran = new boolean[1];
         // ConcurrentHashMap runs the function at most once per absent key, so parallel callers do
         // not recalculate the same family, and ran shows whether this call did the work.
         Boolean result = LEGACY.computeIfAbsent(family, (key) -> {
            ran[0] = true;
            return calculate(key);
         });
         if (ran[0]) {
            // Counted and marked dirty outside the map, so the class lock is never awaited while
            // the map entry is held.
            synchronized(FontCheck.class) {
               ++examinedCount;
               cacheDirty = true;
            }
         }

         return result;
      }
   }

   /**
    * The order puts the cheapest tests first: broad Unicode coverage means normal, letters present
    * only in the U+F0xx range means legacy, too few claimed letters means normal, and only then
    * does rendering decide.
    */
   private static boolean calculate(String family) {
      // The caller counts the family and marks the list dirty; a family that throws is still
      // recorded and saved as normal.
      try {
         Font f = new Font(family, Font.PLAIN, 56);
         if (unicodeBreadth(f) >= BREADTH_ENOUGH) {
            return false;
         } else if (symbolTestLetters(f) >= 5 && claimedTestLetters(f) < MIN_CLAIMED) {
            return true;
         } else if (claimedTestLetters(f) < MIN_CLAIMED) {
            return false;
         } else {
            double holeScore = latinShapeScore(f);
            if (holeScore < LATIN_THRESHOLD) {
               return true;
            } else if (holeScore >= HOLES_CLEARLY_GOOD) {
               return false;
            } else {
               return judge(holeScore, shapeCorrelation(f));
            }
         }
      } catch (Throwable t) {
         return false;
      }
   }

   /**
    * Returns, in input order, the families judged legacy, calculating missing ones in parallel and
    * saving the list if anything changed.
    */
   public static List<String> legacyFamilies(String[] families) {
      loadCache();
      List<String> missing = new ArrayList<>();

      for(String f : families) {
         // This pre-filter only decides whether a parallel pass is needed; isLegacyAsciiFont
         // itself still handles entries added meanwhile.
         if (!LEGACY.containsKey(f)) {
            missing.add(f);
         }
      }

      if (!missing.isEmpty()) {
         missing.parallelStream().forEach(FontCheck::isLegacyAsciiFont);
      }

      boolean dirty;
      // cacheDirty is read under the class lock, because isLegacyAsciiFont sets it under the same
      // lock from worker threads.
      synchronized(FontCheck.class) {
         dirty = cacheDirty;
      }

      if (dirty) {
         saveCache();
      }

      List<String> out = new ArrayList<>();

      for(String f : families) {
         // Rechecks the symbol patterns so that names added by keepFonts after a skip was stored
         // are still returned as normal.
         if (Boolean.TRUE.equals(LEGACY.get(f)) && !isKnownSymbolFont(f)) {
            out.add(f);
         }
      }

      return out;
   }

   /**
    * At most one scan thread is ever created; later calls return that same thread even after it
    * has finished.
    */
   public static synchronized Thread startScan() {
      if (scanThread != null) {
         return scanThread;
      } else {
         Thread t = new Thread(() -> {
            legacyFamilies(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
         }, "FontCheck");
         // A daemon thread does not keep the process alive, and minimum priority keeps the glyph
         // rendering from competing with the interface.
         t.setDaemon(true);
         t.setPriority(Thread.MIN_PRIORITY);
         scanThread = t;
         t.start();
         return t;
      }
   }

   public static synchronized void forgetResults() {
      LEGACY.clear();
      // Marked loaded so later lookups begin from the empty map instead of reading the file again,
      // and every family is recalculated.
      cacheLoaded = true;
      if (cacheFile != null) {
         cacheFile.delete();
      }

   }
}
