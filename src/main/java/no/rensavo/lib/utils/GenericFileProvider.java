/*
 * An empty subclass of the AndroidX FileProvider that inherits all of its behaviour unchanged.
 */
package no.rensavo.lib.utils;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
