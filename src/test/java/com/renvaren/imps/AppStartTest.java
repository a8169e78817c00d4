/*
 * Launches SplashScreen, advances the main looper clock by 3000 ms, and follows the intent it
 * started to TermsAndCondition. It then draws that screen's decor view into a bitmap, writes the
 * PNG and a one-line summary under target, and checks that the submit button is shown.
 */
package com.renvaren.imps;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.renvaren.imps.other.TermsAndCondition;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The app's start, as the README's start command runs it: the launcher screen, its splash delay,
 * then the screen a fresh install reaches, named in target/app-start.txt and drawn in
 * target/app-start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends ScreenTest {

    @Test
    public void freshInstallStartsAtTheTerms() throws IOException {
        SplashScreen splash = launch(SplashScreen.class);
        // idleFor advances Robolectric's looper clock rather than waiting in real time, so tasks
        // posted with delays up to 3000 ms run now.
        idleFor(3000);
        // next fails when no screen was started or when the started class is not
        // TermsAndCondition.
        TermsAndCondition terms = next(splash, TermsAndCondition.class);

        View screen = terms.getWindow().getDecorView();
        // The bitmap takes the decor view's measured size; with NATIVE graphics mode, drawing
        // produces real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Try-with-resources closes both streams even if writing fails. FileOutputStream throws if
        // the target directory does not exist.
        try (OutputStream png = new FileOutputStream("target/app-start.png");
             OutputStream txt = new FileOutputStream("target/app-start.txt")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            // Writes, for example, "Started SplashScreen, reached TermsAndCondition; screenshot:
            // target/app-start.png".
            txt.write(("Started " + splash.getClass().getSimpleName() + ", reached "
                    + terms.getClass().getSimpleName() + "; screenshot: target/app-start.png\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(true, terms.findViewById(com.renvaren.nagebabaimps.R.id.btnSubmit).isShown());
    }
}
