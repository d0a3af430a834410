/*
 * Starts the app once through PortalScreens' helpers and dumps what the login screen and its first
 * prompt show. The dump is the visible texts, printed depth-first, plus a PNG of each window's
 * decor view. The single assertion only checks that the login button is on screen.
 */
package com.evnefen.portal;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnefen.portal.ui.activity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does (MyApplication, then the launcher screen LoginActivity) with the
 * stand-ins running, saves screenshots under target/screenshots/ and prints the texts shown.
 * Run: mvn -q test -Dtest=StartApp (not part of the plain test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends PortalScreens {

    @Test
    public void start() throws Exception {
        // Returns only after the management startup check has finished.
        LoginActivity login = loginScreen();
        // Waits for the first alert that is not a progress dialog; it opens over the login screen.
        Dialog dialog = prompt();
        System.out.println("login screen:");
        save(login.getWindow().getDecorView(), "login.png");
        System.out.println("dialog over it:");
        save(dialog.getWindow().getDecorView(), "login_dialog.png");
        assertTrue(login.findViewById(R.id.login).isShown());
    }

    private static void save(View root, String name) throws Exception {
        printTexts(root);
        // The bitmap takes the view's laid-out size. At xhdpi one dp is two pixels, so a view
        // 360dp wide gives a bitmap 720 pixels wide.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The NATIVE graphics mode set on the class is what makes draw produce real pixels.
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots", name);
        // Creates target/screenshots when it is absent and does nothing when it already exists.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("  screenshot: " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with all of its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets, so a hint X prints "(X)", and a missing
            // hint prints "(null)".
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            // Children are visited in order, depth-first.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
