/*
 * Extends the Standard3Script kernel binding by loading and binding three assets. The first map is
 * a decoded bitmap whose dimensions also set lutWidth and lutHeight. The lookup table is a raw
 * 65536-byte buffer, and the second map is another decoded bitmap. create() loads them in that
 * order. Each loader catches its own exceptions and leaves its field null on failure. destroy()
 * frees all three allocations before the script itself.
 */
package xyz.obneza.film.tokyo.script;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;

import xyz.obneza.film.tokyo.system.PrefixedXorInputStream;

public final class Standard3CurveScript extends Standard3Script {

  /**
   * The three allocations are owned by this object and released in destroy().
   */
  private Allocation firstMap;
  private Allocation lutBytes;
  private Allocation secondMap;

  public Standard3CurveScript(RenderScript renderScript) {
    super(renderScript);
  }

  public static Standard3CurveScript create(
      Context context,
      RenderScript renderScript,
      String blurredMapFileName,
      String lookupTableFileName,
      String curveMapFileName) {
    // The constructor loads the "standard3" raw script before any slot is filled.
    Standard3CurveScript result = new Standard3CurveScript(renderScript);

    result.loadFirstMap(context, renderScript, blurredMapFileName);
    result.loadLutBytes(context, renderScript, lookupTableFileName);
    result.loadSecondMap(context, renderScript, curveMapFileName);

    return result;
  }

  private void loadFirstMap(Context context, RenderScript renderScript, String blurredMapFileName) {
    InputStream stream = null;

    try {
      stream = context.getResources().getAssets().open(blurredMapFileName);
      // Both bitmap assets are decoded through PrefixedXorInputStream; the lookup table is read
      // directly.
      stream = new PrefixedXorInputStream(stream);

      // When decoding yields null, the following calls throw and the catch leaves firstMap
      // unbound.
      Bitmap bitmap = BitmapFactory.decodeStream(stream);

      firstMap =
          Allocation.createFromBitmap(
              renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
      setFirstMap(firstMap);

      // The lut size is taken from the first map's bitmap, for example 512x512 sets lutWidth and
      // lutHeight to 512 each.
      setLutWidth(bitmap.getWidth());
      setLutHeight(bitmap.getHeight());

      bitmap.recycle();
    } catch (Exception ex) {

    } finally {
      IOUtils.closeQuietly(stream);
    }
  }

  private void loadLutBytes(
      Context context, RenderScript renderScript, String lookupTableFileName) {
    InputStream stream = null;

    try {
      stream = context.getResources().getAssets().open(lookupTableFileName);

      // Fixed 65536-byte buffer. IOUtils.read returns early at end of stream, leaving trailing
      // zeros for a short file and ignoring bytes beyond 65536.
      byte[] lutByteArray = new byte[65536];
      IOUtils.read(stream, lutByteArray);

      // Element count equals the array length, as copyFromUnchecked requires.
      lutBytes = Allocation.createSized(renderScript, Element.U8(renderScript), 65536);
      lutBytes.copyFromUnchecked(lutByteArray);
      setLutBytes(lutBytes);
    } catch (Exception ex) {

    } finally {
      IOUtils.closeQuietly(stream);
    }
  }

  private void loadSecondMap(
      Context context, RenderScript renderScript, String curveMapFileName) {
    InputStream stream = null;

    try {
      stream = context.getResources().getAssets().open(curveMapFileName);
      stream = new PrefixedXorInputStream(stream);

      Bitmap bitmap = BitmapFactory.decodeStream(stream);

      secondMap =
          Allocation.createFromBitmap(
              renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
      setSecondMap(secondMap);

      bitmap.recycle();
    } catch (Exception ex) {

    } finally {
      IOUtils.closeQuietly(stream);
    }
  }

  /**
   * Forwards to apply(), which throws RSRuntimeException on non-U8_4 or mismatched allocations.
   */
  public void applyCurve(Allocation input, Allocation output) {
    super.apply(input, output);
  }

  @Override
  public void destroy() {
    // Destroys and nulls each owned allocation, skipping any that failed to load, then calls
    // super.destroy().
    if (firstMap != null) {
      firstMap.destroy();
      firstMap = null;
    }

    if (lutBytes != null) {
      lutBytes.destroy();
      lutBytes = null;
    }

    if (secondMap != null) {
      secondMap.destroy();
      secondMap = null;
    }

    super.destroy();
  }
}
