/*
 * Holds the C2D_MESSAGE permission string as a constant nested under a messaging class.
 */
package etop.com.sample;

public final class ManifestPermissions {
	public static final class MessagingPermission {
		public static final String C2D_MESSAGE_PERMISSION = "com.vtscan.asian.chinese.permission.C2D_MESSAGE";
	}
}
