/*
 * Immutable barcode scanner options: accepted formats, sensitivity and detector flags, text length
 * bounds, the 1D quiet zone size and GS1 decoding.
 */
package io.gallero.barcodescanner.model

data class BarcodeScannerConfig(
    val barcodeFormats: List<BarcodeType>,
    val highSensitivityEnabled: Boolean,
    val disableMlDetector: Boolean,
    val minimumTextLength: Int,
    val maximumTextLength: Int,
    val minimum1DQuietZoneSize: Int,
    val gs1DecodingEnabled: Boolean,
)
