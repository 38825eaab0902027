/*
 * Wraps the Gallero document SDK and the bitmap scaling used on captured pages. A bitmap can be
 * checked with an ML-based contour detector and the verdict turned into a user prompt. It can be
 * rotated by its orientation, cropped to the detected outline and binarized, then sized by
 * scaleTo300DPI or scaleToFaxWidth. Both sizing calls go through scaleToWidth, which first sets
 * the shorter side to a fixed pixel length and then caps the height of very tall pages. The
 * scaling steps recycle their input whenever they produce a new bitmap, so callers must keep only
 * the returned one.
 */
package com.tms.android.imaging

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Log
import com.tms.android.lib.Util
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.core.contourdetector.DetectionResult
import io.gallero.sdk.process.CropOperation
import io.gallero.sdk.process.FilterOperation
import io.gallero.sdk.process.ImageFilterType

/**
 * Builds a new ML-based detector on every call and returns its verdict unchanged; a null verdict
 * is what getGuidanceMessageForResult maps to its license message.
 */
fun evaluateBitmapWithGallero(bitmap: Bitmap): DetectionResult? {
    val detector = ContourDetector(ContourDetector.Type.ML_BASED)
    val result = detector.detect(bitmap)
    return result
}

fun getGuidanceMessageForResult(result: DetectionResult?): String {
    // Null gets its message here because the when below treats null as a no-op; any result not
    // listed falls to else and leaves the empty string.
    var detectionStatus = if (result == null) "License invalid" else ""
    when (result) {
        DetectionResult.OK            -> detectionStatus = "Don't move, taking photo. . ."
        DetectionResult.OK_BUT_TOO_SMALL     -> detectionStatus = "Move closer"
        DetectionResult.ERROR_NOTHING_DETECTED    -> detectionStatus = "No Document"
        DetectionResult.ERROR_TOO_DARK            -> detectionStatus = "Poor light"
        DetectionResult.ERROR_TOO_NOISY           -> detectionStatus = "Background too noisy"
        DetectionResult.OK_BUT_BAD_ASPECT_RATIO   -> detectionStatus = "Wrong aspect ratio. Rotate your device."
        DetectionResult.OK_BUT_BAD_ANGLES     -> detectionStatus = "Too Much Angle"
        null -> {}
        else -> {}
    }
    return detectionStatus
}

/**
 * Rotates about the image centre only for a positive angle; zero or a negative value returns the
 * same object. The input is not recycled here, so after a rotation both bitmaps stay in memory
 * until the caller drops one.
 */
fun correctBitmapRotation(imageOrientation: Int, originalBitmap: Bitmap): Bitmap {
    val correctedBitmap: Bitmap = originalBitmap
    if (imageOrientation > 0) {
        val matrix = Matrix()
        matrix.setRotate(
            imageOrientation.toFloat(),
            originalBitmap.width / 2.0f,
            originalBitmap.height / 2.0f
        )
        // With a rotation matrix, createBitmap sizes the output to the rotated bounds, so 90 or
        // 270 degrees swaps width and height; false skips bilinear filtering.
        return Bitmap.createBitmap(
            originalBitmap,
            0,
            0,
            originalBitmap.width,
            originalBitmap.height,
            matrix,
            false
        )
    }
    return correctedBitmap
}


/**
 * Scales the image so that its shorter side is minDimension pixels long.
 *
 * @param minDimension Target length of the shorter side
 * @param imageToScale Bitmap to scale
 * @param onlyScaleDown If true, an image smaller than minDimension in both dimensions is returned unchanged
 * @return the scaled bitmap, or the original one if nothing was done
 */
@Suppress("SameParameterValue")
fun scaleToPixDimension(minDimension: Int, imageToScale: Bitmap, onlyScaleDown: Boolean): Bitmap {
    Log.d(
        Util.getTag(),
        "scaleToPixDimension() called with: minDimension = [" + minDimension
                + "], imageToScale = [" + imageToScale + "], onlyScaleDown = [" + onlyScaleDown + "]"
    )
    val scale: Float
    // The early return needs both sides below minDimension: a 1000x2000 image with minDimension
    // 1728 is still scaled, because its height is not smaller.
    if (onlyScaleDown && imageToScale.width < minDimension && imageToScale.height < minDimension) {
        Log.i(
            Util.getTag(),
            "scaleToPixDimension: original image smaller than target, nothing to do: returning original."
        )
        return imageToScale
    }
    // The shorter side, or the width on a tie, is set to minDimension. Example: 864x1200 with
    // minDimension 1728 gives scale 2.0 and a 1728x2400 result, so this can enlarge as well as
    // shrink.
    scale = if (imageToScale.height >= imageToScale.width) {
        minDimension.toFloat() / imageToScale.width.toFloat()
    } else {
        minDimension.toFloat() / imageToScale.height.toFloat()
    }
    // toInt truncates, so with an inexact float scale either side can land a pixel below the exact
    // product.
    val targetWidth = (imageToScale.width * scale).toInt()
    val targetHeight = (imageToScale.height * scale).toInt()
    Log.i(
        Util.getTag(),
        "scaleToPixDimension: scaling [" + imageToScale.width + "x" + imageToScale.height + "] to [" + targetWidth + "x" + targetHeight + "]."
    )
    val scaledBitmap = Bitmap
        .createScaledBitmap(imageToScale, targetWidth, targetHeight, true)
    // The input is recycled as soon as a different bitmap comes back, so it must not be drawn or
    // read afterwards; if createScaledBitmap hands back the same object, it is kept.
    if (imageToScale !== scaledBitmap) {
        imageToScale.recycle()
        System.gc()
    }
    return scaledBitmap
}


/**
 * 4200 = 14" @300DPI
 * 2800 = 14" @200DPI
 * @param imageToScale Bitmap whose height is limited
 */
private fun enforceMaxHeight(imageToScale: Bitmap, use300DPI: Boolean = false) :Bitmap {
    Log.d(Util.getTag(), "enforceMaxHeight() called with: imageToScale = [" + imageToScale + "]")
    val mMaxTargetHeightInPix = if (use300DPI) { 4200 } else { 2800 }
    // Only enforce maxHeight when the height-to-width ratio exceeds 1.4 times the legal page ratio (11/8.5)
    if (imageToScale.height.toDouble() / imageToScale.width < 1.811764705882353) {
        Log.i(
            Util.getTag(),
            "enforceMaxHeight: original image width-to-height ratio fits within legal page dimensions, nothing to do: returning original."
        )
        return imageToScale
    }
    // Reached only for pages at least about 1.81 times as tall as wide; even then nothing changes
    // unless the height also exceeds the cap.
    if (imageToScale.height <= mMaxTargetHeightInPix) {
        Log.i(
            Util.getTag(),
            "enforceMaxHeight: original image height smaller than legal size fax ($mMaxTargetHeightInPix), nothing to do: returning original."
        )
        return imageToScale
    }
    // Both sides shrink by the same factor, keeping the ratio: 1400x5600 without 300 DPI gives
    // scale 0.5 and a 700x2800 result.
    val scale = mMaxTargetHeightInPix.toFloat() / imageToScale.height.toFloat()
    val targetWidth = (imageToScale.width * scale).toInt()
    val targetHeight = (imageToScale.height * scale).toInt()
    Log.i(
        Util.getTag(),
        "enforceMaxHeight: scaling [" + imageToScale.width + "x" + imageToScale.height + "] to [" + targetWidth + "x" + targetHeight + "]."
    )
    val scaledBitmap = Bitmap
        .createScaledBitmap(imageToScale, targetWidth, targetHeight, true)
    // Same rule as in scaleToPixDimension: after a resize only the returned bitmap stays valid.
    if (imageToScale !== scaledBitmap) {
        imageToScale.recycle()
        System.gc()
    }
    return scaledBitmap
}

/**
 * The two wrappers differ only in the DPI flag, which picks the width target in scaleToWidth and
 * the height cap in enforceMaxHeight.
 */
fun scaleTo300DPI(filteredBitmap: Bitmap): Bitmap {
    return scaleToWidth(filteredBitmap, true)
}

fun scaleToFaxWidth(filteredBitmap: Bitmap): Bitmap {
    return scaleToWidth(filteredBitmap, false)
}

fun scaleToWidth(
    filteredBitmap: Bitmap,
    use300DPI: Boolean
): Bitmap {
    var mWidthDpi300 = 2550
    var mWidthDpi200 = 1728
    // minPix is applied to the shorter side, so it becomes the width only for portrait or square
    // pages.
    val minPix = if (use300DPI) { mWidthDpi300 } else { mWidthDpi200 }
    // onlyScaleDown is false, so pages below the target are enlarged too.
    var sizeConstrained_Bitmap = scaleToPixDimension(minPix, filteredBitmap, false)
    // The height cap runs on the already rescaled page, with the same DPI choice.
    sizeConstrained_Bitmap = enforceMaxHeight(sizeConstrained_Bitmap, use300DPI)
    return sizeConstrained_Bitmap
}

/**
 * Detects the page outline, then crops to it and binarizes in one processor call. If no outline is
 * found or processing returns null, the unmodified input is returned. The input is never recycled
 * here.
 */
fun cropAndBinarize(context: Context, originalBitmap: Bitmap): Bitmap {
    val bitmap = originalBitmap
    var mCroppedAndFiltered_Bitmap: Bitmap? = null

    // crop & binarize
    val detector =  GalleroSDK(context).contourDetector()
    Log.d(Util.getTag(), "cropAndBinarize: before detect")
    // The return value of detect is not used; the outline is read afterwards from the detector's
    // polygonF, so this call must come before the check below.
    detector.detect(bitmap)
    Log.d(Util.getTag(), "cropAndBinarize: before crop-and-filter")
    if (detector.polygonF != null) {
        val processor = GalleroSDK(context).imageProcessor()
        val filterOperations = listOf(
        CropOperation(detector.polygonF!!),
        FilterOperation(ImageFilterType.LOW_LIGHT_BINARIZATION_2)
        )

        mCroppedAndFiltered_Bitmap = processor.processBitmap(bitmap, filterOperations)
        if (null == mCroppedAndFiltered_Bitmap) {
            Log.e(
                Util.getTag(),
                "cropAndBinarize: process() output is null, returning original bitmap"
            );
        }
    } else {
        Log.e(
            Util.getTag(),
            "cropAndBinarize: detector.polygonF is null, returning original bitmap"
        );
    }
    return if (null != mCroppedAndFiltered_Bitmap) mCroppedAndFiltered_Bitmap else bitmap
}
