/*
 * Reports whether a version string fully matches any of three fixed regular expressions, where
 * each dot matches any character.
 */
package unnamed;

public class VersionChecker {
	private static String[] versions = new String[] {"vAC3.00", "vAC3.01","TAC3.00"};
	
	public static boolean matchesVersion(String version) {
		boolean result = false;
		for(String str : versions) {
			if(version.matches(str)) {
				result = true;
				break;
			}
		}
		return result;
	}
}
