/*
 * Robolectric tests that build each view helper against the app context and check its effect
 * through platform objects. The checks use drawables that record the colour filter they get,
 * measured widths, a recording proxy for WindowInsetsController, and observers that log what they
 * hear. The small types at the top give the substitution test comparable keys and bindings. The
 * tests share no state.
 */
package unnamed;

import static android.graphics.PorterDuff.Mode.MULTIPLY;
import static android.graphics.PorterDuff.Mode.SRC_IN;
import static android.view.View.MeasureSpec.AT_MOST;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
import static android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.InputType;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.ActionBarContextView;

import com.syvedex.oneiot.R;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
  /**
   * Records the last colour filter instead of drawing with it, so tests can compare filters with
   * equals.
   */
  static class Rec extends ColorDrawable {
    ColorFilter cf;
    @Override public void setColorFilter(ColorFilter f) { cf = f; }
  }
  enum K implements BindingKey { A, B, C }
  /**
   * A binding of key k and value v; toString gives for example "A1", which the chain's toString
   * check reads.
   */
  record B(K k, int v) implements Binding {
    public BindingKey getKey() { return k; }
    public String toString() { return k + "" + v; }
  }
  static Context ctx() { return RuntimeEnvironment.getApplication(); }
  /**
   * AT_MOST lets the view pick any width up to max, so the result shows both the width it wants
   * and the cap.
   */
  static int width(View v, int max) {
    v.measure(makeMeasureSpec(max, AT_MOST), makeMeasureSpec(500, AT_MOST));
    return v.getMeasuredWidth();
  }

  @Test
  public void tintImageButtonTintsImageAndBackground() {
    TintImageButton b = new TintImageButton(ctx(), null, 0);
    Rec img = new Rec(), bg = new Rec(), bg2 = new Rec();
    b.setImageDrawable(img); b.setBackgroundDrawable(bg);
    b.setSupportImageTintList(ColorStateList.valueOf(0xFFFF0000));
    // With no tint mode set, the image tint is applied with SRC_IN.
    assertEquals(new PorterDuffColorFilter(0xFFFF0000, SRC_IN), img.cf);
    b.setSupportBackgroundTintList(ColorStateList.valueOf(0xFF0000FF)); b.setSupportBackgroundTintMode(MULTIPLY);
    assertEquals(new PorterDuffColorFilter(0xFF0000FF, MULTIPLY), bg.cf);
    b.setBackgroundDrawable(bg2);
    // A background set after the tint takes on the same filter as the one it replaces.
    assertEquals(bg.cf, bg2.cf);
    b.setImageResource(R.drawable.atajo_rapido_logo); assertNotNull(b.getDrawable());
    // Resource id 0 clears the image.
    b.setImageResource(0); assertNull(b.getDrawable());
  }

  @Test
  public void starRatingBarMeasuresOneBitmapPerStar() {
    StarRatingBar bar = new StarRatingBar(ctx(), Robolectric.buildAttributeSet()
      .addAttribute(android.R.attr.progressDrawable, "@drawable/atajo_rapido_logo").build());
    // Given room, the bar is expected to be as wide as one drawable bitmap per star; with only 100
    // it is capped at 100.
    assertEquals(48 * bar.getNumStars(), width(bar, 1000));
    assertEquals(100, width(bar, 100));
    // Swapping in a 10x10 bitmap and laying out again makes each star 10 wide, so the width
    // follows the bitmap held, not the resource.
    bar.ratingHelper.bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    bar.requestLayout();
    assertEquals(10 * bar.getNumStars(), width(bar, 1000));
    // Without a progressDrawable attribute, the bar measures like a platform RatingBar of the same
    // style.
    assertEquals(width(new RatingBar(ctx(), null, R.attr.ratingBarStyle), 1000), width(new StarRatingBar(ctx(), null), 1000));
  }

  @Test
  public void staticLayoutHelperCopiesDirectionAndScrolling() {
    TextView tv = new TextView(ctx());
    // A password field is expected to be laid out left to right whatever its text.
    tv.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    StaticLayout.Builder sb = StaticLayout.Builder.obtain("ab", 0, 2, new TextPaint(), 100);
    StaticLayoutTextHelper h = new StaticLayoutTextHelper();
    h.setTextDirection(sb, tv);
    assertEquals(TextDirectionHeuristics.LTR, sb.build().getTextDirectionHeuristic());
    tv.setHorizontallyScrolling(true); assertTrue(h.isHorizontallyScrollable(tv));
    tv.setHorizontallyScrolling(false); assertFalse(h.isHorizontallyScrollable(tv));
  }

  @Test
  public void fadeTransitionValues() {
    FadeTransition f = new FadeTransition();
    // A negative fadeOutStart leaves only the fade-in; the expected alphas are pinned for
    // startTime 100 and inDuration 200.
    f.startTime = 100; f.inDuration = 200; f.fadeOutStart = -1;
    assertEquals(0.25f, f.alphaAt(200), 1e-6);
    assertEquals(0.5f, f.alphaAt(900), 1e-6);
    // Once fadeOutStart, outDuration and endAlpha are set, a time just before startTime gives 0
    // and a late time gives 1.
    f.fadeOutStart = 50; f.outDuration = 100; f.endAlpha = 0.4f;
    assertEquals(0.8f, f.alphaAt(100), 1e-6);
    assertEquals(1f, f.alphaAt(900), 1e-6);
    assertEquals(0f, f.alphaAt(99), 1e-6);
  }

  @Test
  public void windowInsetsHelperSetsAndClearsWithMasks() {
    List<String> calls = new ArrayList<>();
    // The ternary only lets the lambda record "name appearance/mask" and still return null for the
    // void call.
    WindowInsetsController c = (WindowInsetsController) Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class<?>[] {WindowInsetsController.class}, (p, m, a) -> calls.add(m.getName() + a[0] + "/" + a[1]) ? null : null);
    WindowInsetsHelper.setLightStatusBars(c); WindowInsetsHelper.clearLightStatusBars(c);
    WindowInsetsHelper.setLightNavigationBars(c); WindowInsetsHelper.clearLightNavigationBars(c);
    int s = APPEARANCE_LIGHT_STATUS_BARS, n = APPEARANCE_LIGHT_NAVIGATION_BARS;
    String m = "setSystemBarsAppearance";
    // Setting passes the flag as both appearance and mask; clearing passes 0 with the same mask,
    // so the other bar's bit is untouched.
    assertEquals(asList(m + s + "/" + s, m + "0/" + s, m + n + "/" + n, m + "0/" + n), calls);
  }

  @Test
  public void substitutionChainRules() {
    B a1 = new B(K.A, 1), a2 = new B(K.A, 2), b1 = new B(K.B, 1), c1 = new B(K.C, 1);
    SubstitutionChain ab = new SubstitutionChain(a1, b1), abc = new SubstitutionChain(a1, new SubstitutionChain(b1, c1));
    // get returns the outermost binding for a key, here a2 over the inner a1.
    assertEquals(a2, new SubstitutionChain(a2, new SubstitutionChain(b1, a1)).get(K.A));
    // Removing one of two bindings returns the other binding itself, not a one-element chain.
    assertSame(a1, ab.minusKey(K.B));
    assertSame(b1, ab.minusKey(K.A));
    assertEquals(new SubstitutionChain(a1, c1), abc.minusKey(K.B));
    // plus puts the new binding at the front and drops the old one with the same key, so ab plus
    // a2 leaves b1 and a2.
    assertEquals(new SubstitutionChain(b1, a2), ab.plus(a2));
    assertEquals(new SubstitutionChain(c1, new SubstitutionChain(a2, b1)), ab.plus(new SubstitutionChain(c1, a2)));
    SubstitutionChain ba = new SubstitutionChain(b1, a1);
    // Equality and hashCode ignore order, so (a1, b1) equals (b1, a1).
    assertEquals(ab, ba); assertEquals(ab.hashCode(), ba.hashCode());
    assertNotEquals(ab, new SubstitutionChain(a1, new B(K.B, 2)));
    assertNotEquals(abc, ab);
    // toString lists the innermost binding first, the reverse of the nesting.
    assertEquals("[C1, B1, A1]", abc.toString());
  }

  @Test
  public void closedCauseEqualsByCause() {
    Exception e = new Exception("x");
    // Equality and hash follow the wrapped cause, so a different exception with the same message
    // is not equal.
    assertEquals(new ClosedCause(e), new ClosedCause(e));
    assertEquals(e.hashCode(), new ClosedCause(e).hashCode());
    assertNotEquals(new ClosedCause(e), new ClosedCause(new Exception("x")));
  }

  @Test
  public void contentPathResolverStaysUnderItsRoot() throws Exception {
    File root = new File(ctx().getCacheDir(), "act").getCanonicalFile();
    ContentPathResolver r = new ContentPathResolver("a");
    r.rootMap.put("r", root);
    // The first path segment picks the root, and the rest is resolved under it.
    assertEquals(new File(root, "sub/f"), r.getFileForUri(Uri.parse("content://a/r/sub/f")));
    assertThrows(SecurityException.class, () -> r.getFileForUri(Uri.parse("content://a/r/../f")));
    // "actX" starts with the root's name yet lies outside the root, so it is refused too.
    assertThrows(SecurityException.class, () -> r.getFileForUri(Uri.parse("content://a/r/../actX/f")));
    // An unknown root name is an IllegalArgumentException, not a SecurityException.
    assertThrows(IllegalArgumentException.class, () -> r.getFileForUri(Uri.parse("content://a/q/f")));
  }

  @Test
  public void adapterWatcherMarksAdapterAndDrivesPopup() {
    ItemAdapter ad = new ItemAdapter() {
      public int getCount() { return 0; }
      public Object getItem(int i) { return null; }
      public long getItemId(int i) { return 0; }
      public View getView(int i, View v, ViewGroup g) { return null; }
    };
    List<String> seen = new ArrayList<>();
    ad.registerDataSetObserver(new DataSetObserver() {
      public void onChanged() { seen.add("changed " + ad.dataValid); }
      public void onInvalidated() { seen.add("invalid " + ad.dataValid); }
    });
    // Kind 0 watches an adapter, and dataValid is already set when observers hear the change.
    AdapterWatcher w = new AdapterWatcher(0, ad);
    w.onChanged(); w.onInvalidated();
    assertEquals(asList("changed true", "invalid false"), seen);
    Dialog d = new Dialog(Robolectric.setupActivity(Activity.class));
    int[] n = {0};
    AdapterWatcher p = new AdapterWatcher(1, new PopupController(d) {
      public void refresh() { n[0]++; }
    });
    // The first onChanged comes while the dialog is hidden and doesn't refresh, so the count ends
    // at 1.
    p.onChanged(); d.show(); p.onChanged();
    assertEquals(1, n[0]);
    // Invalidation dismisses the popup.
    p.onInvalidated();
    assertFalse(d.isShowing());
  }

  @Test
  public void actionModeFinisherEndsOncePerStart() {
    ActionBarContextView v = new ActionBarContextView(ctx());
    v.setVisibility(View.GONE); v.visibilityAnim = "anim";
    ActionModeFinisher f = new ActionModeFinisher(v);
    f.finalVisibility = View.INVISIBLE;
    // A cancelled run ends without touching visibility or visibilityAnim.
    f.onCancel(); f.onEnd();
    assertEquals(View.GONE, v.getVisibility()); assertEquals("anim", v.visibilityAnim);
    f.onStart(); assertEquals(View.VISIBLE, v.getVisibility());
    // A normal end applies finalVisibility and clears visibilityAnim.
    f.onEnd(); assertEquals(View.INVISIBLE, v.getVisibility()); assertNull(v.visibilityAnim);
  }
}
