/*
 * Unchecked exception whose message names the unsupported server version string it was given.
 */
package eu.ixtator.core.packet.settings;

public class UnsupportedVersionException extends RuntimeException {
	private static final long serialVersionUID = -723168976237636024L;
	
	UnsupportedVersionException(String version) {
		super("The version " + version + " is not supported!");
	}
}
