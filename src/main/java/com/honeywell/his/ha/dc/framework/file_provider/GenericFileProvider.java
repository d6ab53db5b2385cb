/*
 * Subclasses FileProvider without adding members, so it behaves exactly like FileProvider.
 */
package com.honeywell.his.ha.dc.framework.file_provider;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
