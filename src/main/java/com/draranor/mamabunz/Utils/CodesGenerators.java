/*
 * Renders the text into a black-and-white bitmap in doInBackground and writes it to the
 * preferences as Base64 PNG. The task returns nothing, so a caller reads the key once the task is
 * done. The one-argument constructor sets only the context and leaves sp and the encoding fields
 * empty; such an instance serves decodeBase64, while the full constructor prepares a task to
 * execute.
 */
package com.draranor.mamabunz.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;

/**
 * Draws a QR code ("QR") or a CODE_128 bar code (any other type) of the given text off the main
 * thread, and stores it in the given preferences under the given key as Base64 PNG text.
 * decodeBase64 turns such text back into a Bitmap.
 */
public class CodesGenerators extends AsyncTask<Void, Void, Void> {

    private Context context;
    private SharedPreferences sp;
    private int width, height;
    private String type, key, data;

    public CodesGenerators(Context context) {
        this.context = context;
    }

    public CodesGenerators(Context context, SharedPreferences sp, int width, int height, String type, String key, String data) {
        this.context = context;
        this.sp = sp;
        this.width = width;
        this.height = height;
        this.type = type;
        this.key = key;
        this.data = data;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // Any type other than "QR", in any letter case, gives CODE_128; a null type or an
            // encoding failure is caught below and nothing is stored.
            BarcodeFormat format = type.equalsIgnoreCase("QR") ? BarcodeFormat.QR_CODE : BarcodeFormat.CODE_128;
            BitMatrix bitMatrix = new MultiFormatWriter().encode(data, format, width, height);
            // The size is read from the matrix rather than taken from the request, since the
            // writer can return one larger than asked.
            int w = bitMatrix.getWidth();
            int h = bitMatrix.getHeight();
            // Row-major layout: pixel (x, y) sits at y * w + x, so a 300 by 300 code needs 90,000
            // entries.
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            sp.edit().putString(key, encodeToBase64(bitmap)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String encodeToBase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    public Bitmap decodeBase64(String input) {
        // Base64.DEFAULT matches the encoder's flags, line breaks included.
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }
}
