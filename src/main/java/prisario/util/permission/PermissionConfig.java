/*
 * Process-wide holder for a custom permission array, reached through a lazily created singleton.
 * StoragePermission reads it once when that class is initialised, so it has to be set before then.
 */
package prisario.util.permission;

public class PermissionConfig {
	private static volatile PermissionConfig instance;
	private String[] customPermissions;

	public static PermissionConfig getInstance() {
		if(instance == null) {
			synchronized (PermissionConfig.class) {
				if(instance == null) {
					instance = new PermissionConfig();
				}
			}
		}
		return instance;
	}

	public PermissionConfig() {
	}

	public String[] getPermissions() {
		return customPermissions;
	}

	public void setPermissions(String[] customPermissions) {
		this.customPermissions = customPermissions;
	}
}
