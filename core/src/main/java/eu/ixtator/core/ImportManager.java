/*
 * Holds one permissions importer, fetched once when constructed.
 */
package eu.ixtator.core;

import eu.ixtator.importer.permissions.PermissionsImporter;

public class ImportManager {

	public final PermissionsImporter importer;
	
	public ImportManager() {
		this.importer = PermissionsImporter.get();
	}
	
}
