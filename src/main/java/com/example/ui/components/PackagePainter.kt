/*
 * Paints a small package illustration onto a Canvas the caller supplies. It draws a halo, a shadow
 * and sparkles, then a motif for the kind, then an optional amount label. Every step shares one
 * Paint, so each drawing call comes after fill, stroke or gradient, which reset its shader, style
 * and colour; without that reset the previous step's shader or style would carry over. The integer
 * variation shifts positions, sizes, counts and tilt, so packages of the same kind look slightly
 * different. Rotated or scaled motifs sit inside save/restore pairs, which leave the canvas
 * transform as it was before draw.
 */
package com.example.ui.components

import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.graphics.Typeface

internal class PackagePainter(
    private val canvas: Canvas,
    private val kind: PackageArtworkKind,
    private val variation: Int,
) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val white = 0xFFFFFFFF.toInt()
    /**
     * Tilt in degrees for the rotated motifs. For a non-negative variation it runs from -6 to 6 in
     * steps of 2: variation 5 gives (5 - 3) * 2 = 4. A negative variation gives a negative
     * remainder and a larger negative tilt.
     */
    private val tilt = ((variation % 7) - 3) * 2f

    fun draw(amount: String?) {
        // Halo fades from transparent white through the soft tint
        gradient(15f, 2f, 102f, 73f, 0x00FFFFFF, kind.soft, 0x00FFFFFF)
        canvas.drawOval(8f, 5f, 112f, 80f, paint)
        // Replacing the alpha byte with 0x23 keeps the accent hue but turns it into a faint ground
        // shadow under the motif.
        fill(kind.accent and 0x00FFFFFF or 0x23000000)
        canvas.drawOval(27f, 65f, 95f, 74f, paint)

        // Sparkle offsets use small remainders of variation, so each variation moves the stars by
        // a few units; variation 10 puts the first at x 22 with extent 3.
        sparkle(21f + variation % 9, 25f, 3f + variation % 2)
        sparkle(91f + variation % 5, 18f + variation % 7, 3.5f)
        sparkle(97f, 51f - variation % 6, 2.5f)
        fill(kind.dark and 0x00FFFFFF or 0x4B000000)
        canvas.drawCircle(28f + variation % 6, 52f, 1.5f, paint)

        when (kind) {
            // Uc and Cp share the coin motif, which also places the amount itself. Digital and
            // Generic share the card.
            PackageArtworkKind.Uc, PackageArtworkKind.Cp -> tokens(amount)
            PackageArtworkKind.Gem -> gems()
            PackageArtworkKind.Data -> data()
            PackageArtworkKind.Recharge -> recharge()
            PackageArtworkKind.Digital, PackageArtworkKind.Generic -> card()
        }

        // Token kinds already placed the amount in tokens(), so this pill serves only the other
        // kinds. Amounts longer than four characters get a wider pill and smaller text: "100GB"
        // gives half 19, a pill from x 41 to 79, and text size 8.
        if (amount != null && kind != PackageArtworkKind.Uc && kind != PackageArtworkKind.Cp) {
            val half = if (amount.length > 4) 19f else 15f
            fill(white)
            canvas.drawRoundRect(60f - half, 67f, 60f + half, 81f, 7f, 7f, paint)
            label(amount, 60f, 77f, if (amount.length > 4) 8f else 9f, kind.dark)
        }
    }

    private fun tokens(amount: String?) {
        // For a non-negative variation this stacks two to five coins, each drawn 4 units higher so
        // that later coins overlap earlier ones. Variation 7 gives 2 + 3 = 5 coins with centres
        // from y 61 up to y 45.
        val stack = 2 + variation % 4
        repeat(stack) { index ->
            val y = 61f - index * 4f
            gradient(30f, y, 68f, y + 4f, kind.dark, kind.accent, kind.dark)
            canvas.drawOval(27f, y - 7f, 71f, y + 7f, paint)
            gradient(35f, y - 7f, 61f, y + 3f, kind.light, kind.accent)
            canvas.drawOval(27f, y - 8f, 71f, y + 3f, paint)
            stroke(0x9AFFFFFF.toInt(), .75f)
            canvas.drawOval(31f, y - 6f, 67f, y + 1f, paint)
        }

        canvas.save()
        // The large front coin turns 17 degrees past tilt. restore comes only after its labels, so
        // the labels turn with the coin.
        canvas.rotate(tilt + 17f, 69f, 44f)
        gradient(51f, 17f, 88f, 64f, kind.dark, kind.accent, kind.dark)
        canvas.drawOval(48f, 14f, 94f, 71f, paint)
        gradient(49f, 17f, 90f, 67f, white, kind.light, kind.accent, kind.dark)
        canvas.drawOval(46f, 11f, 91f, 68f, paint)
        gradient(55f, 24f, 81f, 61f, kind.accent, kind.light, kind.accent)
        canvas.drawOval(51f, 17f, 86f, 62f, paint)
        stroke(0xA6FFFFFF.toInt(), 1.1f)
        canvas.drawOval(50.5f, 16.5f, 87f, 62.5f, paint)
        // Amounts of up to five characters fit inside the coin below kind.text, which moves up
        // from 45 to 38.5 to make room. Longer amounts go to the pill below, which is drawn after
        // restore and so stays level. "12500" appears in the coin at size 8.5 and "120000" in the
        // pill.
        val readableAmount = amount?.takeIf { it.length <= 5 }
        label(kind.text, 68.5f, if (readableAmount == null) 45f else 38.5f, 14f, kind.dark)
        readableAmount?.let { label(it, 68.5f, 51.5f, if (it.length > 3) 8.5f else 10.5f, kind.dark) }
        canvas.restore()

        amount?.takeIf { it.length > 5 }?.let {
            fill(white)
            canvas.drawRoundRect(40f, 66f, 80f, 80f, 7f, 7f, paint)
            label(it, 60f, 76f, 8f, kind.dark)
        }
    }

    private fun gems() {
        // The third gem is drawn last, on top, and is the largest: its scale runs from 1.04 to
        // 1.14 for a non-negative variation.
        gem(26f - variation % 5, 39f, .65f)
        gem(77f + variation % 5, 40f - variation % 8, .55f)
        gem(39f, 18f, 1.04f + (variation % 3) * .05f)
    }

    private fun gem(x: Float, y: Float, scale: Float) {
        canvas.save()
        // translate comes first and scale second, so the polygon points below form a local box
        // about 44 wide and 42 tall, placed at (x, y) and scaled evenly.
        canvas.translate(x, y)
        canvas.scale(scale, scale)
        gradient(0f, 0f, 42f, 42f, kind.light, kind.accent, kind.dark)
        // The gradient outline comes first, then translucent facets on top of it: a light top
        // table, a lighter left face and a darker right face.
        polygon(0f, 15f, 11f, 0f, 33f, 0f, 44f, 15f, 22f, 42f)
        fill(0x72FFFFFF)
        polygon(11f, 0f, 33f, 0f, 27f, 15f, 15f, 15f)
        fill(0x45FFFFFF)
        polygon(0f, 15f, 15f, 15f, 22f, 42f)
        fill(0x613B2291)
        polygon(27f, 15f, 44f, 15f, 22f, 42f)
        stroke(0x7FFFFFFF, .95f)
        canvas.drawLine(1f, 15f, 43f, 15f, paint)
        canvas.restore()
    }

    private fun data() {
        canvas.save()
        canvas.rotate(tilt, 59f, 42f)
        gradient(29f, 11f, 88f, 69f, white, kind.light, kind.accent)
        canvas.drawRoundRect(30f, 15f, 90f, 66f, 14f, 14f, paint)
        stroke(0xFFE0F5FF.toInt(), 2.2f)
        canvas.drawRoundRect(32f, 17f, 88f, 64f, 12f, 12f, paint)
        stroke(kind.dark, 3.2f)
        // The three arcs share a centre near (60, 45) and get smaller inward. Canvas angles run
        // clockwise from the positive x-axis, with 270 straight up, so a start near 220 and a
        // sweep near 96 cover the upper side.
        canvas.drawArc(42f, 28f, 78f, 62f, 222f, 96f, false, paint)
        canvas.drawArc(48f, 34f, 72f, 56f, 224f, 92f, false, paint)
        canvas.drawArc(54f, 40f, 66f, 52f, 220f, 100f, false, paint)
        fill(kind.dark)
        canvas.drawCircle(60f, 49f, 2.35f, paint)
        canvas.restore()
    }

    private fun recharge() {
        canvas.save()
        // The device body and its bolt rotate together. The round badge drawn after restore stays
        // unrotated and overlaps the lower right corner.
        canvas.rotate(tilt - 6f, 59f, 42f)
        gradient(36f, 13f, 80f, 64f, kind.light, kind.accent, kind.dark)
        canvas.drawRoundRect(42f, 12f, 76f, 68f, 8f, 8f, paint)
        fill(white)
        canvas.drawRoundRect(45f, 16f, 73f, 60f, 5f, 5f, paint)
        fill(kind.dark)
        polygon(62f, 22f, 50f, 41f, 58f, 41f, 54f, 53f, 68f, 34f, 60f, 34f)
        fill(kind.light)
        canvas.drawCircle(59f, 64f, 1.55f, paint)
        canvas.restore()
        gradient(73f, 40f, 87f, 62f, kind.light, kind.accent)
        canvas.drawCircle(81f, 53f, 11f, paint)
        label("+", 81f, 57f, 14f, kind.dark)
    }

    private fun card() {
        canvas.save()
        canvas.rotate(tilt - 10f, 61f, 42f)
        gradient(28f, 18f, 92f, 68f, kind.light, kind.accent, kind.dark)
        canvas.drawRoundRect(29f, 22f, 95f, 62f, 9f, 9f, paint)
        stroke(0x70FFFFFF, 1.3f)
        canvas.drawRoundRect(30.5f, 23.5f, 93.5f, 60.5f, 8f, 8f, paint)
        fill(0xEAFFFFFF.toInt())
        // A small white chip divided by three thin lines in a darkened, partly transparent tint.
        canvas.drawRoundRect(38f, 34f, 54f, 46f, 2.5f, 2.5f, paint)
        stroke(kind.dark and 0x00FFFFFF or 0x73000000, .8f)
        canvas.drawLine(42f, 34f, 42f, 46f, paint)
        canvas.drawLine(49f, 34f, 49f, 46f, paint)
        canvas.drawLine(38f, 40f, 54f, 40f, paint)
        stroke(0xCAFFFFFF.toInt(), 2f)
        canvas.drawLine(62f, 44f, 85f, 44f, paint)
        // The second stripe ends between x 77 and 83, depending on variation.
        canvas.drawLine(62f, 50f, 77f + variation % 7, 50f, paint)
        canvas.restore()
    }

    private fun sparkle(x: Float, y: Float, extent: Float) {
        fill(kind.accent and 0x00FFFFFF or 0xAA000000.toInt())
        // The eight points alternate between four tips on the axes, at distance extent, and four
        // inner corners one unit off the centre on the diagonals, which gives a thin four-pointed
        // star.
        polygon(x, y - extent, x + 1f, y - 1f, x + extent, y, x + 1f, y + 1f, x, y + extent, x - 1f, y + 1f, x - extent, y, x - 1f, y - 1f)
    }

    /**
     * Text is centred on x, and y is the baseline, so the glyphs sit above y. Typeface, size and
     * alignment stay set on the shared paint, but only text drawing reads them.
     */
    private fun label(text: String, x: Float, y: Float, size: Float, color: Int) {
        fill(color)
        paint.typeface = Typeface.DEFAULT_BOLD
        paint.textSize = size
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText(text, x, y, paint)
    }

    /**
     * Values are x,y pairs: the first pair starts the path, each later pair adds a line, and close
     * joins back to the start. An odd count, or fewer than two values, throws an index error.
     */
    private fun polygon(vararg values: Float) {
        val path = Path().apply {
            moveTo(values[0], values[1])
            for (index in 2 until values.size step 2) lineTo(values[index], values[index + 1])
            close()
        }
        canvas.drawPath(path, paint)
    }

    private fun fill(color: Int) {
        // The shader has to be cleared, or a gradient from an earlier step would override the
        // solid colour.
        paint.shader = null
        paint.style = Paint.Style.FILL
        paint.color = color
    }

    private fun stroke(color: Int, width: Float) {
        paint.shader = null
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = width
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = color
    }

    private fun gradient(startX: Float, startY: Float, endX: Float, endY: Float, vararg colors: Int) {
        // An opaque white base colour means the paint's alpha does not dim the gradient. Passing
        // null positions spreads the colours evenly, and CLAMP holds the end colours beyond the
        // start and end points.
        fill(white)
        paint.shader = LinearGradient(startX, startY, endX, endY, colors, null, Shader.TileMode.CLAMP)
    }
}
