package com.tms.android.imaging

/**
 * Removes a section that is displayed, given the doctype uuid
 * @param docTypeUUID UUID of the document
 */
fun CreateImageActivity_NewUI.removeSectionForDocType(docTypeUUID: String) {
    // The doctype UUID is passed unchanged to removeSection to identify the section.
    removeSection(docTypeUUID)
}
