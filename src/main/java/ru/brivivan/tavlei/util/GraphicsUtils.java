/*
 * Draws shareable cards onto a mutable copy of the map.png asset: an achievement card with a
 * downloaded user picture, and a victory card with the final piece layout. Text goes through one
 * drawText helper, which reuses a single TextPaint and returns how many lines the text wrapped to.
 * That count decides where later text is placed. Assets are decoded through decodeAsset, which
 * closes each stream.
 */
package ru.brivivan.tavlei.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import ru.brivivan.tavlei.R;
import ru.brivivan.tavlei.game.GameHelper;
import ru.brivivan.tavlei.game.Unit;

public final class GraphicsUtils {

    /**
     * Returns null when the user picture cannot be fetched or decoded, and otherwise returns the
     * drawn map. The download runs synchronously on the calling thread, and a failure to open an
     * asset propagates as IOException.
     */
    @Nullable
    public static Bitmap createAchivmentBitmap(Context context, String nameAchivment, String textAchivment,
                                               String imgUser, String status, String job, String lvl) throws IOException {

        Typeface face = Typeface.createFromAsset(context.getResources().getAssets(), "font.ttf");
        int color = context.getResources().getColor(R.color.text);


        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inMutable = true;
        o.inDither = true;
        o.inScaled = true;
        Bitmap map = decodeAsset(context, "map.png", o);
        Bitmap mapUser = readBitmapFromNetwork(imgUser);

        Canvas canvas = new Canvas(map);

        Paint paint = new Paint();
        if (mapUser == null)
            return null;

        // Both offsets come from heights only: the title size is a seventh of the map height, and
        // the picture is inset by half the height difference. For example, a 420 px map and a 300
        // px picture give a title size of 60, a margin of 30, left 60 and top 90, so the title box
        // starts at y 30.
        float textSizeTitle = map.getHeight() / 7f;
        float margin = textSizeTitle / 2f;
        float top = ((map.getHeight() - mapUser.getHeight()) >> 1) + margin;
        float left = (map.getHeight() - mapUser.getHeight()) >> 1;

        canvas.drawBitmap(mapUser, left, top, paint);

        TextPaint paintText = new TextPaint();
        paintText.setColor(color);
        paintText.setAntiAlias(true);

        // The title box spans the picture plus an equal inset on each side, so the centered title
        // sits over the picture. With the example above and a 300 px wide picture, the box is 420
        // px wide.
        int width = (int) (mapUser.getWidth() + left * 2f);

        drawText(canvas, "ТАВЛЕИ", textSizeTitle, 0f, width,
                top - textSizeTitle, face, paintText, Layout.Alignment.ALIGN_CENTER);

        drawText(canvas, "Заработано достижение:", 30f, 360f, 586,
                124f, face, paintText);

        // The line count shows whether the quoted name wrapped. A one-line name lets the
        // description start at y 202; otherwise it moves down to 246 to clear the second line.
        int count = drawText(canvas, "\"" + nameAchivment + "\"",
                42f, 336f, 610, 160f,
                Typeface.create(face, Typeface.BOLD),
                paintText);
        drawText(canvas, textAchivment, 20f, 360f, 586,
                (count == 1) ? 202f : 246f,
                Typeface.create(face, Typeface.ITALIC),
                paintText);

        drawText(canvas, status, 20f, 360f, 586, 292f, face, paintText);
        drawText(canvas, job + " " + lvl + "-го уровня", 18f, 360f, 586, 316f, face, paintText);

        return map;
    }

    /**
     * Decodes a picture from the assets and closes its stream.
     */
    private static Bitmap decodeAsset(Context context, String name, BitmapFactory.Options o) throws IOException {
        InputStream is = context.getAssets().open(name);
        try {
            return BitmapFactory.decodeStream(is, null, o);
        } finally {
            is.close();
        }
    }

    @Nullable
    private static Bitmap readBitmapFromNetwork(String urlAdImage) {
        InputStream is = null;
        BufferedInputStream bis = null;
        try {
            URL url = new URL(urlAdImage);
            URLConnection conn = url.openConnection();
            conn.connect();
            is = conn.getInputStream();
            bis = new BufferedInputStream(is);
            Bitmap bitmap = BitmapFactory.decodeStream(bis);
            Logger.debug("load bitmap");
            return bitmap;
        } catch (MalformedURLException e) {
            Logger.debug("Bad ad URL" + e);
            return null;
        } catch (IOException e) {
            Logger.debug("Could not get remote ad image" + e);
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
                Logger.debug("Error closing stream.");
            }
        }
    }

    private static int drawText(Canvas canvas, String text,
                                float textSize, float left, int width, float top, Typeface face, TextPaint paintText) {
        return drawText(canvas, text, textSize, left, width, top, face, paintText, Layout.Alignment.ALIGN_NORMAL);
    }

    /**
     * Lays the text out wrapped to width and draws it with its top-left corner at (left, top).
     * Size, shadow and typeface stay set on the passed paint afterward, and each call sets all
     * three again.
     */
    private static int drawText(Canvas canvas, String text,
                                float textSize, float left, int width,
                                float top, Typeface face, TextPaint paintText, Layout.Alignment align) {
        paintText.setTextSize(textSize);
        // The shadow blur is a third of the text size and is cast 5 px downward, so 42 px text
        // gets a blur radius of 14.
        paintText.setShadowLayer(textSize / 3f, 0, 5f, Color.BLACK);
        paintText.setTypeface(face);
        DynamicLayout dl = new DynamicLayout(text, paintText, width, align, 1.0f, 1.0f, true);
        // save and restore undo the translate, so the next call positions its text from the canvas
        // origin again.
        canvas.save();
        canvas.translate(left, top);
        dl.draw(canvas);
        canvas.restore();
        return dl.getLineCount();
    }

    /**
     * Centers the title and the winner label in the left 576 px, then draws one chip for each unit
     * in the two lists over the fields.png board. Unit points are board cells, not pixels.
     */
    public static Bitmap createWinBitmap(Context context,
                                         boolean isAttakers, ArrayList<Unit> attakers, ArrayList<Unit> defenders) throws IOException {
        Typeface face = Typeface.createFromAsset(context.getResources().getAssets(), "font.ttf");
        int color = context.getResources().getColor(R.color.text);


        // The same options object is reused for every asset decoded below, so each bitmap is
        // decoded mutable and scaled.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inMutable = true;
        o.inDither = true;
        o.inScaled = true;
        Bitmap map = decodeAsset(context, "map.png", o);
        Bitmap fields = decodeAsset(context, "fields.png", o);
        Bitmap chip_attakers = decodeAsset(context, "chip_attakers.png", o);
        Bitmap chip_defenders = decodeAsset(context, "chip_defenders.png", o);
        Bitmap chip_princ = decodeAsset(context, "chip_prince.png", o);
        Canvas canvas = new Canvas(map);

        Paint paint = new Paint();
        canvas.drawBitmap(fields, 0, 0, paint);

        TextPaint paintText = new TextPaint();
        paintText.setColor(color);
        paintText.setAntiAlias(true);
        drawText(canvas, "ТАВЛЕИ", 54f, 0f, 576, 72f, face, paintText, Layout.Alignment.ALIGN_CENTER);
        drawText(canvas, "ПОБЕДА!", 62f, 0f, 576, 168, face, paintText, Layout.Alignment.ALIGN_CENTER);
        if (isAttakers)
            drawText(canvas, "за нападающих", 24f, 0f, 576, 240f, face, paintText, Layout.Alignment.ALIGN_CENTER);
        else
            drawText(canvas, "за защитников", 24f, 0f, 576, 240f, face, paintText, Layout.Alignment.ALIGN_CENTER);
        // Each cell is 32 px, and the board origin is at x 576, y 48. A unit at cell (3, 5) is
        // drawn at (672, 208).
        float off = 48;
        float left = 576;
        for (Unit u : attakers) {
            Logger.debug("unit " + u.getPoint().x + " " + u.getPoint().y);
            canvas.drawBitmap(chip_attakers, u.getPoint().x * 32 + left, off + u.getPoint().y * 32, paint);
        }
        for (Unit u : defenders) {
            Logger.debug("unit " + u.getPoint().x + " " + u.getPoint().y);
            // The prince gets its own chip, and every other defender type uses the common defender
            // chip.
            if (u.getType() == GameHelper.TypeUnit.UNIT_PRINCE) {
                canvas.drawBitmap(chip_princ, u.getPoint().x * 32 + left, off + u.getPoint().y * 32, paint);
            } else
                canvas.drawBitmap(chip_defenders, u.getPoint().x * 32 + left, off + u.getPoint().y * 32, paint);

        }
        return map;
    }
}
