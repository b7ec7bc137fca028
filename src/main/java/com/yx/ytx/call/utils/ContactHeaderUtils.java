/*
 * Renders a round contact avatar, or a row of up to three overlapping round avatars, into a new
 * bitmap sized from dp values and screen density. Each subject may be a Bitmap, a Drawable (turned
 * into a bitmap by drawableToBitmap) or a String, whose first letter comes from getFirstLetter.
 * Disc colors come from getColorForName hashing a name, so a given name always gets the same
 * color. Subjects are drawn from the last index to the first, so index 0 lands on the left and on
 * top. No state is kept between calls.
 */
package com.yx.ytx.call.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

public class ContactHeaderUtils {
    /* -- 生成圆形头像  -- */

    // 原图每一个像素块保存的色彩信息，一般Argb
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    /**
     * 默认颜色
     */
    private final static int DEFAULT_COLOR = 0xFF54AE56;
    /**
     * Initial fill of the disc paint and initial disc color until a name picks one; also the ring
     * color when bgColor is -1.
     */
    private final static int DEFAULT_BACKGROUND_COLOR = 0xFF54AE56;
    private static final int COLOR_BITMAP_SIZE = 2;

    /**
     * Avatar backgrounds chosen by getColorForName, which maps a name's hash to one of these seven
     * entries.
     */
    private final static int[] PALETTE_COLORS = {
            0xFFE26F41,
            0xFFDD5847,
            0xFF6E6BC8,
            0xFF517BD1,
            0xFF28BC92,
            0xFF54AE56,
            0xFFE9A63B
    };


    /**
     * 生成圆形头像、根据姓名的哈希值获取对应背景色
     */
    public static Bitmap createHeaderBitmap(Resources res, int widthDp,int heightDp, Object subject,Object name,int bgColor) {
        // Single-avatar form: wraps the subject and name in one-element arrays, so the
        // multi-avatar path draws one centered circle.
        return createHeaderBitmap(res, widthDp, heightDp, new Object[]{subject}, new Object[]{name},bgColor);
    }

    /**
     * Returns null only when subjects is null; an empty array gives a blank transparent bitmap of
     * the requested size. names may be null; when given, it needs a String or null entry for every
     * drawn index.
     */
    public static Bitmap createHeaderBitmap(Resources res, int widthDp,int heightDp,
                                            Object[] subjects,Object[] names,int bgColor) {
        //最多画三个圆
        if (null == subjects) {
            return null;
        }
        int picNumber = subjects.length;
        if(picNumber > 3){
            picNumber = 3;
        }

        final float densityScale = res.getDisplayMetrics().density;

        // Pixel size is dp times density, truncated: 40 dp at density 3 gives 120 px.
        int width = (int) (widthDp * densityScale);
        int height = (int) (heightDp * densityScale);
        //设置shader间隔
        final int borderWidth = 0;
        int backColor = DEFAULT_BACKGROUND_COLOR;
        // other rec
        RectF innerBounds = new RectF();
        RectF outerBounds = new RectF();
        Paint centerPaint = new Paint();
        Paint otherPaint = new Paint();
        Paint bgCenterPaint = new Paint();//画背景圆
        Paint bgOtherPaint = new Paint();

        Paint paintText = new Paint();
        int ringColor = DEFAULT_BACKGROUND_COLOR;
        if (-1 != bgColor) {
            ringColor = bgColor;
        }

        //画圆头像
        float otherOffsetX = 0F;
        Bitmap centerBitmap = null;
        BitmapShader shader = null;
        Matrix matrix = null;
        int subType = 0;//1:表示图片 0：表示非图片
        int bgColorPic = backColor;
        //圆头像
        String dealName = "";
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);


        // 创建一个抗锯齿的画笔
        bgCenterPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bgCenterPaint.setAntiAlias(true);
        bgCenterPaint.setColor(backColor);

        paintText.setAntiAlias(true);
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setColor(Color.WHITE);

        //外环
        otherPaint.setStyle(Paint.Style.STROKE);
        otherPaint.setAntiAlias(true);
        otherPaint.setColor(ringColor);
        otherPaint.setStrokeWidth(borderWidth);

        //中间外层环阴影
        bgOtherPaint.setStyle(Paint.Style.STROKE);//空心
        bgOtherPaint.setAntiAlias(true);
        bgOtherPaint.setColor(0x19000000);
        bgOtherPaint.setStrokeWidth(1);

        //画靠近中心的圆
        outerBounds.set(0, 0, width * 3 / (2 + picNumber), height * 3 / (2 + picNumber));
        //外环半径
        float radius = Math.min((outerBounds.height() - borderWidth - 1) / 2,
                (outerBounds.width() - borderWidth - 1) / 2);

        // Each circle's box is width*3/(2+n) by height*3/(2+n) in integer math, for n circles. At
        // 120 px this gives 120 for one circle, 90 for two and 72 for three. With zero inset,
        // innerBounds equals that box and selfRadius is half its shorter side, 36 for three
        // circles.
        innerBounds.set(outerBounds);
        innerBounds.inset(borderWidth, borderWidth);
        //记算画圆半径
        float selfRadius = Math.min(innerBounds.height() / 2, innerBounds.width() / 2);
        //左右两侧圆的水平偏移
        if(picNumber == 3) {
            otherOffsetX = width * 2 / 15 + borderWidth;
        }
        if(picNumber == 2){
            otherOffsetX = width / 8 - borderWidth;
        }
        if(picNumber == 1){
            otherOffsetX = 0;
        }

        // Index picNumber-1 is painted first, on the right, and index 0 last, on the left, over
        // the others. With one subject, index 0 takes the first branch and is centered because the
        // offset is 0.
        for (int i = picNumber - 1; i >= 0; i--) {
            // centerBitmap, dealName and subType are not reset per iteration, so a null or
            // unmatched subject reuses the previous one's image or letter. An image subject clears
            // the letter, and a name subject is drawn as a disc or letter, never as an image.
            if (null != subjects[i]) {
                if (subjects[i] instanceof Bitmap) {
                    subType = 1;
                    dealName = "";
                    centerBitmap = (Bitmap) subjects[i];
                } else if (subjects[i] instanceof Drawable) {
                    subType = 1;
                    dealName = "";
                    centerBitmap = drawableToBitmap((Drawable) subjects[i]);
                } else if (subjects[i] instanceof String) {
                    dealName = getFirstLetter((String) subjects[i]);
                    bgColorPic = getColorForName((String) subjects[i]);
                    subType = 0;
                }
            }

            // A non-null name overrides the color taken from a String subject; names entries are
            // cast to String.
            if (null != names && null != names[i]) {
                bgColorPic = getColorForName((String) names[i]);
            }

            // Scales the image to cover the box along its tighter side. For a 200x100 image in a
            // 72x72 box, 200*72 > 72*100, so scale = 72/100 = 0.72; the image becomes 144x72 and
            // the circle shows only part of it.
            if (centerBitmap != null) {
                shader = new BitmapShader(centerBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                float scale = 1.0f;
                //缩放
                if (centerBitmap.getWidth() * innerBounds.height() > innerBounds.width()
                        * centerBitmap.getHeight()) {
                    scale = innerBounds.height() / centerBitmap.getHeight();
                } else {
                    scale = innerBounds.width() / centerBitmap.getWidth();
                }
                // A fresh matrix for each subject keeps the postTranslate of an earlier circle
                // from adding onto this one.
                matrix = new Matrix();
                matrix.setScale(scale, scale);
                shader.setLocalMatrix(matrix);
            }

            if (i == 0) {
                //画左侧
                bgCenterPaint.setColor(bgColorPic);
                // Index 0 prefers a letter to an image. A non-empty letter gives a colored disc
                // with that letter. Otherwise an available image is drawn over a disc of the same
                // color, which shows through transparent pixels. With neither, this slot stays
                // unpainted.
                if (!TextUtils.isEmpty(dealName)){
                    canvas.drawCircle(width / 2 - otherOffsetX, height / 2, selfRadius, bgCenterPaint);//整圆画背景
                    paintText.setTextSize(selfRadius);
                    Rect bound = new Rect();
                    paintText.getTextBounds(dealName, 0, dealName.length(), bound);
                    // A baseline at (height + text height)/2 roughly centers the glyph bounds, and
                    // the text is then raised 1 dp. Height 120, bounds height 26 and density 3
                    // give 73 - 3 = 70.
                    canvas.drawText(dealName, width / 2 - otherOffsetX, (height + bound.height()) / 2 - densityScale, paintText);//画中间文字
                } else {
                    if (centerBitmap != null) {
                        // Moves the shader so the scaled image's top-left corner meets the circle
                        // box's corner. (120-72)/2 - 16 = 8 px, which is 44 - 36, the left edge of
                        // a circle centered at 44 with radius 36.
                        matrix.postTranslate((width - innerBounds.width()) / 2 - otherOffsetX, (height - innerBounds.height()) / 2);
                        shader.setLocalMatrix(matrix);
                        centerPaint.setShader(shader);
                        canvas.drawCircle(width / 2 - otherOffsetX, height / 2, selfRadius, bgCenterPaint);//整圆画背景
                        canvas.drawCircle(width / 2 - otherOffsetX, height / 2, selfRadius, centerPaint);
                    }
                }
                if (borderWidth != 0) {
                    canvas.drawCircle(width / 2 - otherOffsetX, height / 2, radius, otherPaint);//画外环
                    canvas.drawCircle(width / 2 - otherOffsetX, height / 2, selfRadius, bgOtherPaint);
                }
            } else  if (i == picNumber - 1) {
                //画右侧大圆
                if (borderWidth != 0) {
                    //画外环
                    canvas.drawCircle(width / 2 + otherOffsetX, height / 2, radius, otherPaint);
                    canvas.drawCircle(width / 2 + otherOffsetX, height / 2, selfRadius, bgOtherPaint);
                }
                // Right and middle slots draw an image only when the current subject is an image
                // type. Otherwise they paint a plain disc in the chosen color, so a String subject
                // here shows no letter.
                if(subType != 0 && null != centerBitmap){
                    matrix.postTranslate((width - innerBounds.width()) / 2 + otherOffsetX, (height - innerBounds.height()) / 2);
                    shader.setLocalMatrix(matrix);
                    centerPaint.setShader(shader);
                    canvas.drawCircle(width / 2 + otherOffsetX, height / 2, selfRadius, centerPaint);
                } else {
                    bgCenterPaint.setColor(bgColorPic);
                    canvas.drawCircle(width / 2 + otherOffsetX, height / 2, selfRadius, bgCenterPaint);//整圆画背景
                }
            } else {
                //画中间大圆
                if (borderWidth != 0) {
                    //画外环
                    canvas.drawCircle(width / 2, height / 2, radius, otherPaint);
                    canvas.drawCircle(width / 2, height / 2, selfRadius, bgOtherPaint);
                }
                if(subType != 0 && null != centerBitmap){
                    matrix.postTranslate((width - innerBounds.width()) / 2, (height - innerBounds.height()) / 2);
                    shader.setLocalMatrix(matrix);
                    centerPaint.setShader(shader);
                    canvas.drawCircle(width / 2, height / 2, selfRadius, centerPaint);
                } else {
                    bgCenterPaint.setColor(bgColorPic);
                    canvas.drawCircle(width / 2, height / 2, selfRadius, bgCenterPaint);//整圆画背景
                }
            }
        }
        return bitmap;
    }

    /**
     * 根据昵称的哈希值选择头像的颜色，保证不同的时候下头像的背景不变
     */
    public static int getColorForName(String name) {
        // String.hashCode depends only on the characters, so a name keeps its color: "A" hashes to
        // 65, and 65 % 7 = 2 selects the third palette entry.
        if (TextUtils.isEmpty(name)) {
            return DEFAULT_COLOR;
        }
        int hashCode = name.hashCode();
        hashCode = Math.abs(hashCode);
        // Math.abs(Integer.MIN_VALUE) stays negative, so the remainder is made non-negative too.
        int index = Math.abs(hashCode % PALETTE_COLORS.length);
        return index < PALETTE_COLORS.length ? PALETTE_COLORS[index] : DEFAULT_COLOR;
    }

    /**
     * 获取昵称第一个字符
     */
    private static String getFirstLetter(String name) {
        // Gives the first character after trimming, uppercased only when it is ASCII a–z; digits,
        // other scripts and capitals come back unchanged. Null, empty or all-blank input gives "",
        // which makes index 0 skip the letter.
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String trimNick = name.trim();//去掉昵称前面的空格
        String firstStr = "";
        if (TextUtils.isEmpty(trimNick)) {
            return firstStr;
        }
        firstStr = trimNick.substring(0, 1);
        final char c = firstStr.charAt(0);
        if ('a' <= c && c <= 'z') {
            firstStr = firstStr.toUpperCase();
        }
        return firstStr;
    }

    /**
     * Drawable转换Bitmap
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        // Null gives null and a BitmapDrawable hands back its own bitmap. Anything else is
        // rendered into a new ARGB_8888 bitmap. Running out of memory is logged and gives null,
        // which leaves the circle without an image.
        if (drawable == null) {
            return null;
        } else if(drawable instanceof BitmapDrawable){
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;
            // Color drawables, and shapes without an intrinsic size, get a 2x2 bitmap, which is
            // enough for the shader to stretch.
            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0
                    || drawable.getIntrinsicHeight() <= 0) {
                bitmap = Bitmap.createBitmap(COLOR_BITMAP_SIZE, COLOR_BITMAP_SIZE, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(
                        drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }
            // 把Drawable画到Bitmap上
            Canvas canvas = new Canvas(bitmap);
            // A drawable draws within its bounds, so they must span the whole bitmap, or the
            // output stays partly or fully empty.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            Log.e("ContactHeaderUtils ", "getBitmapFromDrawable  OutOfMemoryError !");
            return null;
        }
    }

}
