/*
 * Inherits all FileProvider behavior unchanged, under a distinct class name.
 */
package com.tms.android;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
