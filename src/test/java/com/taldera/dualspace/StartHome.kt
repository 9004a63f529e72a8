/*
 * Runs the home screen through Robolectric's full lifecycle, waits for background work and
 * main-looper messages to finish, then draws the window into a bitmap and saves it as a PNG.
 */
package com.taldera.dualspace

import android.graphics.Bitmap
import android.graphics.Canvas
import com.taldera.dualspace.activity.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The README's start, not a test: Robolectric creates App from the manifest, then HomeActivity
 * (create, start, resume), and the home screen is drawn to target/home.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartHome {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Without this, views filled in by worker tasks or by posted animations would be missing
        // from the picture.
        settle()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Quality is ignored for lossless PNG, and FileOutputStream throws if the target folder
        // doesn't exist.
        FileOutputStream(File("target/home.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("home screen: target/home.png")
    }
}
